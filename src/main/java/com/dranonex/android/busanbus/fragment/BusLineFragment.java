/*
 * Shows bus lines from DBBusInfo as a list filtered by the text in a search box and by one of five
 * type buttons. onActivityCreated builds the views and empty lists, then onResume reloads the full
 * list from the database and filters it; each keystroke, search-icon tap or type button tap
 * filters again. refreshListView refills mListSearchResult in place, the same list object the
 * adapter was built on, and then notifies the adapter. Tapping a row opens BusRouteActivity with
 * that line's busId.
 */
package com.dranonex.android.busanbus.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.activity.BusRouteActivity;
import com.dranonex.android.busanbus.beans.ListBusLine;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.ui.widget.ButtonRectangle;

import java.util.ArrayList;

public class BusLineFragment extends BaseFragment {

	/**
	 * Created anew on each onResume.
	 */
	private DBBusInfo mBusDB = null;
	
	private EditText mSearchEditText;

	private ImageView mSearchImage;
	
	private ButtonRectangle mTotalButton;
	private ButtonRectangle mSeatButton;
	private ButtonRectangle mExpressButton;
	private ButtonRectangle mCommonButton;
	private ButtonRectangle mVillageButton;
	
	private ListView mListView;
	
	/**
	 * When set and a keyword is stored, onResume uses the matched database query, and
	 * refreshListView hides the keyboard after filtering.
	 */
	private boolean mIsMatchedSearch = false;
	private String mSearchKeyword = "";
	private BusLineAdapter mBuslineAdapter = null;
	private int mSelectType = 0;				//0:전체, 1:좌석, 2:일반, 3:급행, 4:마을 
	private ArrayList<ListBusLine> mListBus = null;										// 전체 노선 리스트
	private ArrayList<ListBusLine> mListSearchResult = null;							// 검색 결과 리스트 
	
	public BusLineFragment() {}

	public static BusLineFragment newInstance() {
		return new BusLineFragment();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here, after onActivityCreated has built the views, keeps the list current each
		// time the fragment returns to the foreground; getSearchResult then applies the current
		// text and type filter.
		mBusDB = new DBBusInfo(Context.MODE_PRIVATE, getActivity());
		if(mIsMatchedSearch && !mSearchKeyword.equals("")){
			mListBus = mBusDB.select_busline_list_matched(mSearchKeyword);
		}else{
			mListBus = mBusDB.select_busline_list("");
		}
		getSearchResult();
	}

