/*
 * Fills the notice screen's text from the NOTICE value that AppManager's version check copied into
 * Configuration, under a toolbar with an up arrow.
 */
package com.dranonex.android.busanbus.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dranonex.android.busanbus.Configuration;
import com.dranonex.android.busanbus.R;

/**
 * Shows the notice text the version server gave, or a line saying there is none.
 */
public class NoticeActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		Toolbar toolbar = (Toolbar) findViewById(R.id.notice_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("공지사항");

		// This is null when the server sent no NOTICE field or could not be reached, because
		// Configuration holds only what VersionTask stored; an empty string gets the same fallback
		// line.
		String notice = Configuration.getInstance().GetValue("NOTICE");
		((TextView) findViewById(R.id.notice_text)).setText(notice != null && !notice.equals("") ? notice : "공지사항이 없습니다.");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 홈(뒤로) 버튼을 누르면 화면을 닫는다
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no selection reaches the superclass; only home closes
		// the screen.
		return true;
	}
}
