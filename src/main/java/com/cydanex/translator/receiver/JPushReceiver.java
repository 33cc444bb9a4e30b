/*
 * Turns JPush broadcasts into app actions. Every broadcast is logged with all of its extras. Only
 * custom messages go further: processCustomMessage parses the nested JSON in the extras and then
 * either posts a notification or opens OrderBuildActivity. The static
 * OrderBuildActivity.getSuccessedOrderNo is shared with NewMessageBroadcastReceiver, so both paths
 * drop a repeat of the last order number that opened that screen.
 */
package com.cydanex.translator.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.util.EasyUtils;
import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.utils.JPushUtil;
import com.cydanex.translator.utils.PersonalPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private NotificationManager manager;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The same bundle feeds the log line and every branch below.
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// Each branch matches one JPush action. An action with no branch falls through to the
		// final else and is only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// This is the only branch that does more than log. The original intent is passed on so
			// that processCustomMessage can retarget it and start it as an activity.
			processCustomMessage(context, bundle, intent);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// The flag is read straight from the intent and is false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * handle Our Message
	 *
	 * @param context
	 * @param bundle
	 * @param notifactionId
	 */
	private void handleOurMessage(Context context, Bundle bundle, int notifactionId) {
		if (EasyUtils.isAppRunningForeground(context)){
			//取消Notification
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(notifactionId);

			String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if(!JPushUtil.isEmpty(json)){
				try {
					JSONObject object = new JSONObject(json);
					JSONObject joExtra = object.getJSONObject("extras");
					String pushType = "";
					if(null != joExtra && joExtra.length() > 0){
						if(joExtra.has("pushType"))
							pushType = joExtra.getString("pushType");
						String phone = "";
						if(joExtra.has("phone"))
							phone = joExtra.getString("phone");
						String nickName = "";
						if(joExtra.has("nickName"))
							nickName = joExtra.getString("nickName");
						String price = "";
						if(joExtra.has("price"))
							price = joExtra.getString("price");
						String receiveUserId = "",languageId = "";
						if(joExtra.has("receiveUserId")) {
							receiveUserId = joExtra.getString("receiveUserId");
							PersonalPreference.getInstance(context).setReceiverId(receiveUserId);
						}
						if(joExtra.has("languageId"))
							languageId = joExtra.getString("languageId");
						String duration = "";
						if(joExtra.has("duration"))
							duration = joExtra.getString("duration");
						String startTime = "";
						if(joExtra.has("startTime"))
							startTime = joExtra.getString("startTime");
						String orderNo = "";
						if(joExtra.has("orderNo"))
							orderNo = joExtra.getString("orderNo");
						String orderId = "";
						if(joExtra.has("orderId"))
							orderId = joExtra.getString("orderId");
						String receiveImgUrl = "";
						if(joExtra.has("receiveImgUrl"))
							receiveImgUrl = joExtra.getString("receiveImgUrl");
						if("4".equals(pushType)){
							String operType = joExtra.getString("operType");
						}else if("5".equals(pushType)){
						}else{
							if("0".equals(PersonalPreference.getInstance(context).getRole())){

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id is read with getInt and the connection flag with getBoolean,
		// matching the types those extras hold. Every other key is read as a string. Each entry
		// starts on a new line, for example "\nkey:K, value:V".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// pushType 1 shows a notification while push is open, pushType 2 opens the order build screen once per order number
	private void processCustomMessage(Context context, Bundle bundle,Intent intent) {
		// The title and message are used only if a pushType 1 notification is shown.
		String push_title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String push_message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String push_content_type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		if (!JPushUtil.isEmpty(extras)) {
			try {
				// The extras string is JSON whose "extras" field is itself a JSON string, so it is
				// parsed twice, for example
				// {"extras":"{\"pushType\":\"2\",\"orderNo\":\"A1\",\"orderId\":7}"}. If the field
				// is missing, getString throws, the catch below logs it, and the message is
				// dropped.
				JSONObject extraJson = new JSONObject(extras);
				String innerExtras = extraJson.getString("extras");
				extraJson = new JSONObject(innerExtras);
				if (null != extraJson && extraJson.length() > 0) {
					// A missing pushType also throws here. Any value other than "1" or "2" is
					// ignored.
					String pushType = extraJson.getString("pushType");
					if ("1".equals(pushType) && PersonalPreference.getInstance(context).isPushOpen()) {
						JPushUtil.showNotify(context, MainActivity.class, push_title, push_message);
					}
					else if ("2".equals(pushType)){
						// The value is discarded, but getInt throws JSONException when orderId is
						// absent or not numeric. Such a message never reaches the screen launch.
						extraJson.getInt("orderId");
						String orderNo = extraJson.getString("orderNo");
						// If order A arrives twice in a row, the first copy stores A and opens the
						// screen, and the second copy returns here. Order B then passes and
						// replaces A.
						if(orderNo.equals(OrderBuildActivity.getSuccessedOrderNo)){
							return;
						}
						OrderBuildActivity.getSuccessedOrderNo = orderNo;
						// The whole inner JSON is handed to the screen as "what". The reused
						// intent keeps its ACTION_MESSAGE_RECEIVED action and its JPush extras.
						intent.putExtra("what",extraJson.toString());
						intent.setClass(context, OrderBuildActivity.class);
						// NEW_TASK is needed because the activity is started from a receiver
						// context rather than from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
