/*
 * Shows the open orders passed in as JSON through the launching Intent, lets the user filter them
 * by language, and lets the user grab one. onCreate parses the JSON on a worker thread into orders
 * and a map from language id to LanguageItem, then signals myHandler so initViews builds the list
 * on the main thread. Tapping a row asks for confirmation; getOrder then posts the grab request
 * and, on success, stores the offering user and the order locally, sends a CMD message to the
 * offering user and opens ChatActivity. btnmainright opens a top dialog of language buttons, and
 * each toggle rebuilds the adapter's list through replaceList.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.Constant.Config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.dao.UserManager;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.ImageUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.SimpleDateUtil;
import com.cydanex.translator.utils.Utility;
import com.cydanex.translator.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntimeOrdersActivity extends BaseActivity {

    private ListView listview;
    private GridView userGridView;
    /**
     * Full, unfiltered order list. It is assigned on the worker thread before message 0 is sent,
     * and is later read by initViews and by replaceList as the source for filtering.
     */
    ArrayList<OrderItem> orders;
    LayoutInflater mInflater;
    private MyAdapter mAdapter;
    private String orderListStr = null;
    /**
     * Keyed by the orders' languageId, with one entry per distinct id. Its size is what
     * btnmainright checks to decide whether there is anything to filter.
     */
    HashMap<Integer,LanguageItem> orderLanguages = new HashMap<Integer,LanguageItem>();
    private AlertDialog mDialog = null;
    Window win;
    CheckBoxAdapter userAdapter;
    ArrayList<LanguageItem> userLanguageList = new ArrayList<LanguageItem>();//常用语言列表
    /**
     * Languages the user has currently toggled on. CheckBoxAdapter writes to it and
     * MyAdapter.replaceList reads it. An empty list means no filter.
     */
    ArrayList<LanguageItem> selectLanList = new ArrayList<LanguageItem>();

    /**
     * Overwritten from the "orderType" extra in onCreate. "0" shows the translate heading, and any
     * other value shows the appointment heading.
     */
    String orderType = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intime_orders);
        actList.add(this);
        orderType = getIntent().getStringExtra("orderType");
        if (orderType.equals("0")) {
            ((TextView)findViewById(R.id.intime_order_desc)).setText(getResources().getText(R.string.translate));
        } else {
            ((TextView)findViewById(R.id.intime_order_desc)).setText(getResources().getText(R.string.translate_appoint));
        }
        orderListStr = getIntent().getStringExtra("orderListStr");
        // Parsing and the database lookup for each new language run off the main thread. No view
        // is touched here; the UI is only built once myHandler receives its message.
        new Thread(new Runnable() {
                       @Override
                       public void run() {
                           parseOrderList(orderListStr);
                       }
                   }).start();
    }


    /**
     * Expects an object whose "data" member is an array. Each element becomes one OrderItem, and
     * only the keys present are copied, so absent keys leave the OrderItem's defaults. Any
     * exception is printed and message 0 is never sent, so the list is never built.
     */
    private void parseOrderList(String orderListJson) {

        try {
            JSONObject o = new JSONObject(orderListJson);
            JSONArray array = (JSONArray) o.get("data");
            orders = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    OrderItem orderItem = new OrderItem();
                    JSONObject order = array.getJSONObject(i);
                    // String.valueOf takes either a number or a string, so a numeric orderId of 42
                    // is stored as "42".
                    if (order.has("orderId"))
                        orderItem.setOrderId(String.valueOf(order.get("orderId")));

                    if (order.has("orderNo")) {
                        orderItem.setOrderNo(String.valueOf(order.get("orderNo")));
                    }

                    if (order.has("status")) {
                        orderItem.setStatus(String.valueOf(order.get("status")));
                    }

                    if (order.has("price")) {
                        // org.json's getDouble also coerces numeric strings, so "12.5" and 12.5
                        // both yield 12.5.
                        orderItem.setPrice(order.getDouble("price"));
                    }

                    if (order.has("orderType")) {
                        orderItem.setOrderType(order.getString("orderType"));
                    }

                    if (order.has("payType")) {
                        orderItem.setPayType(order.getString("payType"));
                    }

                    if (order.has("languageId")) {
                        // This id is the key used by orderLanguages and by the language filter in
                        // replaceList.
                        orderItem.setLan_code(order.getInt("languageId"));
                    }
                    if (order.has("duration")) {
                        orderItem.setDuration(order.getString("duration"));
                    }
                    if (order.has("startTime")) {
                        orderItem.setStartTime(order.getString("startTime"));
                    }

                    if (order.has("nickName")) {
                        orderItem.setOffer_name(order.getString("nickName"));
                    }

                    if (order.has("profileImageUrl")) {
                        orderItem.setThumbnail_url(order.getString("profileImageUrl"));
                    }
                    orders.add(orderItem);
                    // Only the first order of each language triggers a database lookup. For
                    // example, orders with ids 1, 1, 2 cause two lookups.
                    if (!orderLanguages.containsKey(orderItem.getLan_code())) {
                        LanguageItem item = LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguageById(orderItem.getLan_code());
                        orderLanguages.put(orderItem.getLan_code(),item);
                    }
                }
                // Sent once, after the whole array is parsed, so initViews never sees a partly
                // filled list.
                myHandler.sendEmptyMessage(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A Handler built with no looper argument binds to the thread that creates it. This field is
     * initialised with the activity on the main thread, so handleMessage runs initViews there
     * whatever the message's what value is.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            initViews();
            super.handleMessage(msg);
        }
    };

    /**
     * Receives a loaded bitmap and finds the target view in the list by a tag equal to imagePath.
     * If no visible view carries that tag, the lookup yields null, and the resulting exception is
     * caught and logged.
     */
    ImageUtil.ImageCallback imageCallback = new ImageUtil.ImageCallback() {

        @Override
        public void loadImage(Bitmap bitmap, String imagePath) {

            try {

                ImageView img = (ImageView) listview.findViewWithTag(imagePath);
                img.setImageBitmap(bitmap);
            } catch (NullPointerException e) {
                Log.e("error", "ImageView = null");
            }

        }

    };
    /**
     * mInflater must be set before any adapter builds rows, because both MyAdapter and
     * CheckBoxAdapter inflate through it. The new adapter gets its own copy of the orders via
     * addAll.
     */
    private void initViews() {
        mInflater = getLayoutInflater();
        mAdapter = new MyAdapter();
        if (orders.size() == 0) {
            ((TextView)findViewById(R.id.no_order_current)).setVisibility(View.VISIBLE);
        } else {
            ((TextView)findViewById(R.id.no_order_current)).setVisibility(View.GONE);
        }
        mAdapter.appendToList(orders);
        listview = (ListView) findViewById(R.id.list_view);
        listview.setAdapter(mAdapter);

        // The position refers to the adapter's current list, which may already be filtered by
        // language.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IntimeOrdersActivity.this);
                builder.setMessage(getResources().getText(R.string.order_gab_ask));
                builder.setTitle("抢单提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation dialog closes right after the request starts; getOrder
                        // shows its own progress dialog while waiting.
                        getOrder(position);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });

    }

    /**
     * Caches a row's child views so a recycled row can be rebound without calling findViewById
     * again.
     */
    class ViewHolder {
        public RoundedImageView img_thu;
        public TextView txt_short_content;
        public TextView txt_time;
        public TextView txt_lan_code;
        public TextView txt_duration;
        public TextView txt_price;
        public String orderId;
    }

    /**
     * mList is what the ListView displays. appendToList adds to it, and replaceList swaps it for a
     * language-filtered subset of orders.
     */
    class MyAdapter extends BaseAdapter {
        List<OrderItem> mList = new ArrayList<>();

        public MyAdapter() {

        }

        public void appendToList(List<OrderItem> list) {
            if (list != null) {
                mList.addAll(list);
                notifyDataSetChanged();
            }
        }

        /**
         * Groups results by the order of the selection. For each selected language, in turn, it
         * appends every matching order. For example, with selection [B, A] and orders [a1(A),
         * b1(B), a2(A)], the result is [b1, a1, a2]. An empty selection restores a fresh copy of
         * all orders.
         */
        public void replaceList(List<LanguageItem> list) {
            if (list != null) {
                List<OrderItem> mListTemp = new ArrayList<OrderItem>();

                for(LanguageItem i: list) {
                    int lanId = i.getId();
                    for(int j = 0; j < orders.size(); j++) {
                        if (orders.get(j).getLan_code() == lanId) {
                            mListTemp.add(orders.get(j));
                        }
                    }
                }
                mList = list.isEmpty() ? new ArrayList<OrderItem>(orders) : mListTemp;//未选语言时显示全部订单
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, which is also what getOrder receives.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderItem item = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.order_item_layout, null);
                // 获取控件对象
                holder.img_thu = (RoundedImageView) convertView.findViewById(R.id.img_thu);
                holder.txt_short_content = (TextView) convertView.findViewById(R.id.txt_short_content);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_duration = (TextView) convertView.findViewById(R.id.txt_duration);
                holder.txt_lan_code = (TextView) convertView.findViewById(R.id.txt_lan_code);
                holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
                // 设置控件集到convertView
                convertView.setTag(holder);
            } else {
                // 获取holder
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txt_short_content.setText(TextUtils.isEmpty(item.getOffer_name())?"匿名用户":item.getOffer_name());
            // A missing startTime, or the literal "null" that getString returns for a JSON null,
            // shows "now". Otherwise the value is parsed as a long and formatted with
            // M_D_E_TIME_FORMAT.
            if (TextUtils.isEmpty(item.getStartTime()) || "null".equals(item.getStartTime())) {
                holder.txt_time.setText("现在");
            } else {
                holder.txt_time.setText(SimpleDateUtil.convert2String(Long.parseLong(item.getStartTime()), SimpleDateUtil.M_D_E_TIME_FORMAT));
            }
            holder.txt_duration.setText(item.getDuration()+"分钟");
            // The language name is read from the database on every bind, not taken from
            // orderLanguages.
            holder.txt_lan_code.setText(LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguageById(item.getLan_code()).getName());
            holder.txt_price.setText("" + item.getPrice());
            holder.orderId = item.getOrderId();
            String img_url = item.getThumbnail_url();
            // A non-empty URL is loaded through ImageUtil, which reports back via imageCallback.
            // An empty or null URL shows the empty_photo drawable instead.
            if (img_url != null && !img_url.equals("")) {
                holder.img_thu.setVisibility(View.VISIBLE);
                ImageUtil.setThumbnailView(img_url, holder.img_thu, IntimeOrdersActivity.this, imageCallback,false);
            } else {
                holder.img_thu.setImageResource(R.drawable.empty_photo);
            }

            return convertView;
        }
    }


    /**
     * Grabs the chosen order on the server. The progress dialog is cancelable, and every path
     * through the listener dismisses it.
     */
    private void getOrder(final int position) {
        // the list may be filtered by language, so take the order the adapter shows
        final OrderItem orderItem = (OrderItem) mAdapter.getItem(position);

        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.order_gabing), true, true);
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
        HashMap<String, String> params = new HashMap<String, String>();

        String ticket = PersonalPreference.getInstance(this).getTicket();

        params.put("ticket", ticket);
        // The key is the MD5 of the stored ticket followed by a constant suffix, so it changes
        // whenever the ticket does.
        String key = Utility.MD5(ticket + "KEY_SALT_PLACEHOLDER");
        params.put("key", key);
        params.put("orderId", orderItem.getOrderId());
        params.put("apiVer", BasicConfig.API_VER);

        httpRequest.postHttpRequest(BasicConfig.GET_ORDER, params, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(final String url, final String json) {

                // An empty reply only closes the dialog; the user sees no message.
                if (TextUtils.isEmpty(json)) {
                    progressDialog.dismiss();
                    return ;
                }

                try {
                    JSONObject result = new JSONObject(json);
                    // A code of -1 means the grab failed, and the server's message is toasted. Any
                    // other code is handled as success.
                    if (result.getInt("code") == -1) {
                        // 抢单失败
                        progressDialog.dismiss();
                        Toast.makeText(IntimeOrdersActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // From here on, a missing field in data throws. Control then goes to the catch
                    // and the finally, and any steps already done before the throw stay done.
                    JSONObject data = result.getJSONObject("data");
                    // Jump to chat activity and insert an order into DB
                    User user = new User();
                    user.setNick(orderItem.getOffer_name());
                    user.setUsername(data.getString("offerUserPhone"));
                    user.setAvatar(orderItem.getThumbnail_url());
                    UserUtils.saveUserInfo(user);


                    MyUser offerUser = new MyUser();
                    offerUser.setPhone( data.getString("offerUserPhone"));
                    offerUser.setNickName(orderItem.getOffer_name());
                    offerUser.setHeadUrl(orderItem.getThumbnail_url());
                    offerUser.setUserId(data.getString("offerUserId"));
                    // An existing local user is matched by nickname. It is then updated, or a new
                    // one is saved, carrying the phone and user id from the server reply.
                    MyUser storedUser = UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).getUserByNickName(orderItem.getOffer_name());
                    if (storedUser != null) {
                        UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateUser(offerUser);
                    } else {
                        UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).saveUser(offerUser);
                    }

                    OrderItem myOrderItem = new OrderItem();
                    myOrderItem.setOrderNo(data.getString("orderNo"));
                    myOrderItem.setOrderId(data.getString("orderId"));
                    myOrderItem.setOffer_name(orderItem.getOffer_name());
                    // The grabbed order is stored as unpaid with status "0". All of its fields
                    // come from the server reply, except the offerer's name, which comes from the
                    // list row.
                    myOrderItem.setOrderState(Config.ORDER_STATE_UNPAY_);
                    myOrderItem.setOfferUserPhone(data.getString("offerUserPhone"));
                    myOrderItem.setReceiveUserPhone(PersonalPreference.getInstance(IntimeOrdersActivity.this).getUserPhone());
                    myOrderItem.setStartTime(data.getString("startTime"));
                    myOrderItem.setDuration("" + data.getInt("duration"));
                    myOrderItem.setPrice(data.getDouble("price"));
                    myOrderItem.setStatus("0"); // 新插入的数据

                    OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrder(myOrderItem);


                    // The payload describes the grabbing user: phone, picture, id and nickname. It
                    // travels as the "what" attribute of the CMD message, with orderNo also set as
                    // its own attribute.
                    JSONObject customerMsg = new JSONObject();
                    customerMsg.put("orderNo", data.getString("orderNo"));
                    customerMsg.put("orderId", data.getString("orderId"));
                    customerMsg.put("phone", PersonalPreference.getInstance(IntimeOrdersActivity.this).getUserPhone());
                    customerMsg.put("startTime", data.getString("startTime"));
                    customerMsg.put("duration", ""+data.getInt("duration"));
                    customerMsg.put("price", data.getDouble("price"));
                    customerMsg.put("receiveImgUrl", PersonalPreference.getInstance(IntimeOrdersActivity.this).getProfileImageUrl());
                    customerMsg.put("receiveUserId", PersonalPreference.getInstance(IntimeOrdersActivity.this).getUserId());
                    customerMsg.put("nickName", PersonalPreference.getInstance(IntimeOrdersActivity.this).getNickName());
                    sendCustomerMsg(data.getString("offerUserPhone"), Config.EMACTION_NEW_ORDER, data.getString("orderNo"), customerMsg.toString());

                    Intent mIntent = new Intent();
                    mIntent.putExtra("userId", data.getString("offerUserPhone"));
                    mIntent.putExtra("orderNo", data.getString("orderNo"));
                    mIntent.setClass(IntimeOrdersActivity.this, ChatActivity.class);
                    // finish() removes this list, so pressing back from the chat does not return
                    // here.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path after a non-empty reply, including success and the -1
                    // early return.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onRequestError(String url, KCError error) {
                // A network error only closes the dialog, with no retry and no message.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Sends a CMD message to chatTo with the action as its body. "userId" is always the sender's
     * own phone, while "what" and "orderNo" are attached only when non-empty. The send result is
     * only logged.
     */
    private void sendCustomerMsg(String chatTo, String action, String extra, String what) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        cmdMsg.setReceipt(chatTo);
        cmdMsg.setAttribute("userId", PersonalPreference.getInstance(this).getUserPhone());
        if (!TextUtils.isEmpty(what)) {
            cmdMsg.setAttribute("what", what);
        }
        if (!TextUtils.isEmpty(extra)) {
            cmdMsg.setAttribute("orderNo", extra);
        }
        cmdMsg.addBody(cmdBody);
        //发送消息，结果会回调给callback
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("sendCustomerMsg", "onSuccess");
            }
            @Override
            public void onError(int i, String s) {
                Log.d("sendCustomerMsg", "onError");
            }
            @Override
            public void onProgress(int i, String s) {
                Log.d("sendCustomerMsg", "onProgress");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog is rebuilt on every click, but userLanguageList and selectLanList persist, so
     * earlier selections stay highlighted.
     */
    public void btnmainright(View v) {
        if (orderLanguages.size() == 0) {
            Toast.makeText(this,"无可选订单",Toast.LENGTH_SHORT).show();
            return;
        }
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // it is shown and would otherwise replace this one.
        win = mDialog.getWindow();
        win.setContentView(R.layout.main_top_right_dialog);

        userGridView = (GridView) win.findViewById(R.id.userGridView);
        Iterator<Integer> iter = orderLanguages.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            LanguageItem val = orderLanguages.get(key);
            // The map's values are the same objects on every click, so this check keeps a language
            // from being listed twice on later clicks.
            if (!userLanguageList.contains(val)) {
                userLanguageList.add(val);
            }
        }

        userAdapter = new CheckBoxAdapter(this,userLanguageList);// 初始化Adapter
        userGridView.setAdapter(userAdapter);

        // 以下代码改变了对话框的位置
        win.getDecorView().setPadding(0, 0, 0, 0);
        // Together with the zero padding and the width and height below, this pins the dialog
        // full-width to the top of the screen.
        win.setGravity(Gravity.TOP);
        //得到对话框的布局参数
        WindowManager.LayoutParams lp = win.getAttributes();
        //设置对话框的宽度为充满全屏
        //设置对话框的高度适应内容
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        win.setAttributes(lp);

    }

    // 布局对象，Java对象，Tag
    class LanViewHolder {
        public Button button;
    }
    // 语言的Adapter
    private class CheckBoxAdapter extends BaseAdapter {

        /**
         * Holds the caller's list object itself, here userLanguageList, so both names refer to the
         * same items.
         */
        ArrayList<LanguageItem> mList = null;

        private Context mContext;

        public CheckBoxAdapter(Context context,ArrayList<LanguageItem> list) {
            mContext = context;
            mList = list;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0; nothing in this file reads it.
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final LanguageItem item = mList.get(position);
            LanViewHolder holder;
            if (convertView == null) {
                holder = new LanViewHolder();
                convertView = mInflater.inflate(R.layout.prefer_lanuage_item,null);
                holder.button = (Button) convertView.findViewById(R.id.ib_language);
                convertView.setTag(holder);

            } else {
                holder = (LanViewHolder) convertView.getTag();
            }
            // 判断当前Button是否被选中
            if (selectLanList.contains(item)) {
                // The highlight is recomputed from selectLanList on each bind, so a recycled
                // button never keeps another language's state.
                holder.button.setBackgroundResource(R.drawable.lang_selected_bg);
            } else {
                holder.button.setBackgroundResource(R.drawable.lang_select_bg);
            }
            holder.button.setText(item.getName());
            // A final copy is needed so the click listener can restyle this row's button.
            final LanViewHolder clickHolder = holder;
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectLanList.contains(item)) {
                        clickHolder.button.setBackgroundResource(R.drawable.lang_select_bg);
                        selectLanList.remove(item);
                    } else {
                        clickHolder.button.setBackgroundResource(R.drawable.lang_selected_bg);
                        selectLanList.add(item);
                    }
                    // Each toggle refilters the order list immediately; deselecting the last
                    // language shows all orders again.
                    mAdapter.replaceList(selectLanList);
                }
            });


            return convertView;
        }

    }
}
