/*
 * Application object that publishes itself through getInstance, registers an IM listener at
 * startup and creates the shared SQLHelper on first use. CMD messages become broadcasts to this
 * package that carry the action as "tag" plus the userId, orderNo and what attributes. logout ends
 * the IM session, clears the nickname and the stored orders, then reports success.
 */
package com.easemob.chatuidemo;

import android.app.Application;
import android.content.Intent;

import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.dao.OrderDao;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.db.SQLHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;

public class DemoApplication extends Application {

    private static DemoApplication instance;

    /** 当前用户的昵称 */
    public static String currentUserNick = "";

    private SQLHelper sqlHelper;

    /**
     * 收到的透传(CMD)消息转成广播 Config.CUSTORMER_ACTION，由 NewMessageBroadcastReceiver 处理。
     * static, so the IM manager (which outlives an application object) holds one listener only.
     */
    private static final EMMessageListener cmdListener = new EMMessageListener() {
        @Override
        public void onMessage(EMMessage message) {
            // Messages other than CMD are ignored, as are any that arrive before onCreate sets
            // instance.
            if (message.getType() != EMMessage.Type.CMD || instance == null) {
                return;
            }
            CmdMessageBody body = (CmdMessageBody) message.getBody();
            Intent intent = new Intent(Config.CUSTORMER_ACTION);
            intent.setPackage(instance.getPackageName());
            intent.putExtra("tag", body.action);
            // Missing attributes are put as empty strings, the default given to
            // getStringAttribute.
            intent.putExtra("userId", message.getStringAttribute("userId", ""));
            intent.putExtra("orderNo", message.getStringAttribute("orderNo", ""));
            intent.putExtra("what", message.getStringAttribute("what", ""));
            instance.sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EMChatManager.getInstance().addMessageListener(cmdListener);
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    /**
     * synchronized so that concurrent first calls share one SQLHelper.
     */
    public synchronized SQLHelper getSQLHelper() {
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(this);
        }
        return sqlHelper;
    }

    /**
     * 退出登录
     * @param unbindDeviceToken 是否解绑设备token(推送)
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        currentUserNick = "";
        //本地订单随账号清除
        new OrderDao(this).clearFeedTable();
        OrderManager.orderItems = null;
        if (callback != null) {
            // onSuccess runs on the caller's thread right after local cleanup; this method never
            // calls onError.
            callback.onSuccess();
        }
    }
}
