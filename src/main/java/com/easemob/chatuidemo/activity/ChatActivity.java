/*
 * Chat screen with one peer, named by the userId extra. It lists the conversation's text messages,
 * sends new ones, and shows one order-step button chosen from the user's role and the state of a
 * related order. The list and the button are rebuilt on resume and whenever the IM manager
 * delivers a message while the screen is in front. For role "0" the button opens the payment or
 * transfer screen; for role "1" it completes the order on the server. Each successful step updates
 * the local order where there is one and tells the peer with a CMD message, whose attributes
 * DemoApplication turns into a broadcast.
 */
package com.easemob.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.R;
import com.cydanex.translator.activity.OrderCompleteActivity;
import com.cydanex.translator.activity.OrderMakeSureActivity;
import com.cydanex.translator.activity.TransferActivity;
import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.dao.UserManager;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.SimpleDateUtil;
import com.cydanex.translator.utils.Utility;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天页：文字聊天和订单的下一步（支付、转账、完成）
 */
public class ChatActivity extends BaseActivity {
    /**
     * The pay and transfer screens must return these result codes along with their request codes
     * for onActivityResult to act.
     */
    public static final int REQUEST_CODE_PAY = 1;
    public static final int REQUEST_CODE_TRANSFER = 2;
    public static final int RESULT_CODE_PAYED = 100;
    public static final int RESULT_CODE_TRANSFER = 105;

    private Context mContext;
    private String toChatUsername;
    private String orderNo;
    private String role;
    private OrderItem orderItem;
    private ListView listView;
    private EditText mEditTextContent;
    private Button stepBtn;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Pairs with the removal in BaseActivity.onDestroy.
        actList.add(this);
        setContentView(R.layout.activity_chat);
        // The peer's IM user name, which is also used as a phone number when looking up users and
        // orders.
        toChatUsername = getIntent().getStringExtra("userId");
        orderNo = getIntent().getStringExtra("orderNo");
        role = PersonalPreference.getInstance(this).getRole();

