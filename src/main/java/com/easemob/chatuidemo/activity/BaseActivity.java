/*
 * Removes each destroyed screen from the static actList, which screens such as ChatActivity add
 * themselves to. The copy-on-write list can be iterated while entries are removed.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends FragmentActivity {

    /** 打开的界面，退出登录时(Exit)逐个关闭 */
    public static List<Activity> actList = new CopyOnWriteArrayList<Activity>();

    @Override
    protected void onDestroy() {
        actList.remove(this);
        super.onDestroy();
    }
}
