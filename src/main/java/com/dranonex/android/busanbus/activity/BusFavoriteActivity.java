/*
 * Shows the user's saved favorites in a drag-sortable list, and returns the tapped favorite's bus
 * stop to the calling screen as the activity result. onCreate builds the views and database
 * helpers but leaves the list empty; onResume fills it from the favorites database through
 * RefreshListView, and the edit and delete actions refresh it the same way. The adapter, the drop
 * listener and RefreshListView all share the single mFavoriteList instance, so that list must be
 * changed in place rather than replaced. Ad lifecycle calls are forwarded to AdlibManager
 * alongside the activity's own lifecycle.
 */
package com.dranonex.android.busanbus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.beans.ListBusStop;
import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.ui.widget.ButtonFloat;
import com.dranonex.android.busanbus.ui.widget.UpdateMessageBox;

import java.util.ArrayList;

public class BusFavoriteActivity extends BaseActivity {
    
	/**
	 * Filter value passed to select_favorite on every refresh; it is set to 2 here and again in
	 * onCreate, and nothing else changes it.
	 */
	private int mSelectType = 2;
	private DBFavorite mFavoriteDB = null;
	private DBBusInfo mBusDB = null;
	private DragSortListView mDragView;
	private TextView mTextView;
	private ArrayList<ListFavorite> mFavoriteList = null;
	private AdlibManager mManager;

    /* listview */
	public boolean mDragEnabled = false;
	public boolean mRemoveEnabled = false;
	public boolean mSortEnabled = true;
	/**
	 * Picks the drag icon over the arrow icon in each row; onResume resets it to false.
	 */
	private boolean mIsModify = false;
	public int mDragStartMode = DragSortController.ON_DRAG;
	public int mRemoveMode = DragSortController.FLING_REMOVE;

	private DragSortController mDragSortController = null;
	