	@Override
	protected void listViewReset() {
		// Binds a new adapter to the current mListSearchResult object, so later in-place changes
		// to that list show up again.
		mBuslineAdapter = new BusLineAdapter(getActivity(), R.layout.busline_listview, mListSearchResult);
		mListView.setAdapter(mBuslineAdapter);
	}
	
	
	private void InitSearchEditText() {
		mSearchEditText = (EditText) getView().findViewById(R.id.busline_edit_text);
		// Starts with no type filter and an empty keyword; the empty text matches every line
		// because contains("") is true.
		mSelectType = 0;
		mSearchKeyword = "";
		
		mSearchEditText.setText("");
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on each change of text, so the list narrows while typing.
				OnSearchEditTextChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}
		});

		mSearchImage = (ImageView) getView().findViewById(R.id.busline_search_image);
		mSearchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first, then refilters with the text as typed.
				HideKeyboard();
				getSearchResult();
			}
		});

	}
	

	
	private void InitButton(){
		mTotalButton = (ButtonRectangle) getView().findViewById(R.id.busline_total_button);
		mSeatButton = (ButtonRectangle) getView().findViewById(R.id.busline_seat_button);
		mExpressButton = (ButtonRectangle) getView().findViewById(R.id.busline_express_button);
		mCommonButton = (ButtonRectangle) getView().findViewById(R.id.busline_common_button);
		mVillageButton = (ButtonRectangle) getView().findViewById(R.id.busline_village_button);

		mTotalButton.setOnClickListener(mButtonClickListener);
		mSeatButton.setOnClickListener(mButtonClickListener);
		mExpressButton.setOnClickListener(mButtonClickListener);
		mCommonButton.setOnClickListener(mButtonClickListener);
		mVillageButton.setOnClickListener(mButtonClickListener);

	}
	
	/**
	 * Each type button stores its code in mSelectType (total 0, seat 1, common 2, express 3,
	 * village 4), paints itself blue with white text and restores the others to a white background
	 * with their own text color, then refilters. The codes must match the busType values from the
	 * database, which the adapter also maps to labels.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.busline_total_button : 
				mSelectType = 0;
				mTotalButton.setBackgroundColor(getResources().getColor(R.color.blue));
				mSeatButton.setBackgroundColor(Color.WHITE);
				mExpressButton.setBackgroundColor(Color.WHITE);
				mCommonButton.setBackgroundColor(Color.WHITE);
				mVillageButton.setBackgroundColor(Color.WHITE);

				mTotalButton.setTextColor(Color.WHITE);
				mSeatButton.setTextColor(getResources().getColor(R.color.orange));
				mExpressButton.setTextColor(getResources().getColor(R.color.red));
				mCommonButton.setTextColor(getResources().getColor(R.color.blue));
				mVillageButton.setTextColor(getResources().getColor(R.color.green));
				break;
				
			case R.id.busline_seat_button : 
				mSelectType = 1;
				mTotalButton.setBackgroundColor(Color.WHITE);
				mSeatButton.setBackgroundColor(getResources().getColor(R.color.blue));
				mExpressButton.setBackgroundColor(Color.WHITE);
				mCommonButton.setBackgroundColor(Color.WHITE);
				mVillageButton.setBackgroundColor(Color.WHITE);
				
				mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mSeatButton.setTextColor(Color.WHITE);
				mExpressButton.setTextColor(getResources().getColor(R.color.red));
				mCommonButton.setTextColor(getResources().getColor(R.color.blue));
				mVillageButton.setTextColor(getResources().getColor(R.color.green));
				break;
			
			case R.id.busline_common_button : 
				mSelectType = 2;
				mTotalButton.setBackgroundColor(Color.WHITE);
				mSeatButton.setBackgroundColor(Color.WHITE);
				mExpressButton.setBackgroundColor(Color.WHITE);
				mCommonButton.setBackgroundColor(getResources().getColor(R.color.blue));
				mVillageButton.setBackgroundColor(Color.WHITE);
				
				mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mSeatButton.setTextColor(getResources().getColor(R.color.orange));
				mExpressButton.setTextColor(getResources().getColor(R.color.red));
				mCommonButton.setTextColor(Color.WHITE);
				mVillageButton.setTextColor(getResources().getColor(R.color.green));
				break;
				
			
			case R.id.busline_express_button : 
				mSelectType = 3;
				mTotalButton.setBackgroundColor(Color.WHITE);
				mSeatButton.setBackgroundColor(Color.WHITE);
				mExpressButton.setBackgroundColor(getResources().getColor(R.color.blue));
				mCommonButton.setBackgroundColor(Color.WHITE);
				mVillageButton.setBackgroundColor(Color.WHITE);
				
				mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mSeatButton.setTextColor(getResources().getColor(R.color.orange));
				mExpressButton.setTextColor(Color.WHITE);
				mCommonButton.setTextColor(getResources().getColor(R.color.blue));
				mVillageButton.setTextColor(getResources().getColor(R.color.green));
				break;
				
			
			case R.id.busline_village_button : 
				mSelectType = 4;
				mTotalButton.setBackgroundColor(Color.WHITE);
				mSeatButton.setBackgroundColor(Color.WHITE);
				mExpressButton.setBackgroundColor(Color.WHITE);
				mCommonButton.setBackgroundColor(Color.WHITE);
				mVillageButton.setBackgroundColor(getResources().getColor(R.color.blue));
				
				mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mSeatButton.setTextColor(getResources().getColor(R.color.orange));
				mExpressButton.setTextColor(getResources().getColor(R.color.red));
				mCommonButton.setTextColor(getResources().getColor(R.color.blue));
				mVillageButton.setTextColor(Color.WHITE);
				break;				
			}

			// Runs after every branch, so the new type applies to the current keyword at once.
			getSearchResult();

		}
	};

	private void InitListView() {
		mListView = (ListView) getView().findViewById(R.id.busline_list_view);
		TextView emptyTextView = (TextView) getView().findViewById(R.id.busline_empty);
		// The empty text view shows whenever the filtered list has no rows.
		mListView.setEmptyView(emptyTextView);
		// The adapter holds the mListSearchResult reference created in onActivityCreated;
		// refreshListView changes that list rather than replacing it.
		mBuslineAdapter = new BusLineAdapter(getActivity(), R.layout.busline_listview, mListSearchResult);
		mListView.setAdapter(mBuslineAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				HideKeyboard();

				// The item is read from the adapter, i.e. the filtered list, so the position
				// matches what is shown.
				ListBusLine busline = (ListBusLine) parent.getItemAtPosition(position);				
				Intent intent = new Intent(getActivity(), BusRouteActivity.class);
				intent.putExtra("busId", busline.getBusId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
			}
		});
	}

	private void OnSearchEditTextChanged() {
		getSearchResult();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lists must exist before InitListView hands mListSearchResult to the adapter, and the
		// views exist here because onCreateView has already run.
		mListBus = new ArrayList<ListBusLine>();
		mListSearchResult = new ArrayList<ListBusLine>();
		
		InitSearchEditText();
		InitButton();
		InitListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View rootView = inflater.inflate(R.layout.fragment_busline, container,
				false);
		return rootView;
	}


	/**
	 * Reads the box's current text, so every trigger filters on what is typed now.
	 */
	public void getSearchResult()
	{		
		String searchKeyword = mSearchEditText.getText().toString();
		refreshListView(searchKeyword);
	}

	/**
	 * Clears and refills the shared result list, keeping lines whose name contains the keyword
	 * and, unless mSelectType is 0, whose busType equals it. Example: keyword "10" with type 1
	 * keeps a line named "100" of type 1 and drops "10" of type 2; with type 0 both stay. Order
	 * follows mListBus.
	 */
	public void refreshListView(String searchKeyword)
	{
		if(mListSearchResult != null)
		{
			mListSearchResult.clear();
		}
		else
		{
			mListSearchResult = new ArrayList<ListBusLine>();
		}		

		for(int index=0; index<mListBus.size() ; index++) 
		{
			ListBusLine busline = mListBus.get(index);

			if(busline.getBusName().contains(searchKeyword)){
				if(mSelectType != 0){
					if(busline.getBusType() == mSelectType){
						mListSearchResult.add(busline);
					}
				}else{
					mListSearchResult.add(busline);
				}				
			}
		}
		// The adapter reads the same list, so this refresh is what makes the new rows visible.
		mBuslineAdapter.notifyDataSetChanged();
		if(mIsMatchedSearch)
		{
			HideKeyboard();
		}
	}

	public void HideKeyboard()
	{
		mSearchEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
	}



	/**
	 * Caches a row's three text views in the row tag so recycled rows skip findViewById.
	 */
	private class ViewHolder_busline {	
		private TextView busNo;
		private TextView busType;
		private TextView busRoute;

		public TextView getBusType() {
			return busType;
		}

		public void setBusType(TextView busType) {
			this.busType = busType;
		}

		public TextView getBusNo() {
			return busNo;
		}

		public void setBusNo(TextView busNo) {
			this.busNo = busNo;
		}

		public TextView getBusRoute() {
			return busRoute;
		}

		public void setBusRoute(TextView busRoute) {
			this.busRoute = busRoute;
		}
	}


	/**
	 * Renders each ListBusLine as a row with the line name and a colored type badge. The items
	 * field is the same list passed to super, so it sees refreshListView's changes.
	 */
	private class BusLineAdapter extends ArrayAdapter<ListBusLine> {
		private Context context;


		private int layoutResourceId;
		private ArrayList<ListBusLine> items;
		private String[] type = {"좌석","일반","급행","마을"};	//1:좌석, 2:일반, 3:급행, 4:마을
		/**
		 * Instance-wide; it is reset per call from a new row or the recycled row's tag before use.
		 */
		private ViewHolder_busline holder;

		/**
		 * Badge backgrounds in the same order as type, so index busType-1 picks both label and
		 * color; rebuilt each time a new row is inflated.
		 */
		private ArrayList<Drawable> type_colors = null;


		public BusLineAdapter(Context context, int layoutResourceId, ArrayList<ListBusLine> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// A new row is inflated and styled only when there is no recycled view; recycled rows
			// keep the font, size and colors set here.
			if (row == null) {
				holder = new ViewHolder_busline();
				LayoutInflater inflater = getActivity().getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder.setBusNo((TextView)row.findViewById(R.id.busline_busNo));
				holder.setBusType((TextView) row.findViewById(R.id.busline_busType));
				holder.setBusRoute((TextView) row.findViewById(R.id.busline_route));

				// The configured font applies to the type and route views, not the line number.
				holder.getBusType().setTypeface(getTypeFont());
				holder.getBusRoute().setTypeface(getTypeFont());

				// Only "small" shrinks the text to 18/13/13; any other setting keeps the layout's
				// sizes.
				if(getConfigFontSize().equals("small")){
					holder.getBusNo().setTextSize(18);
					holder.getBusType().setTextSize(13);
					holder.getBusRoute().setTextSize(13);
				}

				holder.getBusType().setTextColor(Color.WHITE);
				holder.getBusRoute().setTextColor(Color.rgb(109,109,109));

				type_colors = new ArrayList<Drawable>();
				for(int i=0; i<type.length;i++)
				{
					if(i == 0)
					{
						type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_yellow));	//좌석
					}
					else if(i == 1)
					{
						type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_blue));	//일반
					}
					else if(i == 2)
					{
						type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_red));		//급행
					}
					else if(i == 3)
					{
						type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_green));	//마을
					}
				}				
				row.setTag(holder);
			} else {
				holder = (ViewHolder_busline)row.getTag();
			}
			ListBusLine item = items.get(position);

			if(item != null) {

				if(holder.getBusType() != null) {
					// busType must be 1 to 4: a value of 3 maps to index 2, the red drawable and
					// the label 급행; values outside that range fall outside both arrays and throw.
					holder.getBusType().setBackgroundDrawable(type_colors.get(item.getBusType()-1));

					holder.getBusType().setText(type[item.getBusType()-1]);	//DB로부터 받아온 값:1,2,3,4
				}

				if(holder.getBusNo() != null){
					holder.getBusNo().setText(item.getBusName());
				}				
			}

			return row;
		}

	}
}
