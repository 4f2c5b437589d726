/*
 * Shows, for one bus, a table of each stop's start and end times, read from the local database by
 * the bus id carried in the launching Intent. onCreate starts the ad manager, binds two ad
 * platforms to view classes and reads the title, type and busId extras. It then opens the database
 * and only after that builds the toolbar and fills the table, because those steps read the fields
 * set first. The ad manager is also told of resume, pause and destroy events.
 */
package com.dranonex.android.busanbus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.android.busanbus.AppString;
import com.dranonex.android.busanbus.R;
import com.dranonex.android.busanbus.beans.ListBusSchedule;
import com.dranonex.android.busanbus.database.DBBusInfo;

import java.util.ArrayList;

public class ScheduleActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    private AdlibManager mManager;

    /**
     * Picks the toolbar colour in InitToolbar: values 1 to 4 each select a colour, and any other
     * value keeps the layout's default background.
     */
    private int mType;
    private String mTitle;
    /**
     * Key passed to the schedule query in setSchedule; it is null when the Intent has no "busId"
     * extra.
     */
    private String mBusId;
    private DBBusInfo mBusDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // The manager must exist before setAdsContainer and the lifecycle callbacks, which all
        // delegate to it.
        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);

        AdlibConfig.getInstance().bindPlatform("ADAM",
                "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB",
                "com.dranonex.android.busanbus.adlib.SubAdlibAdViewAdmob");

        setAdsContainer(R.id.ads);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        // A missing "type" extra falls back to 1, which gives the orange toolbar.
        mType = intent.getIntExtra("type", 1);
        mBusId = intent.getStringExtra("busId");

        // Must be opened before setSchedule, which queries it straight away.
        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);

        InitToolbar();
        setSchedule();
    }

    public void setAdsContainer(int layout) {
        mManager.setAdsContainer(layout);
    }

    @Override
    protected void onResume() {
        // The ad manager is notified before the superclass call here, and likewise in onDestroy
        // and onPause.
        mManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setSchedule() {
        // Each returned entry becomes one table row, in the order returned; an empty list adds no
        // rows.
        ArrayList<ListBusSchedule> listBusSchedules = mBusDB.select_busschedule_busId(mBusId);

        TableLayout tl = (TableLayout)findViewById(R.id.schedule_table_layout);

        // One params object is shared by every row, so all rows get the same bottom margin.
        TableLayout.LayoutParams tableRowParams=new TableLayout.LayoutParams
                (TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);

        tableRowParams.bottomMargin = (int)getResources().getDimension(R.dimen.table_bottom_gap);

        for(int i = 0; i < listBusSchedules.size(); i++) {
            TableRow tr = new TableRow(this);

            TextView index = new TextView(this);
            // Row numbers are 1-based: the first entry shows "1", the tenth "10".
            index.setText(String.valueOf(i + 1));
            index.setBackgroundColor(Color.WHITE);
            index.setTextColor(getResources().getColor(R.color.dark_grey));
            index.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            index.setPadding(0, (int)getResources().getDimension(R.dimen.table_layout_gap), 0,
                    (int)getResources().getDimension(R.dimen.table_layout_gap));
            tr.addView(index);

            TextView stopName = new TextView(this);
            // Converts a fixed 80dp width to pixels for the current screen, e.g. 80dp at density
            // 2.0 becomes 160 px. Together with single line and end ellipsis, long stop names are
            // cut off with an ellipsis instead of widening this column.
            int stopNameWidth = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            TableRow.LayoutParams params = new TableRow.LayoutParams(stopNameWidth, TableRow.LayoutParams.WRAP_CONTENT);
            stopName.setLayoutParams(params);
            stopName.setText(listBusSchedules.get(i).getBusStopName());
            stopName.setBackgroundColor(Color.WHITE);
            stopName.setEllipsize(TextUtils.TruncateAt.END);
            stopName.setSingleLine();
            stopName.setMaxLines(1);
            stopName.setTextColor(getResources().getColor(R.color.dark_grey));
            stopName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            stopName.setPadding(0, (int)getResources().getDimension(R.dimen.table_layout_gap), 0,
                    (int)getResources().getDimension(R.dimen.table_layout_gap));
            tr.addView(stopName);

            TextView fTime = new TextView(this);
            fTime.setText(listBusSchedules.get(i).getBusStartTime());
            fTime.setBackgroundColor(Color.WHITE);
            fTime.setTextColor(getResources().getColor(R.color.dark_grey));
            fTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            fTime.setPadding(0, (int)getResources().getDimension(R.dimen.table_layout_gap), 0,
                    (int)getResources().getDimension(R.dimen.table_layout_gap));
            tr.addView(fTime);

            TextView lTime = new TextView(this);
            lTime.setText(listBusSchedules.get(i).getBusEndTime());
            lTime.setBackgroundColor(Color.WHITE);
            lTime.setTextColor(getResources().getColor(R.color.dark_grey));
            lTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            lTime.setPadding(0, (int)getResources().getDimension(R.dimen.table_layout_gap), 0,
                    (int)getResources().getDimension(R.dimen.table_layout_gap));
            tr.addView(lTime);

            // Set before the row is added to the table so the shared bottom margin takes effect.
            tr.setLayoutParams(tableRowParams);
            tl.addView(tr);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's Up button does anything, closing this screen. True is returned for
        // every item, so each selection is reported as handled.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void InitToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.schedule_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the "title" extra followed by a fixed suffix; if the extra is missing,
        // string concatenation puts the text "null" in its place.
        getSupportActionBar().setTitle(mTitle + " 번 버스 첫차/막차표");

        // Colours are checked in order for types 1 to 4; no branch runs for other values.
        if(mType == 1) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.orange));
        } else if(mType == 2) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        } else if(mType == 3) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.red));
        } else if(mType == 4) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.green));
        }
    }
}
