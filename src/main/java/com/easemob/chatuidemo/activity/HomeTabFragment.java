/*
 * Shows the home tab, whose layout and data depend on the stored role. Role "0" gets a count of
 * online translators; any other role gets the number of orders waiting to be grabbed. onCreateView
 * reads the role once into the role field, and onResume and refreshIntimeOrders then branch on
 * that copy. Both server calls answer through a callback that posts to myHandler, which writes
 * into the cached view. onResume also copies the stored price into Config.PRICE.
 */
package com.easemob.chatuidemo.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.ExitFromSettings;
import com.cydanex.translator.R;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Desc: 首页Fragment
 */
public class HomeTabFragment extends Fragment {

    private Context mContext;

    View view = null;//缓存Fragment view
    /**
     * Stays "0" until onCreateView reads the stored role, so a role change takes effect only when
     * the view is rebuilt.
     */
    String role="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mContext = getActivity();
        role = PersonalPreference.getInstance(mContext).getRole();
        if ("0".equals(PersonalPreference.getInstance(mContext).getRole())) {
                view = inflater.inflate(R.layout.main_tab_home0, container, false);
        } else {
            // Shows the last cached order count at once; the refresh in onResume replaces it when
            // the server answers.
            view = inflater.inflate(R.layout.main_tab_home20, container, false);
            String realTimeNum = PersonalPreference.getInstance(mContext).getRealTimeNum();
            TextView orderNumberTex = (TextView) view.findViewById(R.id.order_number);
            orderNumberTex.setText(realTimeNum);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
            //获取用户在线数量
        if (role.equals("0")) {
            //如果非翻译员身份，获取在线翻译人数
            ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
            HashMap<String, String> params = new HashMap<String, String>();
            String ticket = PersonalPreference.getInstance(mContext).getTicket();
            params.put("ticket", ticket);
            params.put("apiVer", BasicConfig.API_VER);
            httpRequest.postHttpRequest(BasicConfig.ONLIE_PERSION_NUM, params, new KCListener.Listener<String>() {
                @Override
                public void onDataReturned(String url, String s) {
                    try {
                        JSONObject ret = new JSONObject(s);

                        String data = ret.getString("data");

                        // The count travels as the message's what value; a missing field or
                        // non-integer data throws, the exception is swallowed, and the old number
                        // stays.
                        myHandler.sendEmptyMessage(Integer.parseInt(data));

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onRequestError(String url, KCError error) {

                }
            });
        }else{//实时订单查询单数
           refreshIntimeOrders();
        }
        // An empty stored price leaves Config.PRICE at whatever value it held before.
        String price = PersonalPreference.getInstance(mContext).getEnPrice();
        if (!TextUtils.isEmpty(price)) {
            Config.PRICE = Double.parseDouble(price);
        }
    }

    /*
      退出登录
     */
    public  void exit_settings(View v) {
        // Takes a View so it can serve as a layout click handler; it only opens ExitFromSettings.
        Intent intent = new Intent(getActivity(), ExitFromSettings.class);
        startActivity(intent);
    }


    //接受handler，更新订单总数
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1001 signals a reload of the order count from PersonalPreference, where
            // refreshIntimeOrders stored it first; every other value is a translator count.
            if (msg.what == 1001) {
                String realTimeNum = PersonalPreference.getInstance(mContext).getRealTimeNum();
                TextView orderNumberTex = (TextView) view.findViewById(R.id.order_number);
                orderNumberTex.setText(realTimeNum);
            } else {
                //插0处理
                int count = msg.what;
                String paddedCount = "";
                // Pads the count to three digits: 7 gives "007", 42 gives "042", and 123 stays
                // "123".
                if (count < 10) {
                    paddedCount = "00" + count;
                } else if (count >= 10 && count < 100) {
                    paddedCount = "0" + count;
                } else if (count >= 100) {
                    paddedCount = "" + count;
                }

                TextView translatorTex = (TextView) view.findViewById(R.id.translator_number);
                translatorTex.setText(paddedCount + "位");

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 刷新订单数量
     */
    public void refreshIntimeOrders() {
        // Returns without a request for role "0", so calling it from a user's screen does nothing.
        if (!"0".equals(role)) {
            //如果非用户身份，获取等待抢单数量
            ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
            HashMap<String, String> params = new HashMap<String, String>();
            String ticket = PersonalPreference.getInstance(mContext).getTicket();
            params.put("ticket", ticket);
            // Signed like the logout request, with the MD5 of the ticket plus a fixed suffix.
            String key = Utility.MD5(ticket + "<KEY_SALT>");
            params.put("key", key);
            params.put("apiVer", BasicConfig.API_VER);
            httpRequest.postHttpRequest(BasicConfig.UNGRAP_ORDER_NUM, params, new KCListener.Listener<String>() {
                @Override
                public void onDataReturned(String url, String s) {
                    try {
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject ret = new JSONObject(s);
                            JSONObject data = ret.getJSONObject("data");
                            int realTimeNum = data.getInt("realTimeNum");
                            // Stored before the message is sent, because the handler reads the
                            // count from the preference and not from the message.
                            PersonalPreference.getInstance(mContext).setRealTimeNum(String.valueOf(realTimeNum));
                            myHandler.sendEmptyMessage(1001);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String url, KCError error) {

                }
            });
        }
    }
}
