/*
 * Fetches server data for orders, wallet balance and languages, then stores the parsed results in
 * local SQLite managers and in PersonalPreference. The order and balance requests send the stored
 * ticket, a key derived from it, and the API version. The language request sends no parameters.
 * ShadowHttpRequest delivers each response to a listener, which parses it, dismisses an optional
 * progress dialog, and may open the next screen. parseOrderList also replaces the static
 * MyOrdersActivity.orders list with what the database holds after saving.
 */
package com.cydanex.translator.utils;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.activity.ChargeActivity;
import com.cydanex.translator.activity.IntimeOrdersActivity;
import com.cydanex.translator.activity.MyOrdersActivity;
import com.cydanex.translator.activity.MyWalletActivity;
import com.cydanex.translator.bean.LanguageItem;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.LanguageManage;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析网络返回数据
 */ 
public class ParseUtil {
	
	/**
	 * Builds one OrderItem per element of the "data" array and copies only the keys that are
	 * present, so absent fields keep OrderItem's defaults. Any parse error jumps to the catch and
	 * returns the items built so far. That skips the save step, which runs only after the whole
	 * loop, so an empty array still reaches it.
	 */
	public static ArrayList<OrderItem> parseOrderList(final String response){
		ArrayList<OrderItem> orders = new ArrayList<OrderItem>();
		try {
			JSONObject jsonResponse = new JSONObject(response);
			JSONArray jsonDatas = (JSONArray)jsonResponse.get("data");
			if(jsonDatas != null){
				for(int i = 0; i < jsonDatas.length(); i ++){
					OrderItem order = new OrderItem();
					JSONObject jsonData = jsonDatas.getJSONObject(i);
					if(jsonData.has("orderId")){
						// String.valueOf accepts a numeric or a text id alike, for example 42
						// becomes "42".
						order.setOrderId(String.valueOf(jsonData.get("orderId")));						
					}
					if(jsonData.has("status")){
						order.setStatus(String.valueOf(jsonData.get("status")));
					}
					if(jsonData.has("orderState")){
						order.setOrderState(String.valueOf(jsonData.get("orderState")));
					}
					if(jsonData.has("price")){
						// org.json's getDouble also converts numeric strings such as "12.5", but
						// any other value throws and aborts the whole list.
						order.setPrice(jsonData.getDouble("price"));
					}
					if(jsonData.has("orderType")){
						order.setOrderType(jsonData.getString("orderType"));
					}
					if(jsonData.has("payType")){
						order.setPayType(jsonData.getString("payType"));
					}
					if(jsonData.has("languageId")){
						// A languageId that is not numeric makes getInt throw, which abandons
						// every remaining order.
						order.setLan_code(jsonData.getInt("languageId"));						
					}
					if(jsonData.has("duration")){
						order.setDuration(jsonData.getString("duration"));						
					}
					if(jsonData.has("createTime")){
						order.setCreateTime(jsonData.getString("createTime"));
					}
					if(jsonData.has("startTime")){
						order.setStartTime(jsonData.getString("startTime"));
					}
					if(jsonData.has("receiveNickName")){
						order.setTranslator_name(jsonData.getString("receiveNickName"));
					}
					if(jsonData.has("offerNickName")){
						order.setOffer_name(jsonData.getString("offerNickName"));
					}
					if(jsonData.has("receiveImgUrl")){
						order.setThumbnail_url(jsonData.getString("receiveImgUrl"));
					}
					if(jsonData.has("updateTime")){
						order.setUpdateTime(jsonData.getString("updateTime"));
					}
					if(jsonData.has("score")){
						order.setScore(jsonData.getString("score"));
					}
					if(jsonData.has("orderNo")){
						order.setOrderNo(jsonData.getString("orderNo"));
					}
					if(jsonData.has("offerUserId")){
						order.setOfferUserId(jsonData.getString("offerUserId"));
					}
					if(jsonData.has("receiveUserId")){
						order.setReceiveUserId(jsonData.getString("receiveUserId"));
					}
					if(jsonData.has("offerUserPhone")){
						order.setOfferUserPhone(jsonData.getString("offerUserPhone"));
					}
					if(jsonData.has("receiveUserPhone")){
						order.setReceiveUserPhone(jsonData.getString("receiveUserPhone"));
					}
					orders.add(order);
				}
				// Whether any rows exist locally decides the path: the first load goes through
				// saveOrderList, and later loads go through updateOrderList.
				ArrayList<OrderItem> local = OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).getOrderItems();
				if (local != null && local.size() > 0 ) {
					OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrderList(orders);
				} else {
					OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).saveOrderList(orders);
				}
				// This list is read back from the database instead of being assigned `orders`, so
				// the screen shows what OrderManager actually stored.
				MyOrdersActivity.orders =OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).getOrderItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}
	
	public static void updateMyOrders(final Context context){
		updateMyOrders(context, null, null);
	}
	
	/**
	 * With a null progressDialog, as from the one-argument overload, the callback only parses and
	 * stores the orders. Navigation happens only when a dialog is passed.
	 */
	public static void updateMyOrders(final Context context, final ProgressDialog progressDialog, final String userId){
		ShadowHttpRequest httpRequest = new ShadowHttpRequest(context);
		HashMap<String, String >params = new HashMap<String, String>();
		String ticket = PersonalPreference.getInstance(context).getTicket();
		params.put("ticket", ticket);
		// The key is the Utility.MD5 digest of the ticket followed by a fixed suffix, so it
		// changes whenever the ticket changes. getBalance builds it the same way.
		String key = Utility.MD5(ticket + "API_KEY_SALT");
		params.put("key", key);
		params.put("apiVer", BasicConfig.API_VER);
		params.put("role", PersonalPreference.getInstance(context).getRole());
		httpRequest.postHttpRequest(BasicConfig.CHECK_ORDER, params, new KCListener.Listener<String>() {
			@Override
			public void onDataReturned(String requestUrl, String response) {
				if(!TextUtils.isEmpty(response)){
					ParseUtil.parseOrderList(response);
				}
				if(progressDialog != null){
					progressDialog.dismiss();
					// From IntimeOrdersActivity the current screen is finished and ChatActivity is
					// opened for userId. Any other context opens MyOrdersActivity instead.
					if(context instanceof IntimeOrdersActivity){
						((Activity) context).finish();
						Intent mIntent = new Intent();
		      			  mIntent.putExtra("userId", userId);
		      			  mIntent.setClass(context,ChatActivity.class);
		      			  mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      			  context.startActivity(mIntent);
					} else {
						Intent intent = new Intent(context,MyOrdersActivity.class);
						context.startActivity(intent);
					}
				}
			}
			@Override
			public void onRequestError(String requestUrl, KCError error) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Fetches the wallet balance and stores it in a normalized form. When jump is true it then
	 * opens MyWalletActivity for role "1" and ChargeActivity for any other role. The dialog is
	 * dismissed after a response whether or not parsing succeeds, and also on a request error.
	 */
	public static void getBalance(final Context mContext, final ProgressDialog progressDialog,final boolean jump){
		ShadowHttpRequest httpRequest = new ShadowHttpRequest(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		String ticket = PersonalPreference.getInstance(mContext).getTicket();
		params.put("ticket", ticket);
		String key = Utility.MD5(ticket + "API_KEY_SALT");
		params.put("key", key);
		params.put("apiVer", BasicConfig.API_VER);
		httpRequest.postHttpRequest(BasicConfig.GET_BALANCE, params, new KCListener.Listener<String>() {
			@Override
			public void onDataReturned(String requestUrl, String response) {
				if(!TextUtils.isEmpty(response)){
					try {
						JSONObject object = new JSONObject(response);
						if(object.has("data")){
							String balance = object.getString("data");
							if(!TextUtils.isEmpty(balance)){
								// Passing the value through Float gives a uniform text form, for
								// example "12" becomes "12.0" and "12.50" becomes "12.5". A value
								// that is not numeric throws here, so nothing is stored and no
								// screen opens.
								balance = String.valueOf(Float.parseFloat(balance));
								PersonalPreference.getInstance(mContext).setBalance(balance);
								if(jump){
									  Intent intent = new Intent();
									  if("1".equals(PersonalPreference.getInstance(mContext).getRole())){
										  intent.setClass(mContext, MyWalletActivity.class);
									  } else {
										  intent.setClass(mContext, ChargeActivity.class);
									  }
									  mContext.startActivity(intent);	
								}
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onRequestError(String requestUrl, KCError error) {
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Loads the language list, derives an upper-case index letter for each name, and stores the
	 * list through LanguageManage, updating the table when rows already exist and inserting
	 * otherwise.
	 */
	public static void getLanguage(final Context context){
		ShadowHttpRequest httpRequest = new ShadowHttpRequest(context);
		httpRequest.getHttpRequest(BasicConfig.GET_LANGUAGE, new KCListener.Listener<String>() {
			@Override
			public void onDataReturned(String requestUrl, String response) {
				try {
					if(!TextUtils.isEmpty(response)){
						try {
							ArrayList<LanguageItem> userLanguageList = new ArrayList<LanguageItem>();
							JSONObject jObj = new JSONObject(response);
							JSONArray datas = jObj.getJSONArray("data");
							if(datas != null && datas.length() > 0){
								for(int i = 0; i < datas.length(); i ++){
									JSONObject jObject = datas.getJSONObject(i);
									LanguageItem item = new LanguageItem();
									if(jObject.has("id")){
										item.setId(jObject.getInt("id"));
									}
									if(jObject.has("name")){
										item.setName(jObject.getString("name"));
									}
									if(jObject.has("price")){
										item.setPrice(jObject.getDouble("price"));
									}
									// The item with id 1 supplies the price that is kept both in
									// Config.PRICE and in the EnPrice preference.
									if(item.getId() == 1){
										Config.PRICE = item.getPrice();
										PersonalPreference.getInstance(context).setEnPrice(String.valueOf(Config.PRICE));
									}
									// A missing or empty name makes charAt(0) throw. The whole
									// list is then abandoned and nothing is stored.
									item.setLetter(LanUtil.getFirstLetter(item.getName().charAt(0)).toUpperCase());
									userLanguageList.add(item);
								}
								ArrayList<LanguageItem> localLanguageList = LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).getUserLanguage();
								if(localLanguageList != null && localLanguageList.size() > 0){
									LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).updateUserLanguage(userLanguageList);
								} else {
									LanguageManage.getManage(DemoApplication.getInstance().getSQLHelper()).saveUserLanguage(userLanguageList);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Request errors are ignored, so the previously stored language table stays as it was.
			@Override
			public void onRequestError(String requestUrl, KCError error) {
				
			}
		}); 
	}
}
