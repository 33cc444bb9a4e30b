/*
 * Lists the orders held in the static field orders and routes a tap according to the order's
 * state. initViews passes orders to MyAdapter, which copies them for display and keeps the passed
 * list in mOrderList for the click handler. Unpaid and paid orders open ChatActivity; the
 * counterpart's phone and name are chosen by role, and payment flag, price, order number, language
 * and duration are added. Completed and evaluated orders open OrderCompleteActivity. getView maps
 * status and state to a label, and shows the evaluate button only for completed orders when the
 * role is "0".
 */
package com.cydanex.translator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.SimpleDateUtil;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersActivity extends BaseActivity {
    private ListView listview;
    private MyAdapter mAdapter;

    LayoutInflater mInflater;
    ProgressDialog progressDialog;

    /**
     * Static, so it is shared by every instance and is read once in initViews; if it is null when
     * this screen opens, the list stays empty.
     */
    public static ArrayList<OrderItem> orders; //  用户订单列表

    /**
     * Set by appendToList to the list it was given; the click handler reads orders from here by
     * row position.
     */
    List<OrderItem> mOrderList = null;//订单集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorders_layout);
        actList.add(this);
        initViews();
    }

    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        mInflater = getLayoutInflater();
        mAdapter = new MyAdapter();
        // A null orders list returns early in appendToList, leaving both the adapter and
        // mOrderList empty.
        mAdapter.appendToList(orders);
        listview = (ListView) findViewById(R.id.list_view);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // After the single append in initViews, mList holds the same elements in the same
                // order as mOrderList, so the row position indexes both.
                OrderItem item = mOrderList.get(position);
                if (item.getOrderState().equals(Config.ORDER_STATE_UNPAY_) || item.getOrderState().equals(Config.ORDER_STATE_PAYED_)) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(MyOrdersActivity.this, ChatActivity.class);
                    // Role "1" chats with the order's offering side (offer phone and offer name);
                    // any other role chats with the receiving translator.
                    if ("1".equals(PersonalPreference.getInstance(MyOrdersActivity.this).getRole())) {
                        mIntent.putExtra("userId", item.getOfferUserPhone());
                        mIntent.putExtra("nickName", item.getOffer_name());
                    } else {
                        mIntent.putExtra("userId", item.getReceiveUserPhone());
                        mIntent.putExtra("nickName", item.getTranslator_name());
                    }
                    // The payment extra is false for an unpaid order and true for a paid one; only
                    // these two states reach this branch.
                    if (item.getOrderState().equals(Config.ORDER_STATE_UNPAY_)) {
                        mIntent.putExtra("payment", false);
                    } else {
                        mIntent.putExtra("payment", true);
                    }
                    mIntent.putExtra("price", item.getPrice());
                    mIntent.putExtra("orderNo", item.getOrderNo());
                    // The order's lan_code is resolved to a display name through LanguageManage,
                    // with "英语" as the fallback when no language matches.
                    LanguageItem lan = LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguageById(item.getLan_code());
                    mIntent.putExtra("language", (lan == null) ? "英语" : lan.getName());
                    mIntent.putExtra("service_time", item.getDuration());
                    startActivity(mIntent);
                } else if (item.getOrderState().equals(Config.ORDER_STATE_COMPLETED_) || item.getOrderState().equals(Config.ORDER_STATE_EVALUTED_)) {
                    Intent intent = new Intent(MyOrdersActivity.this, OrderCompleteActivity.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyAdapter extends BaseAdapter {
        ArrayList<OrderItem> mList;

        public MyAdapter() {
            mList = new ArrayList<OrderItem>();
        }

        /**
         * Null input is ignored. Otherwise the list is remembered, its elements are appended to
         * mList and the view is refreshed.
         */
        public void appendToList(List<OrderItem> list) {
            if (list == null) {
                return;
            }
            mOrderList = list;
            mList.addAll(list);
            notifyDataSetChanged();
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderItem item = mList.get(position);
            ViewHolder vh;
            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag; recycled rows reuse that holder.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.my_order_item_layout, null);
                vh.txt_time = ((TextView) convertView.findViewById(R.id.txt_time));
                vh.txt_duration = ((TextView) convertView.findViewById(R.id.txt_duration));
                vh.txt_lan_code = ((TextView) convertView.findViewById(R.id.txt_lan_code));
                vh.order_status = ((TextView) convertView.findViewById(R.id.order_status));
                vh.btn_pingjia = (Button) convertView.findViewById(R.id.btn_pingjia);
                vh.tv_pingjia = (TextView) convertView.findViewById(R.id.tv_pingjia);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Hides the evaluate button up front for role "1"; the state branches below may still
            // change its visibility.
            if (PersonalPreference.getInstance(convertView.getContext()).getRole().equals("1")) {
                vh.btn_pingjia.setVisibility(View.GONE);
            }
            // An empty start time or the literal text "null" shows "现在". Any other value is parsed
            // as a long timestamp and formatted with M_D_E_TIME_FORMAT.
            if (TextUtils.isEmpty(item.getStartTime()) || "null".equals(item.getStartTime())) {
                vh.txt_time.setText("现在");
            } else {
                vh.txt_time.setText(SimpleDateUtil.convert2String(Long.parseLong(item.getStartTime()), SimpleDateUtil.M_D_E_TIME_FORMAT));
            }
            // For example, a duration of 30 is shown as "30分钟".
            vh.txt_duration.setText(item.getDuration() + "分钟");
            LanguageItem lan = LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguageById(item.getLan_code());
            vh.txt_lan_code.setText((lan == null) ? "英语" : lan.getName());
            // A status of "-1" is checked first, so a cancelled order shows "已取消" whatever its
            // order state is.
            if (item.getStatus().equals("-1")) {
                vh.order_status.setText("已取消");
                vh.btn_pingjia.setVisibility(View.GONE);
            } else if (item.getOrderState().equals(Config.ORDER_STATE_UNGAP_)) {
                vh.order_status.setText("待抢单");
                vh.btn_pingjia.setVisibility(View.GONE);
            } else if (item.getOrderState().equals(Config.ORDER_STATE_UNPAY_)) {
                vh.order_status.setText("待支付");
                vh.btn_pingjia.setVisibility(View.GONE);
            } else if (item.getOrderState().equals(Config.ORDER_STATE_PAYED_)) {
                vh.order_status.setText("已支付");
                vh.btn_pingjia.setVisibility(View.GONE);
            } else if (item.getOrderState().equals(Config.ORDER_STATE_COMPLETED_)) {
                vh.order_status.setText("已完成");
                if ("0".equals(PersonalPreference.getInstance(convertView.getContext()).getRole())) {
                    vh.btn_pingjia.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind, so a recycled row's button always
                    // opens the evaluation for the item now shown, passing its order id and the
                    // translator's phone and name.
                    vh.btn_pingjia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("orderId", item.getOrderId());
                            intent.putExtra("userId", item.getReceiveUserPhone());
                            intent.putExtra("nickName", item.getTranslator_name());
                            intent.setClass(MyOrdersActivity.this, EvaluateActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            } else if (item.getOrderState().equals(Config.ORDER_STATE_EVALUTED_)) {
                vh.order_status.setText("已评价");
                vh.btn_pingjia.setVisibility(View.GONE);
            } else if (item.getOrderState().equals(Config.ORDER_STATE_EXPIRED_)) {
                vh.order_status.setText("已过期");
                vh.btn_pingjia.setVisibility(View.GONE);
            }
            vh.orderId = item.getOrderId();
            return convertView;
        }
    }

    class ViewHolder {
        public TextView txt_time;
        public TextView txt_duration;
        public TextView txt_lan_code;
        public TextView order_status;
        public Button btn_pingjia;
        public TextView tv_pingjia;
        public String orderId;
    }

}