    private BusFavoriteAdapter mFavoriteAdapter = null;
    private ButtonFloat mOrderButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_busfavorite);

		mManager = new AdlibManager(AppString.ADLIBKEY);
		mManager.onCreate(this);
		AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam");
		AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob");
		setAdsContainer(R.id.ads);
		
		mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, this);
		mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);
		mSelectType = 2;

		// InitListView must run before InitTextView, which sets the empty view on mDragView and
		// would hit a null list view otherwise.
		InitListView();
		InitTextView();
		InitToolbar();
		
		// The favorites menu bar is always hidden on this screen.
		LinearLayout layout = (LinearLayout)findViewById(R.id.fav_menu_layout);
		layout.setVisibility(View.GONE);
	}
	
	public void setAdsContainer(int id) {
		mManager.setAdsContainer(id);
	}
	
	private void InitToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.busfavorite_toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("즐겨찾기");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// The toolbar's up arrow, enabled in InitToolbar, just closes the screen. Every other item
		// also returns true, marking it as handled.
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}
	
	private void UpdateFavoriteList() {

		// Saves the current in-memory order of mFavoriteList, which is the order produced by
		// onDrop, and reports success or failure with a toast.
		boolean result = mFavoriteDB.UpdateFavoriteSeq(mFavoriteList);
		
		if(result) {
			Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 순서변경 완료", Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 순서변경 실패", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void InitListView() {
		
		mFavoriteList = new ArrayList<ListFavorite>();
		
		mDragView = (DragSortListView)findViewById(R.id.fav_drag_list);
		// The drop listener only fires once dragging is enabled; mDragEnabled is false here, so
		// rows cannot be reordered yet.
		mDragView.setDropListener(onDrop);

		mDragSortController = buildController(mDragView);
		mDragView.setFloatViewManager(mDragSortController);
		mDragView.setOnTouchListener(mDragSortController);
		mDragView.setDragEnabled(mDragEnabled);

		// The adapter keeps a reference to mFavoriteList, so RefreshListView and onDrop change
		// what it shows by editing that same list.
		mFavoriteAdapter = new BusFavoriteAdapter(this, R.layout.favorite_listview, mFavoriteList);
		
		mOrderButton = (ButtonFloat)findViewById(R.id.fav_order_button);
		mOrderButton.setVisibility(View.GONE);

		mDragView.setAdapter(mFavoriteAdapter);

		mDragView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListFavorite item = (ListFavorite) parent
						.getItemAtPosition(position);

				// Looks up the full bus stop by the favorite's id and hands it back under the
				// "stopItem" extra with RESULT_OK, for the caller's onActivityResult.
				ListBusStop stopitem = mBusDB.select_busstop_stopId(item.getId());

				Intent intent = new Intent();
				intent.putExtra("stopItem", stopitem);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mDragView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mDragView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListFavorite item = (ListFavorite) parent
						.getItemAtPosition(position);
				// The positive button saves the text the user entered as the favorite's new value.
				// The negative button deletes the favorite by its row id. Both then reload the
				// list from the database.
				UpdateMessageBox.show(BusFavoriteActivity.this, BusFavoriteActivity.this, "즐겨찾기 수정",
						item.getTitle(), item, "수정", "삭제", new UpdateMessageBox.iUpdateMessageBoxResult() {

							@Override
							public void OnPostiveListener(Object obj, String data) {
								ListFavorite item = (ListFavorite)obj;

								DBFavorite db = new DBFavorite(Context.MODE_PRIVATE, BusFavoriteActivity.this);

								if (db.update_favorite(item.getRowid(), data)) {
									Toast.makeText(BusFavoriteActivity.this,
											"즐겨찾기 수정 완료", Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(BusFavoriteActivity.this,
											"즐겨찾기 수정 실패", Toast.LENGTH_LONG)
											.show();
								}

								RefreshListView();
							}

							@Override
							public void OnNegativeListener(Object obj, String data) {
								ListFavorite item = (ListFavorite)obj;

								if(mFavoriteDB.delete_favorite(item.getRowid())) {
									Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 삭제완료", Toast.LENGTH_SHORT).show();
								}
								else {
									Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 삭제실패", Toast.LENGTH_SHORT).show();
								}

								RefreshListView();
							}
				});

				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}
		});
	}
	
	private void InitTextView() {		
		mTextView = (TextView)findViewById(R.id.fav_empty);
		mTextView.setTypeface(getTypeFont());
		mDragView.setEmptyView(mTextView);
	}
	
	public void RefreshListView() {
		// Clears and refills the shared list instead of assigning a new one; a new list would
		// leave the adapter showing the old one.
		ArrayList<ListFavorite> items = mFavoriteDB.select_favorite(mSelectType);

		mFavoriteList.clear();
		
		for (int i = 0; i < items.size(); i++) {
			mFavoriteList.add(items.get(i));
		}
		
		mFavoriteAdapter.notifyDataSetChanged();
	}
	
	private DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		// Only the row's favorite_img view starts a drag. Removal stays off, sorting stays on, and
		// a drag starts as soon as the handle is dragged.
		controller.setDragHandleId(R.id.favorite_img);
		controller.setClickRemoveId(0);
		controller.setRemoveEnabled(mRemoveEnabled);
		controller.setSortEnabled(mSortEnabled);
		controller.setDragInitMode(mDragStartMode);
		controller.setRemoveMode(mRemoveMode);
		return controller;
	}

	/**
	 * Binds each favorite to a recycled row, keeping the child views in a ViewHolder_favorite
	 * stored as the row's tag.
	 */
	private class BusFavoriteAdapter extends ArrayAdapter<ListFavorite> {
		private int layoutResourceId;
		private Context context;
		private ArrayList<ListFavorite> items;
		private ArrayList<Drawable> type_colors = null;
		private ViewHolder_favorite holder;
		/**
		 * Indexed by item.getType(), as is type_colors, so a type must be 0 to 4; any other value
		 * throws an index error.
		 */
		private String[] type = { "정류장", "좌석", "일반", "급행", "마을" };
		
		public BusFavoriteAdapter(Context context, int layoutResourceId, ArrayList<ListFavorite> items) {
			super(context, layoutResourceId, items);
			
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflation, font setup and drawable loading happen only for new rows; recycled rows
			// reuse the holder from their tag. type_colors is rebuilt on each inflation.
			if (convertView == null) {

				holder = new ViewHolder_favorite();

				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();

				convertView = inflater.inflate(layoutResourceId, parent, false);

				holder.setTitle((TextView) convertView
						.findViewById(R.id.favorite_title));
				holder.setSubtitle((TextView) convertView
						.findViewById(R.id.favorite_subtitle));
				holder.setType((TextView) convertView
						.findViewById(R.id.favorite_type));
				holder.setDrag((ImageView)convertView
						.findViewById(R.id.favorite_img));

				holder.getTitle().setTypeface(getTypeFont());
				holder.getSubtitle().setTypeface(getTypeFont());
				holder.getType().setTypeface(getTypeFont());
				
				// With the "small" font setting, the three text views get fixed sizes; otherwise
				// they keep their layout sizes.
				if(getConfigFontSize().equals("small")) {
					holder.getTitle().setTextSize(18);
					holder.getSubtitle().setTextSize(14);
					holder.getType().setTextSize(13);
				}
				
				holder.getSubtitle().setTextColor(Color.rgb(109, 109, 109));

				type_colors = new ArrayList<Drawable>();

				type_colors.add(context.getResources().getDrawable(
						R.drawable.textview_round));
				type_colors.add(context.getResources().getDrawable(
						R.drawable.textview_round_yellow));
				type_colors.add(context.getResources().getDrawable(
						R.drawable.textview_round_blue));
				type_colors.add(context.getResources().getDrawable(
						R.drawable.textview_round_red));
				type_colors.add(context.getResources().getDrawable(
						R.drawable.textview_round_green));

				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder_favorite) convertView.getTag();
			}

			ListFavorite item = items.get(position);

			if (item != null) {
				if (holder.getTitle() != null) {
					holder.getTitle().setText(item.getTitle());
				}

				if (holder.getSubtitle() != null) {
					
					// Shows the part after the comma when there are two parts (for example
					// "12,Station" shows "Station"), or the whole string when there is one. With
					// three or more parts the text is not set, so a recycled row keeps its old
					// subtitle.
					String[] list = item.getSubtitle().split(",");
					
					if (list.length == 2) {
						holder.getSubtitle().setText(list[1]);
					}
					else if(list.length == 1) {
						holder.getSubtitle().setText(list[0]);
					}
				}

				if (holder.getType() != null) {
					
					// Type 0 uses the first drawable with black text; types 1 to 4 use the colored
					// drawables with white text.
					if (item.getType() == 0) {
						holder.getType().setTextColor(Color.BLACK);
					} else {
						holder.getType().setTextColor(Color.WHITE);
					}
					
					holder.getType().setText(type[item.getType()]);
					holder.getType().setBackgroundDrawable(
							type_colors.get(item.getType()));
				}
				
				if (holder.getDrag() != null) {
					if(mIsModify) {
						holder.getDrag().setImageResource(R.drawable.drag);
					}
					else {
						holder.getDrag().setImageResource(R.drawable.list_arrow);
					}
				}
			}

			return convertView;
		}
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// Moves the row by removing it and inserting it at the target, and ArrayAdapter
			// notifies the list view. For example, [A,B,C] with drop(0,2) becomes [B,C] and then
			// [B,C,A]. The new order is not saved until UpdateFavoriteList runs.
			if (from != to) {
				
				ListFavorite item = mFavoriteAdapter.getItem(from);
				mFavoriteAdapter.remove(item);
				mFavoriteAdapter.insert(item, to);
			}
		}
	};
	
	/**
	 * Caches a row's child views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder_favorite {
		private TextView title;
		private TextView subtitle;
		private TextView type;
		private ImageView drag;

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
	protected void onPause() {
		mManager.onPause(this);
		super.onPause();
	}
    
    @Override
	protected void onDestroy() {
    	mManager.onDestroy(this);
		super.onDestroy();
	}

    @Override
	protected void onResume() {
		mManager.onResume(this);
		super.onResume();
		
        // Builds a fresh favorites helper and reloads the list each time the screen returns, so
        // changes made elsewhere appear. Edit mode is also reset, so rows show the arrow icon.
        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, this);
        
    	mIsModify = false;
    	
    	RefreshListView();
	}
}
