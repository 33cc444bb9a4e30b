/*
 * Builds and submits a translation order from one screen. The user picks a language, a duration
 * and, for scheduled orders, a day and time; the price is shown as the round bar's progress and
 * compared with the stored balance to show or hide the recharge area. Submitting posts the order;
 * for an immediate order, the Handler then runs a one-second timer that updates a waiting dialog
 * until a push message reaches onNewIntent, which stores the counterpart user and the unpaid order
 * locally and opens the chat. Pressing back while waiting offers cancellation, which posts a
 * cancel request and finishes. progressDialog, timer, task, seconds, currentOrderNo, service_time
 * and lanId are shared across these paths.
 */
package com.cydanex.translator.activity;

import com.cydanex.translator.Constant.BasicConfig;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.cydanex.translator.Constant.Config;
import com.cydanex.translator.R;
import com.cydanex.translator.bean.MyUser;
import com.cydanex.translator.bean.OrderItem;
import com.cydanex.translator.dao.OrderManager;
import com.cydanex.translator.dao.UserManager;
import com.cydanex.translator.framework.net.KCError;
import com.cydanex.translator.framework.net.KCListener;
import com.cydanex.translator.framework.net.ShadowHttpRequest;
import com.cydanex.translator.utils.CommonUtil;
import com.cydanex.translator.utils.JPushUtil;
import com.cydanex.translator.utils.PersonalPreference;
import com.cydanex.translator.utils.SimpleDateUtil;
import com.cydanex.translator.utils.Utility;
import com.cydanex.translator.widget.RoundProgressBar;
import com.cydanex.translator.widget.wheelview.ArrayWheelAdapter;
import com.cydanex.translator.widget.wheelview.NumericWheelAdapter;
import com.cydanex.translator.widget.wheelview.OnWheelScrollListener;
import com.cydanex.translator.widget.wheelview.WheelView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBuildActivity extends BaseActivity {
	private TextView lan_value;
	private TextView service_time_value,start_time_value;
	public static final int SELECT_LAN = 8;
	LinearLayout serviceTimeLayout,serviceDateLayout;
	private WheelView hour,min,durationWheel,day;
	private RelativeLayout charge_layout;
    private RoundProgressBar mRoundProgressBar1;
    private LayoutInflater inflater = null;
    /**
     * Holds the most recently created instance, set in onCreate, so getInstance returns whichever
     * screen was built last.
     */
    static OrderBuildActivity activity;
    /**
     * Minutes of service; the default of 10 matches durationMinutes[1], the item the duration
     * wheel starts on, and the price is service_time*Config.PRICE.
     */
    int service_time = 10;
    /**
     * True for an immediate order; false enables the date picker, sends a parsed startTime and
     * sends orderType "1".
     */
    boolean intimeOrder = true;
    public static String getSuccessedOrderNo = "";
    /**
     * Filled from the submit response; cancelOrder cannot send a cancel request without it.
     */
    private String currentOrderNo;
	public static OrderBuildActivity getInstance() {
		return activity;
	}
    /**
     * Seven days in milliseconds: 7*24*60*60*1000 = 604800000, which fits in an int before it is
     * widened to long.
     */
    long internal_day = 7*24*60*60*1000;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actList.add(this);
		setContentView(R.layout.intime_trans);
		activity = this;
        // Must be set before initViews, because getTimePick and getDatePick inflate their layouts
        // with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A missing "intime" extra means an immediate order.
		intimeOrder = getIntent().getBooleanExtra("intime",true);
		initViews();
		onNewIntent(getIntent());//推送或新订单消息启动本页时，与已打开时同样处理
		
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
       Bundle bundle = intent.getExtras();
        
        // Only JPush custom-message intents are handled; any other action, such as a plain launch,
        // leaves the screen unchanged.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	// The "what" extra carries a JSON string that describes the order taken by the other
        	// side.
        	String extras = bundle.getString("what");
            if(!JPushUtil.isEmpty(extras)){
                try {
                    JSONObject extraJson=new JSONObject(extras);
                    if(extraJson!=null&&extraJson.length()>0){
                    	// Every field starts as an empty string, so a key missing from the message
                    	// leaves "" instead of making getString throw.
                    	String phone= "",nickName="",price="",receiveImgUrl="",receiveUserId="",lan = "",duration="",startTime="",orderNo ="",orderId="";
                    	if (extraJson.has("phone")) {
                    		phone = extraJson.getString("phone");
						}
                    	if (extraJson.has("nickName")) {
                    		nickName = extraJson.getString("nickName");
						}
                    	if (extraJson.has("price")) {
                    		price = extraJson.getString("price");
						}

                    	if (extraJson.has("receiveUserId")) {
                    		receiveUserId = extraJson.getString("receiveUserId");
                    		// The receiving user's id is also persisted as the receiver id in
                    		// preferences.
                    		PersonalPreference.getInstance(this).setReceiverId(receiveUserId);
						}
                    	if (extraJson.has("languageId")) {
                    		lan = extraJson.getString("languageId");
						}
                    	if (extraJson.has("duration")) {
                    		duration = extraJson.getString("duration");
						}
                    	if (extraJson.has("startTime")) {
                    		startTime = extraJson.getString("startTime");
						}
                    	if (extraJson.has("orderNo")) {
                    		orderNo = extraJson.getString("orderNo");
						}
                    	if (extraJson.has("orderId")) {
                    		orderId = extraJson.getString("orderId");
						}
                    	if (extraJson.has("receiveImgUrl")) {
                    		receiveImgUrl = extraJson.getString("receiveImgUrl");
						}
                    	// A local user record is created only when none exists with this nickname,
                    	// so a repeated nickname keeps the stored record; the chat-layer User is
                    	// saved every time, with the phone as its username, matching the "userId"
                    	// extra given to ChatActivity.
                    	if (!TextUtils.isEmpty(nickName)) {
                    		MyUser myUser = UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).getUserByNickName(nickName);
    	       				  if (myUser == null) {
    	       					 MyUser newUser = new MyUser();
    	       					newUser.setPhone(phone);
    	       					newUser.setNickName(nickName);
    	       					newUser.setHeadUrl(receiveImgUrl);
    	       					newUser.setUserId(receiveUserId);
    	       					UserManager.getManage(DemoApplication.getInstance().getSQLHelper()).saveUser(newUser);
    	       			   }
                    		User user = new User();
                    		user.setNick(nickName);
                    		user.setUsername(phone);
                    		user.setAvatar(receiveImgUrl);
                    		UserUtils.saveUserInfo(user);
						}
						// The order is stored as unpaid with status "0"; the offering side comes
						// from the current user's preferences and the translator side comes from
						// the message.
						OrderItem item = new OrderItem();
						item.setOrderNo(orderNo);
						item.setOrderId(orderId);
						item.setOffer_name(PersonalPreference.getInstance(activity).getNickName());
						item.setTranslator_name(nickName);
						item.setOrderState(Config.ORDER_STATE_UNPAY_);
						item.setOfferUserPhone(PersonalPreference.getInstance(activity).getUserPhone());
						item.setReceiveUserPhone(phone);
						item.setStartTime(startTime);
						item.setDuration(duration);
						item.setStatus("0");
						if (!TextUtils.isEmpty(price)) {
							item.setPrice(Double.parseDouble(price));
						}
						OrderManager.getManage(DemoApplication.getInstance().getSQLHelper()).updateOrder(item);
						// Stops the waiting timer and closes the dialog before the screen is left.
						cancelDialog();
						Intent mIntent = new Intent();
						mIntent.putExtra("userId", phone);
						mIntent.setClass(this, ChatActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
						// Finishing means Back from the chat does not return to this screen.
						finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        } 
    
     }
    
	private void initViews(){
		mRoundProgressBar1 = (RoundProgressBar)findViewById(R.id.roundProgressBar1);
		// A stored price overrides the global Config.PRICE; otherwise the existing global value is
		// used.
		String price = PersonalPreference.getInstance(OrderBuildActivity.this).getEnPrice();
		if (!TextUtils.isEmpty(price)) {
			Config.PRICE = Double.parseDouble(price);
		}
		// The int cast truncates: 10 minutes at 1.25 gives 12.5, so the progress is 12.
		mRoundProgressBar1.setProgress((int)(service_time*Config.PRICE));
		lan_value = (TextView)findViewById(R.id.lan_value);
		service_time_value = (TextView)findViewById(R.id.service_time_value);
		start_time_value = (TextView)findViewById(R.id.start_time_value);
		serviceTimeLayout = (LinearLayout)findViewById(R.id.ll);
		// Both pickers are inflated and attached once here; afterwards only their visibility
		// changes.
		serviceTimeLayout.addView(getTimePick());
		serviceDateLayout = (LinearLayout) findViewById(R.id.ll_date);
		serviceDateLayout.addView(getDatePick());
		if (intimeOrder) {
			((TextView)findViewById(R.id.title)).setText("呼叫翻译");
		} else {
			((TextView)findViewById(R.id.title)).setText("预约专家");
		}
		charge_layout = (RelativeLayout) findViewById(R.id.charge_layout);
		String balance = PersonalPreference.getInstance(OrderBuildActivity.this).getBalance();
		// The recharge area appears when the price is above the balance, e.g. progress 15 with
		// balance "10" shows it and progress 8 hides it.
		if (mRoundProgressBar1.getProgress()>Float.parseFloat(balance)) {
			charge_layout.setVisibility(View.VISIBLE);
			
		} else {
			charge_layout.setVisibility(View.GONE);
		}
	}
	
	 /**
	  * Recomputes the price after a picker is confirmed. A background thread raises the bar's
	  * progress one unit at a time from 0, and the loop stops at the first integer not below
	  * service_time*Config.PRICE, so 12.5 ends at 13, unlike the truncated 12 in initViews.
	  */
	 public void calculateMoney() {
		new Thread(new Runnable() {
			int process = 0;

			@Override
			public void run() {

				while (process < service_time*Config.PRICE) {
					process++;
					mRoundProgressBar1.setProgress(process);
					
				}
			}

		}).start();
		  String balance = PersonalPreference.getInstance(OrderBuildActivity.this).getBalance();
			// The balance check uses the unrounded product, not the bar's progress.
			if (service_time*Config.PRICE>Float.parseFloat(balance)) {
				charge_layout.setVisibility(View.VISIBLE);
				
			} else {
				charge_layout.setVisibility(View.GONE);
			}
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
	     * Resets the elapsed seconds, closes the dialog and stops the timer. task is nulled
	     * because a cancelled TimerTask cannot be scheduled again, so case 0 of mHandler builds a
	     * new one; timer is replaced there as well.
	     */
	    public void cancelDialog() {
	    	seconds = 0;
	    	if (progressDialog!=null&&progressDialog.isShowing()) {
	    		progressDialog.dismiss();
				progressDialog=null;
			}
	    	if (timer!=null) {
				timer.cancel();
			}
	    	if (task!=null) {
				task.cancel();
				task=null;
			}
	    }

	ProgressDialog progressDialog;
	/**
	 * Runs these checks in order: network, recharge-area refresh, non-zero price, and no blocking
	 * local order. Only then does it show the dialog and post the order.
	 */
	public void submitIntimeOrder(View v){
		 if(!CommonUtil.isConnected(this)){
         	Toast.makeText(this, getResources().getText(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();
         	return;
         }
		 String balance = PersonalPreference.getInstance(OrderBuildActivity.this).getBalance();
			if (mRoundProgressBar1.getProgress()>Float.parseFloat(balance)) {
				charge_layout.setVisibility(View.VISIBLE);
				
			} else {
				charge_layout.setVisibility(View.GONE);
			}
		 // A progress of 0 means no price was worked out, e.g. Config.PRICE is 0, so nothing is
		 // sent.
		 if (mRoundProgressBar1.getProgress()==0) {
			 Toast.makeText(this, getResources().getText(R.string.order_info_unavilable), Toast.LENGTH_SHORT).show();
			 return;
		}
		 OrderItem unPayItem = OrderManager.getManage(DemoApplication
					.getInstance().getSQLHelper()).getUnPayOrder();
			OrderItem unCompleteItem = OrderManager.getManage(DemoApplication
					.getInstance().getSQLHelper()).getUnCompleteOrder();
			// An unpaid local order blocks a new one unless its status is "-1"; any uncompleted
			// order always blocks.
			if (unPayItem != null&&!unPayItem.getStatus().equals("-1")) {
				Toast.makeText(
						this,
						getResources().getText(
								R.string.uhave_unpay_order),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (unCompleteItem != null) {
				Toast.makeText(
						this,
						getResources().getText(
								R.string.uhave_uncomplete_order),
						Toast.LENGTH_SHORT).show();
				return;
			}
		 // The dialog can be cancelled at this stage; case 0 of mHandler makes it non-cancelable
		 // once waiting begins.
		 progressDialog = ProgressDialog.show(this,null,"正在下单...", true, true);
		    ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
	        HashMap<String, String> params = new HashMap<String, String>();
	        String ticket = PersonalPreference.getInstance(this).getTicket();
	    	params.put("ticket", ticket);
	        // The key is the MD5 of the ticket joined with a fixed suffix; cancelOrder builds it
	        // the same way.
	        String key = Utility.MD5(ticket+"KEY_SALT_PLACEHOLDER");
	    	params.put("key", key);
	    	// The price sent is the bar's integer progress, not the raw product.
	    	params.put("price", String.valueOf(mRoundProgressBar1.getProgress()));
	    	params.put("code", String.valueOf(lanId));
	    	// Immediate orders send an empty startTime.
	    	params.put("startTime", intimeOrder?"":parseStartTime());
	    	params.put("duration", String.valueOf(service_time));
	    	params.put("orderType", intimeOrder?"0":"1");//0马上1预约
	    	String url = BasicConfig.CUSTOMER_SUBMIT_ORDER;
	        httpRequest.postHttpRequest(url, params, new KCListener.Listener<String>() {
	            @Override   
	            public void onDataReturned(String url, String data) {
	            	if (!TextUtils.isEmpty(data)) {
	                    try {
	                        JSONObject object= new JSONObject(data);
	                        // A code of -1 shows the server message and closes the dialog without
	                        // notifying mHandler, so no waiting starts.
	                        if (object.getInt("code")==-1) {
	        					String errorMsg = object.getString("message");
	        					   Toast.makeText(OrderBuildActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
	        					   progressDialog.dismiss();
	        					   return;
	        				}
	        				JSONObject orderData = object.getJSONObject("data");  
	        				if (orderData.has("nickName")) {
	        					String nickName = (String) orderData.get("nickName");
	        					DemoApplication.currentUserNick = nickName;
	        				}
	        				if (orderData.has("orderNo")) {
	        					// If orderNo is absent or parsing fails, currentOrderNo keeps its
	        					// old value and cancelOrder may report failure.
	        					currentOrderNo = (String) orderData.get("orderNo");
	        				}
	        				} catch(Exception e) {
	        				e.printStackTrace();
	        			}
	                }
	            	// Reached for every other response, including an empty body, so waiting (or
	            	// the scheduled-order toast) always follows.
	            	mHandler.sendEmptyMessage(0);
	            }
	            @Override
	            public void onRequestError(String url, KCError error) {
	            	// A request error only closes the dialog; the user can submit again.
	            	progressDialog.dismiss();
	            }
	        });
	}
	
    /**
     * Turns the chosen start label into the request format. The "今天" label is replaced with
     * today's date in the same month-day-weekday format as the other labels, the current year is
     * prepended, and the string is parsed with Y_M_D_D_H_M_FORMAT and reformatted with
     * NORMAL_DATE_FORMAT.
     */
    private String parseStartTime(){
    	String currentTimeStr = SimpleDateUtil.convert2String(System.currentTimeMillis(), SimpleDateUtil.M_D_E_FORMAT);
    	 String st_value = start_time_value.getText().toString().replace("今天", currentTimeStr);
 	     st_value = Calendar.getInstance().get(Calendar.YEAR)+"-"+st_value;
 	    long t = SimpleDateUtil.convert2long(st_value, SimpleDateUtil.Y_M_D_D_H_M_FORMAT);
 	   String time = SimpleDateUtil.convert2String(t, SimpleDateUtil.NORMAL_DATE_FORMAT);
 	   return time;
    }
    
    public Timer timer;   
    /**
     * Message 0 follows the submit response, message 2 arrives once a second from the timer, and
     * message 3 follows a cancel response.
     */
    public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (intimeOrder) {
					// A daemon timer that first fires after one second and then every second, each
					// time posting message 2.
					timer = new Timer(true);
					if (task == null) {
						task = new TimerTask() {
							public void run() {
								Message msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						};
					}
					timer.schedule(task, 1000, 1000);
					// With cancelling disabled, Back cannot dismiss the dialog; the key listener
					// catches the Back key-down and asks whether to cancel the order, and
					// returning false adds no other handling.
					progressDialog.setCancelable(false);
					progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								AlertDialog.Builder builder = new AlertDialog.Builder(OrderBuildActivity.this);
								builder.setTitle("提示").setMessage(getResources().getText(R.string.cancel_order_ask)).setPositiveButton("是", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										progressDialog.dismiss();
										cancelOrder();
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
							return false;
						}
					});
				} else {
					// Scheduled orders only get a toast; no timer is started.
					Toast.makeText(OrderBuildActivity.this, getResources().getText(R.string.wait_order_gab), Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				// For example, after 65 ticks the dialog shows the waiting text followed by
				// CommonUtil.formatTime(65); show() brings the dialog back if it was hidden.
				seconds++;
				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getText(R.string.wait_order_gab)+CommonUtil.formatTime(seconds));
					progressDialog.show();
				}
				break;
			case 3:
				// Closes the canceling dialog and finishes the screen; the case then falls into
				// default, which only breaks.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (progressDialog!=null&&progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
				finish();
				
			default:
				break;
			}
		}
	};

	    /**
	     * Seconds spent waiting, shown in the dialog and reset to 0 by cancelDialog.
	     */
	    int seconds = 0;
		/**
		 * The first task to be scheduled; after cancelDialog nulls it, case 0 creates another with
		 * the same body.
		 */
		TimerTask task = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		};
		/**
		 * Parallel to durationMinutes: label i stands for durationMinutes[i] minutes, e.g. index 2
		 * gives 30.
		 */
		String[] durationLabels = {"5分钟","10分钟","30分钟"};
		int[] durationMinutes = {5,10,30};
		
		private void cancelOrder(){
	    	// Without an order number, the user only sees a failure toast and the waiting stops;
	    	// nothing is sent.
	    	if (TextUtils.isEmpty(currentOrderNo)) {
				 Toast.makeText(this,
							getResources().getText(
									R.string.cancel_order_fail),
							Toast.LENGTH_SHORT).show();
				 cancelDialog();
	    	} else {
	    		    cancelDialog();//停止等待计时，取消中的提示不再被改写
	    		    // The new dialog replaces the waiting one that cancelDialog just closed.
	    		    progressDialog = ProgressDialog.show(this,null,getResources().getText(R.string.order_canceling), true, true);
				    ShadowHttpRequest httpRequest = new ShadowHttpRequest(this);
			        HashMap<String, String> params = new HashMap<String, String>();
			        String ticket = PersonalPreference.getInstance(this).getTicket();
			    	params.put("ticket", ticket);
			        String key = Utility.MD5(ticket+"KEY_SALT_PLACEHOLDER");
			    	params.put("key", key);
			    	params.put("apiVer", BasicConfig.API_VER);
			    	params.put("orderNo", currentOrderNo);
			    	String url = BasicConfig.CANCEL_ORDER;
			    	 httpRequest.postHttpRequest(url, params, new KCListener.Listener<String>() {
			    	        @Override   
			    	        public void onDataReturned(String url, String data) {
			    	        	// Any non-empty body shows the success toast; the JSON is parsed
			    	        	// but none of its fields are read.
			    	        	if (!TextUtils.isEmpty(data)) {
			    	        		 Toast.makeText(OrderBuildActivity.this,
												getResources().getText(
														R.string.cancel_order_success),
												Toast.LENGTH_SHORT).show();
			                        try {
			                            JSONObject object= new JSONObject(data);
			                            cancelDialog();
			                        	} catch(Exception e) {
			                            e.printStackTrace();
			                        }
			                    }
			                	// Sent even for an empty body, so the screen always finishes once
			                	// the server answers.
			                	mHandler.sendEmptyMessage(3);
			    	        }
			    	        @Override
			    	        public void onRequestError(String url, KCError error) {
			    	        	// On a request error the dialog closes and the screen stays open.
			    	        	cancelDialog();
			    	        }
			    	    });
	    	}
		}
		
	    public void lanSelect(View v){
	    	Intent intent = new Intent(this, LanSelectActivity.class);
	    	// The result comes back through onActivityResult.
	    	startActivityForResult(intent, SELECT_LAN);
	    }
	    
	    /**
	     * Shows or hides the date picker, only for scheduled orders and only while the duration
	     * picker is closed, so at most one picker is open.
	     */
	    public void serviceDateSelect(View v){
	    	if (!intimeOrder) {
	    		if (serviceTimeLayout.isShown()) {
					return;
				}
				serviceDateLayout.setVisibility(serviceDateLayout.isShown()?View.GONE:View.VISIBLE);
			}
	    }
	    
	    public void serviceTimeSelect(View v){
	    	// The arrow icon follows the new state: right when closed, down when open.
	    	serviceTimeLayout.setVisibility(serviceTimeLayout.isShown()?View.GONE:View.VISIBLE);
			 if (!serviceTimeLayout.isShown()) {
				 ((ImageView)findViewById(R.id.arrow_img)).setImageResource(R.drawable.arrow_right);
			} else {
				 ((ImageView)findViewById(R.id.arrow_img)).setImageResource(R.drawable.arrow_down);
			}
	    }
	    
	    /**
	     * Closes whichever picker is open, checking the duration picker first. The duration line
	     * is rewritten from service_time, while the start label was already set live by
	     * dateScrollListener, and the price is recomputed either way.
	     */
	    public void confirmTimeSelect(View v){
			 if (serviceTimeLayout!=null&&serviceTimeLayout.isShown()) {
					serviceTimeLayout.setVisibility(View.GONE);
					service_time_value.setText(service_time+" 分钟");
				} else if (serviceDateLayout!=null&&serviceDateLayout.isShown()) {
					serviceDateLayout.setVisibility(View.GONE);
					start_time_value.setText(start_time_value.getText().toString());
				}
			 calculateMoney();
	    }
	    
	    /**
	     * Closes both pickers without touching service_time or the start label, though a finished
	     * scroll has already changed them.
	     */
	    public void cancelTimeSelect(View v){
			 if (serviceTimeLayout!=null) {
					serviceTimeLayout.setVisibility(View.GONE);
				}
			 if (serviceDateLayout!=null) {
					serviceDateLayout.setVisibility(View.GONE);
				}
			 ((ImageView)findViewById(R.id.arrow_img)).setImageResource(R.drawable.arrow_right);
	    }

	    int lanId = 1;
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Neither requestCode nor resultCode is checked, so any returned intent with data
			// updates the language; lanId falls back to 1 when "lanid" is absent.
			if (data!=null) {
				String lan = data.getStringExtra("lan");
				lan_value.setText(lan);
				lanId = data.getIntExtra("lanid", 1);
			}
		}

		OnWheelScrollListener timeScrollListener = new OnWheelScrollListener() {
	        public void onScrollingStarted(WheelView wheel) {
	        }
	        // durationWheel is set in initViews, so the first branch is the one taken: e.g. index
	        // 0 sets service_time to 5. The min branch would map minute item n to n+30.
	        public void onScrollingFinished(WheelView wheel) {
	        	if (durationWheel!=null) {
	        		  service_time = durationMinutes[durationWheel.getCurrentItem()];
				} else if(min!=null){
					service_time = min.getCurrentItem()+30;
				}
	        }
	    };
	    
	    OnWheelScrollListener dateScrollListener = new OnWheelScrollListener() {
	        public void onScrollingStarted(WheelView wheel) {
	        }
	        // A finished scroll on any of the three wheels rebuilds the label as day, space, hour,
	        // colon, minute, e.g. day label plus "09:05"; until then the start label keeps its
	        // layout text.
	        public void onScrollingFinished(WheelView wheel) {
			    start_time_value.setText(day.getAdapter().getItem(day.getCurrentItem())+" "+
			    hour.getAdapter().getItem(hour.getCurrentItem())+":"+
			    min.getAdapter().getItem(min.getCurrentItem()));
	        }
	    };
	    
	    private View getTimePick(){
	        View view = inflater.inflate(R.layout.mins_select, null);
	        durationWheel = (WheelView) view.findViewById(R.id.time);
	        durationWheel.setAdapter(new ArrayWheelAdapter<String>(durationLabels, 4));
	        // Starts on the 10-minute item, matching the default service_time.
	        durationWheel.setCurrentItem(1);
	        durationWheel.addScrollingListener(timeScrollListener);
			return view;
	    }
	    private View getDatePick(){
	        View view = inflater.inflate(R.layout.date_select, null);
	        day = (WheelView) view.findViewById(R.id.day);
	        // Index 0 is today and indexes 1 to 6 are the next six days, each formatted like the
	        // labels that parseStartTime expects.
	        String[] dayLabels = new String[7];
	        String currentTimeStr = "";
	        for (int i = 0; i < 7; i++) {
	        	if (i==0) {
	        		dayLabels[i] = "今天";
				} else {
					 Calendar calendar = Calendar.getInstance();      // 获取当前日期 
					 calendar.add(Calendar.DAY_OF_MONTH, i);   // 日期向后推i天
					 currentTimeStr = SimpleDateUtil.convert2String(calendar.getTimeInMillis(), SimpleDateUtil.M_D_E_FORMAT);
					 dayLabels[i]= currentTimeStr;
				}
			}
	        day.setAdapter(new ArrayWheelAdapter<String>(dayLabels, 7));// 设置"日"的显示数据
	        day.setLabel("");
	        day.addScrollingListener(dateScrollListener);
	        hour = (WheelView) view.findViewById(R.id.hour);
	        // Hours run from 01 to 24 with two digits, so there is no 00 item; minutes run from 00
	        // to 59 and wrap around.
	        hour.setAdapter(new NumericWheelAdapter(1, 24, "%02d"));// 设置"时"的显示数据
	        hour.setLabel("");
	        hour.addScrollingListener(dateScrollListener);
	        min = (WheelView) view.findViewById(R.id.min);
	        min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
	        min.setLabel("");
	        min.setCyclic(true);
	        min.addScrollingListener(dateScrollListener);
			return view;
	    }

		/**
		 * Opens the recharge screen without waiting for a result; the balance is read again at the
		 * next price calculation or submit.
		 */
		public void charge(View v) {
			Intent intent = new Intent();
			intent.setClass(OrderBuildActivity.this, ChargeActivity.class);
			startActivity(intent);
		}
}
