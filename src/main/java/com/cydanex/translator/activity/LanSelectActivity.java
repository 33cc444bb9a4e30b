/*
 * Lists the user's languages from the database, sorted with PinyinComparator, and returns the
 * tapped one to the caller. The result uses code 8 and carries the name in "lan" and the id in
 * "lanid", after which the activity finishes.
 */
package com.cydanex.translator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.adapter.LanSelectAdapter;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择语言
 * 
 */
public class LanSelectActivity extends BaseActivity {

	Context mContext;

	private ListView mListView;

	private WindowManager mWindowManager;

	ArrayList<LanguageItem> userLanguageList = new ArrayList<LanguageItem>(); // 常用语言列表

	LanSelectAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		actList.add(this);
		// Keeps the soft keyboard hidden; this is set before super.onCreate runs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_select);
		((TextView) findViewById(R.id.title)).setText("语种");

		mListView = (ListView) findViewById(R.id.list);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The field is always empty on a fresh create, so this always loads from the database.
		if (userLanguageList.size() == 0) {
			userLanguageList = LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage();
		}

		// Sorts in place the same list the adapter receives, so the positions used in the click
		// handler match the displayed rows.
		Collections.sort(userLanguageList, new PinyinComparator());
		
		if (adapter == null) {
			adapter = new LanSelectAdapter(mContext, userLanguageList);
		}
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent mIntent = new Intent();
				mIntent.putExtra("lan", userLanguageList.get(position).getName());
				mIntent.putExtra("lanid", userLanguageList.get(position).getId());
				// Result code 8 is what the caller receives in onActivityResult alongside these
				// extras.
				setResult(8, mIntent);
				finish();

			}
		});
	}
}
