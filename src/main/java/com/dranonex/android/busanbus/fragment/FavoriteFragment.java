/*
 * Shows the saved favorite bus lines and stops in a drag-sortable list, filtered by a three-way
 * selector, and lets the user open, edit, delete and reorder them. RefreshListView reloads
 * mFavoriteList from DBFavorite for the current mSelectType, and BusFavoriteAdapter renders that
 * same list instance. The order button toggles modify mode: while it is on, rows can be dragged by
 * their handle and onDrop reorders the list in place, and switching it off writes the new order to
 * the database. onActivityCreated builds the list, the empty view and the buttons in that order,
 * and onResume resets modify mode and reloads.
 */
package com.dranonex.android.busanbus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.activity.BusRouteActivity;
import com.dranonex.android.busanbus.activity.BusStopTimeActivity;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;
import com.dranonex.android.busanbus.ui.widget.ButtonRectangle;
import com.dranonex.android.busanbus.ui.widget.UpdateMessageBox;

import java.util.ArrayList;

public class FavoriteFragment extends BaseFragment {
	// 0: all, 1: lines, 2: stops
	private int						mSelectType = 0;
    /**
     * Created in onActivityCreated and replaced on every onResume. It serves the delete path, the
     * sequence update and every reload.
     */
    private DBFavorite              mFavoriteDB = null;
    private BusFavoriteAdapter      mFavoriteAdapter = null;
    private TextView                mTextView;
    private DragSortListView        mDragView = null;
    /**
     * True while the user is reordering. The adapter reads it to choose between the drag icon and
     * the arrow icon.
     */
    private boolean                 mIsModify = false;
    /**
     * Shared with the adapter as its backing list, so it is cleared and refilled rather than
     * reassigned.
     */
    private ArrayList<ListFavorite>	mFavoriteList = null;
    private DragSortController      mDragSortController = null;
    
    private ButtonRectangle			mTotalButton = null;
    private ButtonRectangle			mLineButton = null;
    private ButtonRectangle			mStopButton = null;
    private ButtonFloat				mOrderButton = null;
    
    /**
     * These are read only when InitListView and buildController run. Changing them afterwards does
     * not reconfigure the existing controller.
     */
    public boolean mRemoveEnabled = false;
    public boolean mSortEnabled = true;
    public boolean mDragEnabled = false;
    public int mDragStartMode = DragSortController.ON_DRAG;
    public int mRemoveMode = DragSortController.FLING_REMOVE;
    
    View.OnClickListener mButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.fav_total_button :
				mSelectType = 0;
				mLineButton.setBackgroundColor(Color.WHITE);
				mStopButton.setBackgroundColor(Color.WHITE);
				mTotalButton.setBackgroundColor(getResources().getColor(R.color.blue));
				
				mTotalButton.setTextColor(Color.WHITE);
				mLineButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mStopButton.setTextColor(getResources().getColor(R.color.dark_grey));
				RefreshListView();
				break;
			case R.id.fav_line_button :
				mSelectType = 1;
				mLineButton.setBackgroundColor(getResources().getColor(R.color.blue));
				mStopButton.setBackgroundColor(Color.WHITE);
				mTotalButton.setBackgroundColor(Color.WHITE);
				
				mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mLineButton.setTextColor(Color.WHITE);
				mStopButton.setTextColor(getResources().getColor(R.color.dark_grey));
				RefreshListView();
				break;
			case R.id.fav_stop_button :
				mSelectType = 2;
				mLineButton.setBackgroundColor(Color.WHITE);
				mStopButton.setBackgroundColor(getResources().getColor(R.color.blue));
				mTotalButton.setBackgroundColor(Color.WHITE);
				
				mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mLineButton.setTextColor(getResources().getColor(R.color.dark_grey));
				mStopButton.setTextColor(Color.WHITE);
				RefreshListView();
				break;
			case R.id.fav_order_button :
				// With fewer than two rows there is nothing to reorder, so a toast is shown and
				// modify mode is not entered.
				if(mFavoriteList.size() < 2){
					Toast.makeText(getActivity(), "순서를 변경할 즐겨찾기 목록이 없습니다", Toast.LENGTH_LONG).show();
				}else{
					if(mIsModify == false){
						mIsModify = true;
						mDragView.setDragEnabled(true);
					}else{
						mIsModify = false;
						mDragView.setDragEnabled(false);
						// Leaving modify mode saves the order that the drops produced.
						UpdateFavoriteList();
					}
					// Redraws the visible rows so that getView swaps the arrow and drag icons for
					// the new mode.
					mDragView.invalidateViews();
				} 
				break;
			}
		}
	};
    
    public static FavoriteFragment newInstance(){
        return new FavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        return view;
    }
    
    private void InitListView(){
    	mFavoriteList = new ArrayList<ListFavorite>();
    	View v = getActivity().getLayoutInflater().inflate(R.layout.favorite_footerview, null, false);
    	
		mDragView = (DragSortListView) getView().findViewById(R.id.fav_drag_list);		
		mDragView.setDropListener(onDrop);
		
		// The footer is added before setAdapter, which older ListView versions require. It carries
		// no data, which is why row lookups below can return null.
		mDragView.addFooterView(v);
		mDragSortController = buildController(mDragView);
		mDragView.setFloatViewManager(mDragSortController);
		// The controller is also the touch listener, so it receives the gestures that start a drag
		// from the handle.
		mDragView.setOnTouchListener(mDragSortController);
		// Dragging starts disabled, and only the order button turns it on.
		mDragView.setDragEnabled(mDragEnabled);

		mFavoriteAdapter = new BusFavoriteAdapter(getActivity(), R.layout.favorite_listview, mFavoriteList);
		mDragView.setAdapter(mFavoriteAdapter);
		mDragView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ListFavorite item = (ListFavorite) parent.getItemAtPosition(position);
                if (item == null) return;
                
                Intent intent;
                // Types above zero are lines, and the subtitle holds a direction and a name
                // separated by a comma. For example, "-1,x" gives direction -1, while "1,x" or a
                // subtitle without a comma keeps direction 1.
                if(item.getType() > 0){
                	int		direction = 1;
                    String[] temp = item.getSubtitle().split(",");
                    if(temp.length == 2) {
                        if(!temp[0].equals("1") && temp[0].equals("-1")) direction = -1;
                    }
                    // 노선
                	intent = new Intent(getActivity(), BusRouteActivity.class);
                	intent.putExtra("busId", item.getId());
                	intent.putExtra("direction", direction);
                	startActivity(intent);
                }else if(item.getType() == 0){	
                	// 정류장
                	intent = new Intent(getActivity(), BusStopTimeActivity.class);
                	intent.putExtra("stopId", item.getId());
                	intent.putExtra("title", item.getTitle());
                	startActivity(intent);
                }
            }
        });	
		mDragView.setOnScrollListener(new AbsListView.OnScrollListener(){
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The floating order button hides while the list moves and comes back when
				// scrolling stops.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					mOrderButton.setVisibility(View.VISIBLE);
				}else{
					mOrderButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});	
		mDragView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ListFavorite item = (ListFavorite) parent.getItemAtPosition(position);
				// The footer row has no data.
				if (item == null) return false;
				// The positive button updates the entry with the dialog's message through a new
				// DBFavorite instance. The negative button deletes the entry through mFavoriteDB.
				// Both paths reload the list afterwards.
				UpdateMessageBox.show(getActivity(), getActivity(), "즐겨찾기 수정", item.getTitle(), item, "수정", "삭제", new UpdateMessageBox.iUpdateMessageBoxResult(){
					@Override
					public void OnPostiveListener(Object o, String message) {
						ListFavorite itemData = (ListFavorite)o;
						DBFavorite favoritedb = new DBFavorite(Context.MODE_PRIVATE, getActivity());
		            	if(favoritedb.update_favorite(itemData.getRowid(), message)){
		            		Toast.makeText(getActivity(), "즐겨찾기 수정 완료", Toast.LENGTH_LONG).show();
		            	}else{
							Toast.makeText(getActivity(), "즐겨찾기 수정 실패", Toast.LENGTH_LONG).show();
		            	}
		            	RefreshListView();
					}

					@Override
					public void OnNegativeListener(Object o, String message) {
						ListFavorite itemData = (ListFavorite)o;
						if(mFavoriteDB.delete_favorite(itemData.getRowid())){
							Toast.makeText(getActivity(), "즐겨찾기 삭제완료", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "즐겨찾기 삭제실패", Toast.LENGTH_SHORT).show();
						}
						RefreshListView();
					}
					
				});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
    }
    
    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // A drag can start only from the row's image, the same view that shows the arrow or drag
        // icon.
        controller.setDragHandleId(R.id.favorite_img);
        controller.setClickRemoveId(0);
        // Removal follows mRemoveEnabled, which is false by default, so fling removal has no
        // effect unless the field is set before InitListView runs.
        controller.setRemoveEnabled(mRemoveEnabled);
        controller.setSortEnabled(mSortEnabled);
        controller.setDragInitMode(mDragStartMode);
        controller.setRemoveMode(mRemoveMode);
        return controller;
    }
    
    private void InitTextView(){
    	mTextView = (TextView) getView().findViewById(R.id.fav_empty);
    	mTextView.setTypeface(getTypeFont());
    	// The list shows this view whenever the adapter has no items; the footer does not count as
    	// an item.
    	mDragView.setEmptyView(mTextView);
    }
      
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, getActivity());
        mSelectType = 0;
        // The order matters: InitTextView needs mDragView from InitListView, and the scroll
        // listener uses mOrderButton, which InitSegmentedButtons sets.
        InitListView();
        InitTextView();
        InitSegmentedButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database is reopened on every resume. Modify mode and dragging are reset and the
        // list is reloaded for the current mSelectType.
        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, getActivity());
        mIsModify = false;
        mDragView.setDragEnabled(false);
        RefreshListView();
    }  
    
    private void UpdateFavoriteList(){
    	// mFavoriteList already holds the dragged order, because the adapter edits that list in
    	// place.
    	if(mFavoriteDB.UpdateFavoriteSeq(mFavoriteList)){
    		Toast.makeText(getActivity(), "즐겨찾기 순서변경 완료", Toast.LENGTH_SHORT).show();
    	}else{
    		Toast.makeText(getActivity(), "즐겨찾기 순서변경 실패", Toast.LENGTH_SHORT).show();	
    	}
    }
    
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // The adapter's remove and insert act on mFavoriteList itself. For example, rows A,B,C
            // with from 0 and to 2 become B,C after the removal, then B,C,A after the insert.
            if (from != to) {
            	ListFavorite item = mFavoriteAdapter.getItem(from);
            	mFavoriteAdapter.remove(item);
            	mFavoriteAdapter.insert(item, to);
            }
        }
    };
    
    private class BusFavoriteAdapter extends ArrayAdapter<ListFavorite>{
    	private Context context;
        private int layoutResourceId;
        private ArrayList<ListFavorite> items;
        /**
         * Row backgrounds indexed by item type, matching the labels in type. The list is rebuilt
         * whenever a row is inflated.
         */
        private ArrayList<Drawable>	type_colors = null;
        /**
         * Labels indexed by item type: 0 is a stop, and 1 to 4 are the line kinds.
         */
        private String[] type = {"정류장", "좌석", "일반", "급행", "마을"};
        /**
         * A single holder field reused across calls; each getView call assigns it before using it.
         */
        private ViewHolder_favorite holder;
        
    	public BusFavoriteAdapter(Context context,
    			int layoutResourceId, ArrayList<ListFavorite> items) {
    		super(context, layoutResourceId, items);
    		this.layoutResourceId = layoutResourceId;
    		this.context = context;
    		this.items = items;
    	} 	
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// Only newly inflated rows get their fonts, sizes and colors set. Recycled rows keep
    		// those settings and get their holder back from the tag.
    		if(convertView == null) {
    			holder = new ViewHolder_favorite();
    			convertView = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
    			holder.setTitle((TextView)convertView.findViewById(R.id.favorite_title));
    			holder.setSubtitle((TextView)convertView.findViewById(R.id.favorite_subtitle));
    			holder.setType((TextView)convertView.findViewById(R.id.favorite_type));
    			holder.setDrag((ImageView)convertView.findViewById(R.id.favorite_img));
    			
    			holder.getTitle().setTypeface(getTypeFont());
    			holder.getSubtitle().setTypeface(getTypeFont());
    			holder.getType().setTypeface(getTypeFont());
    			// The small setting overrides the layout sizes; setTextSize with no unit uses
    			// scaled pixels.
    			if(getConfigFontSize().equals("small")){
    				holder.getTitle().setTextSize(18);
    				holder.getSubtitle().setTextSize(14);
    				holder.getType().setTextSize(13);
    			}
   
    			holder.getSubtitle().setTextColor(Color.rgb(109,109,109));
    			type_colors = new ArrayList<Drawable>();
    			type_colors.add(context.getResources().getDrawable(R.drawable.textview_round));
    			type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_yellow));
    			type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_blue));
    			type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_red));
    			type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_green));
    			convertView.setTag(holder);
    		}
    		else {
    			holder = (ViewHolder_favorite)convertView.getTag();
    		}
    		
    		ListFavorite item = items.get(position);
    		if(item!= null)
    		{
    			if(holder.getTitle() != null)
    				holder.getTitle().setText(item.getTitle());
    			if(holder.getSubtitle() != null){
    				// With two parts the text after the comma is shown, and with one part the
    				// whole subtitle is shown. Any other count leaves the row's previous text in
    				// place.
    				String[] sub = item.getSubtitle().split(",");
    				if(sub.length == 2) {
    					holder.getSubtitle().setText(sub[1]);
    				}
    				else if(sub.length == 1){
    					holder.getSubtitle().setText(sub[0]);
    				}
    			}
    			
    			if(holder.getType() != null){
    				// Stops get black text on the plain background, and line kinds get white text
    				// on a colored one.
    				if(item.getType() == 0) holder.getType().setTextColor(Color.BLACK);
    				else holder.getType().setTextColor(Color.WHITE);
    				holder.getType().setText(type[item.getType()]);
    				holder.getType().setBackgroundDrawable(type_colors.get(item.getType()));
    			}
    			
    			if(holder.getDrag() != null){
    				// The icon follows modify mode; the invalidateViews call after each toggle is
    				// what redraws it.
    				if(mIsModify == true){
    					holder.getDrag().setImageResource(R.drawable.drag);
    				}else{
    					holder.getDrag().setImageResource(R.drawable.list_arrow);
    				}
    			}
    		}
    		return convertView;
    	}
    }
    
    private class ViewHolder_favorite{
    	private TextView	title;
    	private TextView	subtitle;
    	private TextView	type;
    	private ImageView	drag;
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getSubtitle() {
			return subtitle;
		}
		public void setSubtitle(TextView subtitle) {
			this.subtitle = subtitle;
		}
		public TextView getType() {
			return type;
		}
		public void setType(TextView type) {
			this.type = type;
		}
		public ImageView getDrag() {
			return drag;
		}
		public void setDrag(ImageView drag) {
			this.drag = drag;
		}
    }
    
    @Override
    protected void listViewReset() {
        // A fresh adapter over the same mFavoriteList, so the current data and modify mode carry
        // over.
        mFavoriteAdapter = new BusFavoriteAdapter(getActivity(), R.layout.favorite_listview, mFavoriteList);
        mDragView.setAdapter(mFavoriteAdapter);
    }

    /**
     * All four buttons share mButtonClickListener, which dispatches on the view id.
     */
    public void InitSegmentedButtons(){
		mTotalButton = (ButtonRectangle) getView().findViewById(R.id.fav_total_button);
		mLineButton  = (ButtonRectangle) getView().findViewById(R.id.fav_line_button);
		mStopButton  = (ButtonRectangle) getView().findViewById(R.id.fav_stop_button);
		mOrderButton = (ButtonFloat) getView().findViewById(R.id.fav_order_button);
		
		mTotalButton.setOnClickListener(mButtonClickListener);
		mLineButton.setOnClickListener(mButtonClickListener);
		mStopButton.setOnClickListener(mButtonClickListener);
		mOrderButton.setOnClickListener(mButtonClickListener);
    }
    
    // 즐겨찾기 리스트 갱신
 	public void RefreshListView(){
 		// The query results are copied into the existing list, so the adapter, which holds that
 		// list, shows them after notifyDataSetChanged.
 		ArrayList<ListFavorite> temp = mFavoriteDB.select_favorite(mSelectType);
 		mFavoriteList.clear();
 		for(int i = 0 ; i < temp.size() ; i++){
 			mFavoriteList.add(temp.get(i));
 		}
 		mFavoriteAdapter.notifyDataSetChanged();
 	} 	
 	
}