        listView = (ListView) findViewById(R.id.list);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        stepBtn = (Button) findViewById(R.id.pay_btn);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        String nickName = getIntent().getStringExtra("nickName");
        // The title prefers the nickName extra, then the stored user's nickname, then the raw user
        // id.
        if (TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(toChatUsername)) {
            MyUser user = UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).getUserByPhone(toChatUsername);
            if (user != null) {
                nickName = user.getNickName();
            }
        }
        ((TextView) findViewById(R.id.name)).setText(TextUtils.isEmpty(nickName) ? toChatUsername : nickName);

        // showTag reads only launch extras, so its toast appears once per creation, not on each
        // resume.
        showTag();
        refreshMessages();
    }

    //显示透传消息带来的提示
    private void showTag() {
        String tag = getIntent().getStringExtra("tag");
        String msg = null;
        if (Config.EMACTION_PAYED.equals(tag)) {
            msg = "对方已支付订单";
        } else if (Config.EMACTION_CANCEL.equals(tag)) {
            msg = "对方已取消订单";
        } else if (Config.EMACTION_TRANSFER.equals(tag)) {
            String price = getIntent().getStringExtra("price");
            // A transfer tag with price "50" shows "对方已转账50元"; without a price the amount is left
            // out.
            msg = "对方已转账" + (TextUtils.isEmpty(price) ? "" : price + "元");
        }
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // This listener exists only while the screen is resumed, so it never touches these views
        // in the background; the refreshes here catch up on what arrived meanwhile.
        EMChatManager.getInstance().addMessageListener(messageListener);
        refreshMessages();
        refreshOrder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        EMChatManager.getInstance().removeMessageListener(messageListener);
    }

    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessage(EMMessage message) {
            // Posted to the UI thread because both refreshes change views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                    refreshOrder();
                }
            });
        }
    };

    //刷新消息列表（只显示文字消息）
    private void refreshMessages() {
        List<EMMessage> list = new ArrayList<EMMessage>();
        if (!TextUtils.isEmpty(toChatUsername)) {
            EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
            if (conversation != null && conversation.getAllMessages() != null) {
                for (EMMessage m : conversation.getAllMessages()) {
                    // CMD messages and any other non-text messages are left out.
                    if (m.getType() == EMMessage.Type.TXT) {
                        list.add(m);
                    }
                }
            }
        }
        adapter.setMessages(list);
        if (list.size() > 0) {
            // Scrolls to the newest message.
            listView.setSelection(list.size() - 1);
        }
    }

    //查找当前订单，设置下一步按钮
    private void refreshOrder() {
        // The order is looked up by the orderNo extra, then as an unpaid order for the peer, then
        // as a paid one; the first hit wins.
        OrderManager manager = OrderManager.getManage(DemoApplication.getInstance().getSQLHelper());
        orderItem = null;
        if (!TextUtils.isEmpty(orderNo)) {
            orderItem = manager.getOrderByOrderNo(orderNo);
        }
        if (orderItem == null) {
            orderItem = manager.getUnPayOrderByPhone(toChatUsername);
        }
        if (orderItem == null) {
            orderItem = manager.getPayedOrderByPhone(toChatUsername);
        }
        // No order, or status "-1", gives an empty state that matches no branch and hides the
        // button.
        String state = orderItem == null || "-1".equals(orderItem.getStatus()) ? "" : orderItem.getOrderState();
        // Role "0" gets 支付 on unpaid orders and 转账 on paid ones, and role "1" gets 完成 on paid
        // orders; every other combination hides the button.
        if ("0".equals(role) && Config.ORDER_STATE_UNPAY_.equals(state)) {
            stepBtn.setText("支付");
            stepBtn.setVisibility(View.VISIBLE);
        } else if ("0".equals(role) && Config.ORDER_STATE_PAYED_.equals(state)) {
            stepBtn.setText("转账");
            stepBtn.setVisibility(View.VISIBLE);
        } else if ("1".equals(role) && Config.ORDER_STATE_PAYED_.equals(state)) {
            stepBtn.setText("完成");
            stepBtn.setVisibility(View.VISIBLE);
        } else {
            stepBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 发送文字消息
     */
    public void send(View v) {
        String content = mEditTextContent.getText().toString();
        // Blank or whitespace-only input is not sent; other text is sent untrimmed.
        if (TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(toChatUsername)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(content));
        // setReceipt names the peer as the recipient.
        message.setReceipt(toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                Log.d("ChatActivity", "send onError " + error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The box is cleared and the list refreshed before the send completes. Success refreshes
        // again, and errors are only logged.
        mEditTextContent.setText("");
        refreshMessages();
    }

    /**
     * 订单下一步：支付 / 转账 / 完成
     */
    public void nextStep(View v) {
        // Re-reads the order so the action matches the current local state, not the last render.
        refreshOrder();
        // Button visibility tells whether this role and state have a step at all.
        if (orderItem == null || stepBtn.getVisibility() != View.VISIBLE) {
            return;
        }
        String state = orderItem.getOrderState();
        if ("0".equals(role) && Config.ORDER_STATE_UNPAY_.equals(state)) {
            // The payment screen gets the order number, the price, the formatted start time and
            // the duration.
            Intent intent = new Intent(this, OrderMakeSureActivity.class);
            intent.putExtra("orderNo", orderItem.getOrderNo());
            intent.putExtra("price", orderItem.getPrice());
            intent.putExtra("start_time", getStartTime(orderItem.getStartTime()));
            // The duration is shown in minutes, e.g. 30 becomes "30分钟".
            intent.putExtra("service_time", orderItem.getDuration() + "分钟");
            startActivityForResult(intent, REQUEST_CODE_PAY);
        } else if ("0".equals(role) && Config.ORDER_STATE_PAYED_.equals(state)) {
            // The transfer screen gets only the peer's phone; the amount comes back in the
            // result's price extra.
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("phone", toChatUsername);
            startActivityForResult(intent, REQUEST_CODE_TRANSFER);
        } else if ("1".equals(role) && Config.ORDER_STATE_PAYED_.equals(state)) {
            completeOrder();
        }
    }

    private String getStartTime(String startTime) {
        // An empty start time or the literal "null" shows "现在". Otherwise the text is read as
        // epoch milliseconds, and text that does not parse as a long is returned unchanged.
        if (TextUtils.isEmpty(startTime) || "null".equals(startTime)) {
            return "现在";
        }
        try {
            return SimpleDateUtil.convert2String(Long.parseLong(startTime), SimpleDateUtil.Y_M_D_D_H_M_FORMAT);
        } catch (Exception e) {
            return startTime;
        }
    }

    //译员完成订单
    private void completeOrder() {
        // Captured so the callback updates the order that was sent, even if refreshOrder replaces
        // orderItem meanwhile.
        final OrderItem item = orderItem;
        ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        String ticket = PersonalPreference.getInstance(mContext).getTicket();
        params.put("ticket", ticket);
        // The key is the MD5 hex of the ticket followed by a fixed string.
        String key = Utility.MD5(ticket + "<KEY_SALT>");
        params.put("key", key);
        params.put("apiVer", BasicConfig.API_VER);
        params.put("orderNo", item.getOrderNo());
        httpRequest.postHttpRequest(BasicConfig.ORDER_COMPLETE, params, new KCListener.Listener<String>() {
            @Override
            public void onDataReturned(String url, String s) {
                try {
                    JSONObject ret = new JSONObject(s);
                    // A non-zero code shows the server's message, or "操作失败" when it is absent, and
                    // stops.
                    if (ret.getInt("code") != 0) {
                        Toast.makeText(mContext, ret.optString("message", "操作失败"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Code 0 marks the order completed locally, tells the peer, and replaces this
                    // screen with the completion screen.
                    item.setOrderState(Config.ORDER_STATE_COMPLETED_);
                    OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrder(item);
                    sendCmdMsg(toChatUsername, Config.EMACTION_COMPLETE, item.getOrderNo(), null);
                    Intent intent = new Intent(mContext, OrderCompleteActivity.class);
                    intent.putExtra("orderNo", item.getOrderNo());
                    intent.putExtra("userId", toChatUsername);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    // Malformed JSON or a missing code ends here with only a log.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String url, KCError error) {
                Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After payment the order is saved as paid, the peer is told, and refreshOrder switches
        // role "0"'s button to 转账. With no orderItem, nothing happens.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_CODE_PAYED && orderItem != null) {
            //支付成功，通知译员
            orderItem.setOrderState(Config.ORDER_STATE_PAYED_);
            OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrder(orderItem);
            sendCmdMsg(toChatUsername, Config.EMACTION_PAYED, orderItem.getOrderNo(), null);
            refreshOrder();
        } else if (requestCode == REQUEST_CODE_TRANSFER && resultCode == RESULT_CODE_TRANSFER && data != null) {
            //转账成功，通知译员
            String price = data.getStringExtra("price");
            // The transferred amount travels as the what attribute; the orderNo is left off when
            // there is no current order, and an empty price sends nothing.
            if (!TextUtils.isEmpty(price)) {
                sendCmdMsg(toChatUsername, Config.EMACTION_TRANSFER, orderItem == null ? null : orderItem.getOrderNo(), price);
            }
        }
    }

    //发送透传消息
    private void sendCmdMsg(String chatTo, String action, String extra, String what) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        CmdMessageBody cmdBody = new CmdMessageBody(action);
        cmdMsg.setReceipt(chatTo);
        // The sender's own phone goes in userId, which DemoApplication forwards as the broadcast's
        // userId extra.
        cmdMsg.setAttribute("userId", PersonalPreference.getInstance(this).getUserPhone());
        // An empty what or orderNo is left off, and DemoApplication then puts empty strings in
        // their place.
        if (!TextUtils.isEmpty(what)) {
            cmdMsg.setAttribute("what", what);
        }
        if (!TextUtils.isEmpty(extra)) {
            cmdMsg.setAttribute("orderNo", extra);
        }
        cmdMsg.addBody(cmdBody);
        // The send outcome is only logged.
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("sendCmdMsg", "onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("sendCmdMsg", "onError");
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    //消息列表
    private class MessageAdapter extends BaseAdapter {
        /**
         * setMessages replaces the whole list; the adapter keeps no copy of its own.
         */
        private List<EMMessage> messages = new ArrayList<EMMessage>();

        public void setMessages(List<EMMessage> list) {
            messages = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, sent and received, so recycled views keep the matching layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isReceived(messages.get(position)) ? 1 : 0;
        }

        private boolean isReceived(EMMessage message) {
            // Only messages from the peer count as received; all others use the sent layout.
            return toChatUsername != null && toChatUsername.equals(message.getFrom());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            if (convertView == null) {
                // A view is inflated only when there is no recycled one; the two view types ensure
                // a recycled view already has the right layout.
                convertView = getLayoutInflater().inflate(isReceived(message)
                        ? R.layout.row_received_message : R.layout.row_sent_message, null);
            }
            TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            // The cast holds because refreshMessages keeps only TXT messages.
            content.setText(((TextMessageBody) message.getBody()).getMessage());
            return convertView;
        }
    }
}
