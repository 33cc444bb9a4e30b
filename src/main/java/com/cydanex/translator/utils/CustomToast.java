/*
 * Shows a banner at the top of the screen by adding an inflated icon, title and close view
 * straight to the WindowManager as a system alert window. One static instance is reused. The
 * static show* factories restyle its view and return it, and the caller must then call show().
 * show() posts messages to mHandler. The handler uses mState to choose between addView and
 * updateViewLayout, and removes the view only while it is shown. A configuration change clears the
 * instance, so the next call rebuilds it with the current resources.
 */
package com.cydanex.translator.utils;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.translator.R;

public class CustomToast {

	/**
	 * This is the only view type. Any other type leaves the view fields null.
	 */
	private static final int TYPE_ICONTITLE = 1;

	/**
	 * The same two codes serve both as handler message ids and as the values of mState.
	 */
	private static final int ACTION_DISMISS = 0;
	private static final int ACTION_SHOW = 1;

	/**
	 * The shared instance, replaced when the configuration changes or when newInstance is passed.
	 */
	private static CustomToast mInstance;
	/**
	 * Makes sure the configuration callback is registered only once per process.
	 */
	private static boolean sCallbacksRegistered;

	private int mType;
	/**
	 * Starts at 0, which is ACTION_DISMISS, so the first show adds the view.
	 */
	private int mState;
	private Toast mToast;
	
