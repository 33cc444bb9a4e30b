/*
 * Shows the user's languages sorted with PinyinComparator in a ListView indexed by a SideBar, and
 * returns the tapped language to the caller. onCreate loads the list, sorts it and hands that same
 * list instance to the adapter, so a row position is also an index into userLanguageList. A
 * floating TextView is attached to the window for the SideBar's letter popup; it is added in
 * onCreate and must be removed in onDestroy. A tap sets result code 8 with "lan" and "lanid"
 * extras and finishes.
 */
package com.cydanex.translator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.cydanex.translator.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;

public class LanSelectActivity_backup extends BaseActivity {

    ArrayList<LanguageItem> userLanguageList = new ArrayList<LanguageItem>();
    Context mContext;
    private ListView mListView;
    private SideBar indexBar;
    private TextView mDialogText;
    private WindowManager mWindowManager;

    LanSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // Set before super.onCreate so the keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_select);
        mListView = (ListView) findViewById(R.id.list);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        // Floating letter overlay shown while dragging the side index bar
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The overlay is neither touchable nor focusable, so touches pass through to the list
        // below it while it is showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        // The SideBar shows and updates this overlay while its letters are being dragged.
        indexBar.setTextView(mDialogText);

        // The field starts as an empty list on each new instance, so the database is queried once
        // here.
        if (userLanguageList.size() == 0) {
            userLanguageList = LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage();
        }
        // The sort runs before the adapter is built, and the click handler indexes this same list,
        // so the order seen on screen matches get(position).
        Collections.sort(userLanguageList, new PinyinComparator());
        if (adapter == null) {
            adapter = new LanSelectAdapter(mContext, userLanguageList);
        }
        mListView.setAdapter(adapter);
        indexBar.setListView(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent();
                mIntent.putExtra("lan", userLanguageList.get(position).getName());
                mIntent.putExtra("lanid", userLanguageList.get(position).getId());
                // The caller tells this result apart by code 8; "lan" carries the display name and
                // "lanid" the id of the chosen item.
                setResult(8, mIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // the letter overlay was added to the window in onCreate
        mWindowManager.removeView(mDialogText);
        super.onDestroy();
    }
}
