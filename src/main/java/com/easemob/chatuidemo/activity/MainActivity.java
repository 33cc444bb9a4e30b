/*
 * The main screen after login holds a home tab and a mine tab as two fragments in one container.
 * It switches between them by hiding one and showing the other, never replacing them. Customer
 * buttons open OrderBuildActivity with an intime flag. Translator buttons ask the server for
 * ungrabbed orders of one type and hand the raw response to IntimeOrdersActivity. These requests
 * carry the stored ticket and a key derived from it, and the logout button is forwarded to the
 * home fragment.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.IntimeOrdersActivity;
import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主页：首页和个人中心两个tab
 */
public class MainActivity extends BaseActivity {
    private Context mContext;
    private HomeTabFragment homeTabFragment;
    private MineTabFragment mineTabFragment;
    /**
     * 0 means the home tab and 1 means the mine tab. The value is kept in step with which fragment
     * is visible.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        actList.add(this);
        setContentView(R.layout.activity_main);
        homeTabFragment = new HomeTabFragment();
        mineTabFragment = new MineTabFragment();
        // Both fragments are added once and the mine tab starts hidden, so each keeps its state
        // while the other is shown.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, homeTabFragment)
                .add(R.id.fragment_container, mineTabFragment)
                .hide(mineTabFragment)
                .commit();
        findViewById(R.id.btn_home).setSelected(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    /**
     * 底部tab切换
     */
    public void onTabClicked(View v) {
        // Any view other than btn_mine maps to the home tab, index 0.
        int index = v.getId() == R.id.btn_mine ? 1 : 0;
        // Tapping the tab already shown does nothing, so no redundant transaction is committed.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            trx.hide(mineTabFragment).show(homeTabFragment);
        } else {
            trx.hide(homeTabFragment).show(mineTabFragment);
        }
        trx.commit();
        // The button highlight follows the index. For example, index 1 deselects btn_home and
        // selects btn_mine.
        findViewById(R.id.btn_home).setSelected(index == 0);
        findViewById(R.id.btn_mine).setSelected(index == 1);
        currentTab = index;
    }

    /**
     * 用户：现在翻译
     */
    public void translateNow(View v) {
        Intent intent = new Intent(this, OrderBuildActivity.class);
        // true marks an immediate translation and false an appointment; this extra is all that
        // tells the two buttons apart.
        intent.putExtra("intime", true);
        startActivity(intent);
    }

    /**
     * 用户：预约翻译
     */
    public void translateAppointment(View v) {
        Intent intent = new Intent(this, OrderBuildActivity.class);
        intent.putExtra("intime", false);
        startActivity(intent);
    }

    /**
     * 译员：实时订单
     */
    public void intimeOrders(View v) {
        // Order type "0" is sent for real-time orders and "1" for appointment orders.
        queryUngrapOrder("0");
    }

    /**
     * 译员：预约订单
     */
    public void appointmentOrders(View v) {
        queryUngrapOrder("1");
    }

    //查询未抢订单，进入订单列表
    private void queryUngrapOrder(final String orderType) {
        // The dialog is cancelable, so the user may close it early. The request still runs, and
        // both callbacks dismiss it again.
        final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, "订单查询中，请稍后...", true, true);
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        String ticket = PersonalPreference.getInstance(mContext).getTicket();
        params.put("ticket", ticket);
        // The key is Utility.MD5 of the ticket with a fixed string appended, and it is sent
        // alongside the ticket.
        String key = Utility.MD5(ticket + "<KEY_SALT>");
        params.put("key", key);
        params.put("apiVer", BasicConfig.API_VER);
        params.put("orderType", orderType);
        httpRequest.postHttpRequest(BasicConfig.UNGRAP_ORDER, params, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String url, String s) {
                progressDialog.dismiss();
                try {
                    // An empty body closes the dialog and shows no message.
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    JSONObject ret = new JSONObject(s);
                    if (ret.getInt("code") != 0) {
                        Toast.makeText(mContext, ret.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(mContext, IntimeOrdersActivity.class);
                    // The whole response text is handed on, not just an extracted list, together
                    // with the order type that was asked for.
                    intent.putExtra("orderListStr", s);
                    intent.putExtra("orderType", orderType);
                    startActivity(intent);
                } catch (Exception e) {
                    // Parse failures are only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String url, KCError error) {
                progressDialog.dismiss();
                Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 退出登录
     */
    public void exit_settings(View v) {
        // Logout is handled by HomeTabFragment.exit_settings, whichever tab is showing.
        homeTabFragment.exit_settings(v);
    }
}
