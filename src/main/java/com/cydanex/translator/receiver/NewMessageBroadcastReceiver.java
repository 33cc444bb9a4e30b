/*
 * Acts on two broadcasts: the app's Config.CUSTORMER_ACTION and the system date change. For the
 * custom action, the "tag" extra decides what opens. A paid order is marked in the local order
 * table before the chat opens. A completed order opens OrderCompleteActivity. Cancel and transfer
 * open the chat with their tag. A new order opens OrderBuildActivity, at most once per order
 * number, through the static shared with JPushReceiver. A date change resets the daily cancel
 * count and clears the stored location.
 */
package com.cydanex.translator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.activity.OrderBuildActivity;
import com.cydanex.translator.activity.OrderCompleteActivity;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.utils.PersonalPreference;

public class NewMessageBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Config.CUSTORMER_ACTION.equals(intent.getAction())) {
            String tag = intent.getStringExtra("tag");
            String userId = intent.getStringExtra("userId");
            String orderNo = intent.getStringExtra("orderNo");
            // "what" carries the price for a transfer and the order payload for a new order.
            String price = intent.getStringExtra("what");
            Intent mIntent = null;
            // An absent or empty tag, or one matching no constant, does nothing.
            if (!TextUtils.isEmpty(tag)) {
                //支付成功
                if (Config.EMACTION_PAYED.equals(tag)) {
                    final OrderManager orderManager = OrderManager.getManage(DemoApplication.getInstance().getSQLHelper());
                    // The local row is updated only if it exists. The chat screen opens either
                    // way.
                    OrderItem currentItem = orderManager.getOrderByOrderNo(orderNo);
                    if (currentItem != null) {
                        currentItem.setOrderState(Config.ORDER_STATE_PAYED_);
                        OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrder(currentItem);
                    }
                    mIntent = new Intent();
                    mIntent.putExtra("userId", userId);
                    mIntent.putExtra("orderNo", orderNo);
                    mIntent.putExtra("tag", Config.EMACTION_PAYED);
                    mIntent.setClass(context, ChatActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
                //订单完成
                else if (Config.EMACTION_COMPLETE.equals(tag))
                {
                    Intent mintent = new Intent(context, OrderCompleteActivity.class);
                    mintent.putExtra("orderNo",orderNo);
                    mintent.putExtra("userId",userId);
                    // With CLEAR_TOP, if OrderCompleteActivity is already in the task, the
                    // activities above it are closed instead of stacking a second copy.
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(mintent);

                }else if (Config.EMACTION_CANCEL.equals(tag)) {
                    mIntent = new Intent();
                    mIntent.putExtra("userId", userId);
                    mIntent.putExtra("tag", Config.EMACTION_CANCEL);
                    mIntent.setClass(context, ChatActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
                //订单转账成功
                else if (Config.EMACTION_TRANSFER.equals(tag))
                {
                    mIntent = new Intent();
                    mIntent.putExtra("userId", userId);
                    mIntent.putExtra("tag", Config.EMACTION_TRANSFER);
                    mIntent.putExtra("price",price);
                    mIntent.setClass(context, ChatActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
                //新的订单任务
                else if(Config.EMACTION_NEW_ORDER.equals(tag)){
                    // This is the same duplicate check as JPushReceiver. The static is set before
                    // launching, so a repeat broadcast returns here.
                    if (orderNo.equals(OrderBuildActivity.getSuccessedOrderNo)) {
                        return;
                    }
                    OrderBuildActivity.getSuccessedOrderNo = orderNo;

                    mIntent = new Intent();
                    // This gives OrderBuildActivity the same action and "what" extra that
                    // JPushReceiver's launch intent carries.
                    mIntent.setAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
                    mIntent.setClass(context, OrderBuildActivity.class);
                    mIntent.putExtra("what",price);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }

            }
        } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            // ACTION_DATE_CHANGED is sent when the device date rolls over, so the cancel count and
            // the location last one day.
            PersonalPreference.getInstance(context).resetCancelOrderTimes();
            PersonalPreference.getInstance(context).setLocation("");
        }
    }
}