	private View vView;
	private ImageView vIcon;
	private TextView vTitle;
	private ImageView vClick;
	private Context mContext;
	private long mDuration;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the instance. A
	 * thread without a looper throws here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mWindowManager != null) {
				// Exceptions from the WindowManager are printed instead of crashing the caller.
				try {
					switch (msg.what) {
						case ACTION_SHOW: {//如果已显示就更新，否则去添加
							if (ACTION_SHOW == mState) {
								mWindowManager.updateViewLayout(vView, mParams);
							}
							else {
								mState = ACTION_SHOW;
								mWindowManager.addView(vView, mParams);
							}
							break;
						}
						// Any message that is not ACTION_SHOW dismisses. Removal happens only
						// while mState says shown, so an unattached view is never removed.
						default: {
							if (ACTION_SHOW == mState) {
								mState = ACTION_DISMISS;
								mWindowManager.removeView(vView);
							}
							break;
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initToastView(Context context, int type) {
		// The application context is used because the static instance and its view outlive the
		// screen that asked for them.
		mContext = context.getApplicationContext();
		mType = type;
		switch (mType) {
			case TYPE_ICONTITLE: {
				vView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_toast_icontitle, null);
				vIcon = (ImageView) vView.findViewById(R.id.toast_icon);
				vTitle = (TextView) vView.findViewById(R.id.toast_title);
				vClick = (ImageView) vView.findViewById(R.id.toast_click);
				break;
			}
			default: {
				break;
			}
		}
		// The banner stays up for 3000 ms, and show() uses this for its delayed dismiss.
		mDuration = 3000;
		
		// Falls back to the inflated view's context if there is no application context.
		if (mContext == null) {
			mContext = vView.getContext();
		}
		mToast = new Toast(mContext);
		mToast.setView(vView);
		//回调只改静态的mInstance，应用上只登记一次
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !sCallbacksRegistered) {
			sCallbacksRegistered = true;
			mContext.registerComponentCallbacks(new ComponentCallbacks() {
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					mInstance = null;
				}

				@Override
				public void onLowMemory() {
				}
			});
		}
		
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		// Zero dip gives x = 0 at any density.
		mParams.x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.getResources().getDisplayMetrics());
		// check Orientation
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.getResources().getDisplayMetrics());
		}
		else {
			// Portrait is pushed down 25 dip, for example 50 px at density 2.0. Landscape stays at
			// the top edge.
			mParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, context.getResources().getDisplayMetrics());
		}
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// TYPE_SYSTEM_ALERT draws above other windows and needs the system alert window
		// permission.
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Because the window is not focusable, key input keeps going to the window underneath.
		mParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE//没有焦点
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.windowAnimations = R.style.anim_toast;
		mParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
	}

	private CustomToast(Context context, int type) {
		initToastView(context, type);
	}

	private static CustomToast makeToast(Context context, int resIcon, String text, int resClick, final View.OnClickListener clickListener, int duration, int gravity, int xOffset, int yOffset) {
		return makeToast(context, resIcon, text, resClick, clickListener, duration, gravity, xOffset, yOffset, false);
	}
	
	// duration, gravity and offsets are accepted but not applied; the window parameters are fixed
	private static CustomToast makeToast(Context context, int resIcon, String text, int resClick, final View.OnClickListener clickListener, int duration, int gravity, int xOffset, int yOffset, boolean newInstance) {
		// A new instance is built when there is none, when the type differs, or when the caller
		// asks for one.
		if (mInstance == null || TYPE_ICONTITLE != mInstance.mType || newInstance) {
			mInstance = new CustomToast(context, TYPE_ICONTITLE);
		}

		// check Orientation
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mInstance.mParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.getResources().getDisplayMetrics());
		}
		else {
			mInstance.mParams.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, context.getResources().getDisplayMetrics());
		}

		//图标
		if (resIcon > 0) {
			mInstance.vIcon.setImageResource(resIcon);
			mInstance.vIcon.setVisibility(View.VISIBLE);
		}
		else {
			mInstance.vIcon.setVisibility(View.GONE);
		}
		//文字
		if (!TextUtils.isEmpty(text)) {
			mInstance.vTitle.setVisibility(View.VISIBLE);
			mInstance.vTitle.setText(text);
			mInstance.vTitle.setTextAppearance(context, R.style.txt_G2C);
		}
		else {
			mInstance.vTitle.setVisibility(View.GONE);
		}
		//关闭按钮
		if (resClick > 0) {
			mInstance.vClick.setImageResource(resClick);
			mInstance.vClick.setVisibility(View.VISIBLE);
		}
		else {
			mInstance.vClick.setVisibility(View.GONE);
		}
		// The listener is replaced on each call, so only the latest caller's callback runs. A tap
		// dismisses the banner first and then forwards the click.
		mInstance.vView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		return mInstance;
	}

	public static CustomToast showFinish(Context context, int title) {
		return makeToast(context, R.drawable.icotoast_success_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showFinish(Context context, String title) {
		return makeToast(context, R.drawable.icotoast_success_v5, title, R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showWarning(Context context, int title) {
		return makeToast(context, R.drawable.icotoast_warning_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showWarning(Context context, int title, boolean newInstance) {
		return makeToast(context, R.drawable.icotoast_warning_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0, newInstance);
	}

	public static CustomToast showWarning(Context context, String title) {
		return makeToast(context, R.drawable.icotoast_warning_v5, title, R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showMessage(Context context, int title) {
		return makeToast(context, R.drawable.icotoast_message_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showMessage(Context context, String title) {
		return makeToast(context, R.drawable.icotoast_message_v5, title, R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showLike(Context context, int title) {
		return makeToast(context, R.drawable.icotoast_like_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showLike(Context context, String title) {
		return makeToast(context, R.drawable.icotoast_like_v5, title, R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showLogin(Context context, int title) {
		return makeToast(context, R.drawable.icotoast_login_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showLogin(Context context, String title) {
		return makeToast(context, R.drawable.icotoast_login_v5, title, R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showVice(Context context, int title) {
		return makeToast(context, R.drawable.icotoast_voice_v5, context.getString(title), R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showVice(Context context, String title) {
		return makeToast(context, R.drawable.icotoast_voice_v5, title, R.drawable.icochannelfloat_close_v5, null, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}
	
	public static CustomToast showLink(Context context, int icon, int title, View.OnClickListener clickListener) {
		return makeToast(context, icon, context.getString(title), R.drawable.icotoast_link_v5, clickListener, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	public static CustomToast showLink(Context context, int icon, String title, View.OnClickListener clickListener) {
		return makeToast(context, icon, title, R.drawable.icotoast_link_v5, clickListener, Toast.LENGTH_LONG, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	/**
	 * The pending dismiss is removed so an earlier timer cannot cut the new display short. For
	 * example, show at t=0 and again at t=2000 keeps the banner until t=5000, updating the layout
	 * instead of adding the view twice.
	 */
	public void show() {
		switch (mType) {
			case TYPE_ICONTITLE: {
				mHandler.removeMessages(ACTION_DISMISS);
				mHandler.sendEmptyMessage(ACTION_SHOW);
				mHandler.sendEmptyMessageDelayed(ACTION_DISMISS, mDuration);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Acts on the current static instance and does nothing when there is none. Any scheduled
	 * dismiss is replaced by an immediate one.
	 */
	public static void dismiss() {
		if (mInstance != null) {
			mInstance.mHandler.removeMessages(ACTION_DISMISS);
			mInstance.mHandler.sendEmptyMessage(ACTION_DISMISS);
		}
	}
}
