/*
 * Runs an in-app browser screen. onCreate binds the views, configures the WebView (JavaScript,
 * zoom, geolocation, DOM storage), attaches the download, chrome and page clients, loads the "url"
 * intent extra, and starts listening for connectivity loss. The page clients drive the shared
 * progressBar: first half on page start, second half on finish, error or 100%. They also update
 * the title text and forward button, and hand non-web schemes to other apps. Navigation and exit
 * requests go through mHandler messages. exit destroys the WebView before posting EXIT, and
 * onDestroy repeats that teardown and unregisters the receiver.
 */
package com.cydanex.translator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.cydanex.translator.R;
import com.cydanex.translator.utils.CustomToast;
import com.cydanex.translator.widget.FailLoadingView;
import com.cydanex.translator.widget.ProgressBarView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own toolbar buttons; onClick dispatches on the view id.
 */
public class WebViewActivity extends BaseActivity implements
		OnClickListener {
	
	private static final String TAG = "WebViewActivity";
	private WebView mWebView = null;
	private RelativeLayout layout_bottombar;
	private RelativeLayout layoutWebView;
	private LinearLayout layoutToolBar = null;
	private ImageView btnPrevious = null;
	private ImageView btnNext = null;
	private ImageView btnPageOutchain = null;
	private ImageView mWebviewbackImg = null;	
	private ImageView mWebviewShareImg = null;
	private NetConnReceiver connRev;
	ImageView addSubImg;
	TextView addSubTime;
	
	private int rollNewsIndex = -1;
	private String newsLink = null;
	
	private FailLoadingView failLoadingView;
	private ProgressBarView progressBar;
	
	/**
	 * Message codes handled by mHandler; they must stay distinct because handleMessage switches on
	 * msg.what.
	 */
	protected static final int EXIT = 0;
	protected static final int GOBACK = 1;
	protected static final int GOFORWARD = 2;
	protected static final int REFRESH = 3;
	protected static final int GOHOME = 4;
	
	/**
	 * Intent extra key read by onClick: when its value is "loading" and there is no back history,
	 * the previous button opens MainActivity before finishing.
	 */
	public static final String KEY_LOADING_FROM = "loading_from";
	
	private TextView urlEdit;
	private View edit_layout;
	private ImageView back_icon;
	private String urlPath;
	
	/**
	 * Filled only below API 17 by initWebView; onResume and onPause invoke them with a null
	 * receiver, as static methods, and skip them while null.
	 */
	private Method enablePlatfromNotificationsMethod = null;
	private Method disablePlatfromNotificationsMethod = null;
	private String weiboType = "";
	/**
	 * Prefix that phoneDialer strips by length to leave the number for a tel: URI.
	 */
	static final String SCHEME_WTAI_MC= "wtai://wp/mc;";
	/**
	 * Reassigned on every page start; visitUrl sends it as the Referer once it is non-null.
	 */
	private String preUrl; //上一个连接
	/**
	 * URL of the last started page; the outchain button and openWithBrowserListener open it in an
	 * external viewer.
	 */
	private String outurl;
	private String refer = "";
	ProgressBar pgLoading;	
	
	/**
	 * Request code shared by all openFileChooser variants and matched in onActivityResult.
	 */
	public static final int FILECHOOSER_RESULTCODE = 100;
	public static final int REQUEST_CODE = 103;
	private String shareTitle;

	/**
	 * Pending page upload callback; only one is held, and it is cleared after onActivityResult
	 * answers it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Order matters here: the no-title feature must be requested before setContentView. findView
	 * must run before the web clients exist, because they use progressBar and urlEdit. Loading
	 * comes after the clients are attached, so the first page start reaches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册activity
		actList.add(this);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		findView();
		initComponents();
		initWebView();
		loadUrlFromIntent();
		connRev = new NetConnReceiver(this);
		connRev.registerReceiver(this);
	}
	/**
	 * Reports a finished load exactly when progressBar is GONE.
	 */
	private boolean isLoadFinish(){
		return progressBar.getVisibility()==View.GONE;
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		// Platform notifications are enabled before super.onResume, mirroring onPause, which
		// disables them after super.onPause.
		if (null != enablePlatfromNotificationsMethod) {
			try {
				enablePlatfromNotificationsMethod.invoke(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
		if (mWebView != null) {
			// WebView.onResume is looked up by name at runtime, so a missing method is only
			// logged.
			callHiddenWebViewMethod("onResume");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (null != disablePlatfromNotificationsMethod) {
			try {
				disablePlatfromNotificationsMethod.invoke(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		if (mWebView != null) {
			callHiddenWebViewMethod("onPause");
		}
	}
	/**
	 * Reads the "url" extra; a missing or empty extra does nothing at all, not even a warning.
	 */
	private void loadUrlFromIntent(){
		Intent intent = getIntent();
		newsLink = intent
				.getStringExtra("url");
		if (!TextUtils.isEmpty(newsLink)) {
			if ((newsLink.startsWith("http://") || newsLink
					.startsWith("https://")) && newsLink.contains("?")) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					// Takes the query after the first '?', splits it on '&', then splits each pair
					// on '='; a key with no '=' maps to an empty value, e.g. "a=1&b" gives {a=1,
					// b=""}.
					String webNewsLink = newsLink.substring(
							  newsLink.indexOf("?")+1, newsLink.length());
					String[] sp = webNewsLink.split("&");
					for (int i = 0; i < sp.length; i++) {
						// A value that itself contains '=' is cut off, so "k=a=b" stores only "a";
						// any decoding failure abandons the whole parse silently.
						String[] spStr2 = sp[i].split("=");
						if(spStr2.length==1){
							map.put(URLDecoder.decode(spStr2[0], "UTF-8"), "");
						}else{
							map.put(URLDecoder.decode(spStr2[0], "UTF-8"), URLDecoder
									.decode(spStr2[1], "UTF-8"));
						}
					}
					
				} catch (Exception e) {
				}
			}
			String url = intent.getStringExtra("url");
			if (null == url || "".equals(url)) {
				CustomToast.showWarning(WebViewActivity.this, "Url is error!").show();
				return;
			}
			// weiboType is only assigned its empty initial value in this class, so visitUrl is the
			// branch taken.
			if (!TextUtils.isEmpty(weiboType)) {
				visitUrlByWeiboUrl(url);
			} else				
				visitUrl(url);
		}
	}
	
	/**
	 * Looks up the toolbar views and wires them to onClick. failLoadingView is null-checked, while
	 * the three toolbar buttons are dereferenced without checks.
	 */
	private void initComponents() {
		layout_bottombar = (RelativeLayout) findViewById(R.id.layout_bottombar);
		layoutWebView = (RelativeLayout) findViewById(R.id.layoutWebView);
		layoutToolBar = (LinearLayout) findViewById(R.id.layout_toolbar);
		btnPrevious = (ImageView) findViewById(R.id.sohu_newsView_bar_item_previous);
		btnNext = (ImageView) findViewById(R.id.sohu_newsView_bar_item_next);
		btnPageOutchain = (ImageView) findViewById(R.id.sohu_newsView_bar_item_outchain);
		mWebviewbackImg = (ImageView) findViewById(R.id.webview_back_img);
		mWebviewbackImg.setOnClickListener(this);
		mWebviewShareImg = (ImageView) findViewById(R.id.webview_share_icon);
		mWebviewShareImg.setOnClickListener(this);
		failLoadingView = (FailLoadingView) findViewById(R.id.loadfailed_layout);		
		//屏幕点击操作
		if(failLoadingView!=null){
			// A tap on the failure view hides it, completes the progress bar and reloads the
			// current page.
			failLoadingView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {//点击网络失败重新访问
					failLoadingView.setVisibility(View.GONE);
					progressBar.startSecondHalf();
					if (mWebView != null) {
						mWebView.reload();
					}
				}
			});
		}
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPageOutchain.setOnClickListener(this);
	}
	
	/**
	 * 初始化webView
	 */
	@SuppressLint("NewApi")
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webViewComponent);
		mWebView.setBackgroundColor(Color.WHITE);	
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");	//编码
		mWebView.getSettings().setSupportZoom(true);	//可变焦
		mWebView.getSettings().supportMultipleWindows();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);	//触摸放大缩小
		mWebView.setInitialScale(200);	//默认放大2倍
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setUseWideViewPort(true);	//将图片调整到适合webView的大小
		mWebView.getSettings().setLoadWithOverviewMode(true);	//会根据网页的宽自动缩放WebView以适应屏幕
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Exposes this activity to page script as window.myWebView, which getShareContent
			// calls back through. Since this runs only from API 17, only methods annotated with
			// @JavascriptInterface are reachable.
			mWebView.addJavascriptInterface(this, "myWebView");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs may read neither other file URLs nor any other origin.
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.getSettings().setAllowContentAccess(true);
		}		
		// These static WebView methods are looked up only below API 17; if either lookup fails,
		// both stay null and the lifecycle hooks skip them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				enablePlatfromNotificationsMethod = WebView.class
						.getMethod("enablePlatformNotifications");
				disablePlatfromNotificationsMethod = WebView.class
						.getMethod("disablePlatformNotifications");
			} catch (NoSuchMethodException e) {
				enablePlatfromNotificationsMethod = null;
				disablePlatfromNotificationsMethod = null;
				e.printStackTrace();
			}
		}
		mWebView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The window-level hardware acceleration flag is set only on API 14 and below.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			// The DomStorage wrapper keeps the setDomStorageEnabled call behind the API check.
			DomStorage domStorage = new DomStorage();
			domStorage.setDomStorageEnabled(mWebView);
		}
		mWebView.clearFocus();
		mWebView.clearView();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖于显示页面上
		// Clients are attached last, after all settings are in place.
		setWebViewEvent();
	}
	@SuppressLint("NewApi")
	private void setWebViewEvent(){
		// A download is handed to an external VIEW activity, preferring a preinstalled app. If
		// nothing resolves, a warning toast is shown; otherwise the viewer starts and this screen
		// finishes.
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				PackageManager manager = getPackageManager();
				List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
				for (ResolveInfo resolveInfo : list) {
					ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
					// FLAG_SYSTEM marks preinstalled apps; the loop stops at the first one found
					// and pins the intent to its package.
					if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0){
						intent.setPackage(appInfo.packageName);
						break;
					}
				}
				if(getPackageManager().resolveActivity(intent, 0) == null){
					//不能完成下载的移动动作，toast提示
					CustomToast.showWarning(WebViewActivity.this.getBaseContext(), "您的手机未安装任何浏览器应用，无法完成下载").show();
				}else{ 
					startActivity(intent);
					finish();
				}
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Answers the origin's request from the dialog buttons with retain set to false, so
			// the choice is not remembered between requests.
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				//由用户决定是否允许网页获取位置
				new AlertDialog.Builder(WebViewActivity.this).setMessage(origin + " 请求获取您的位置")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			// Stores the raw title for sharing, then displays it, falling back to app_name when it
			// is null or blank; for example, a title of "  " shows the app name.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				shareTitle = title;
				String webViewTitle = getResources().getString(R.string.app_name);
				super.onReceivedTitle(view, title);
				if (null !=title && !TextUtils.isEmpty(title.trim())) {
					webViewTitle = title;
				}
				urlEdit.setText(webViewTitle);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only 100 triggers the second half; intermediate values leave the bar as it is.
				if(newProgress == 100){
					progressBar.startSecondHalf();
				}
			}
	
			//The undocumented magic method override
		    //Eclipse will swear at you if you try to put @Override here
	        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

	            // All three chooser variants store the callback and open an image-only GET_CONTENT
	            // chooser; a later call replaces a callback that has not been answered.
	            mUploadMessage = uploadMsg;
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	            i.addCategory(Intent.CATEGORY_OPENABLE);
	            i.setType("image/*");
	            WebViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

	        }

	        public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
	            mUploadMessage = uploadMsg;
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	            i.addCategory(Intent.CATEGORY_OPENABLE);
	            i.setType("image/*");
	            WebViewActivity.this.startActivityForResult(
	                    Intent.createChooser(i, "File Browser"),
	                    FILECHOOSER_RESULTCODE);
	        }

	        // Both accept type and capture are ignored; the chooser always asks for images.
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	            mUploadMessage = uploadMsg;
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	            i.addCategory(Intent.CATEGORY_OPENABLE);
	            i.setType("image/*");
	            WebViewActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), WebViewActivity.FILECHOOSER_RESULTCODE );

	        }
		});
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {		
				// outurl and preUrl both track the page now starting, so the Referer sent by
				// visitUrl is the last started page; the bar then restarts its first half.
				outurl = url;
				preUrl = url;
				progressBar.startFirstHalf();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				if (null != url) {
					if (!url.endsWith(".jpg") && url.endsWith("gif")) {
						return;
					}
				}
			}
			
			// mWebView is checked because exit may already have nulled it while callbacks still
			// arrive; the forward button is enabled only when history lies ahead.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mWebView != null) {
					progressBar.startSecondHalf();			
					if (view.canGoForward()) {
						btnNext.setEnabled(true);
					} else {
						btnNext.setEnabled(false);
					}
				}
			}
			
			// Every error completes the progress bar, but only ERROR_HOST_LOOKUP shows the failure
			// view, whose tap handler reloads the page.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressBar.startSecondHalf();
				//加载失败处理
				if(errorCode == WebViewClient.ERROR_HOST_LOOKUP)
					failLoadingView.setVisibility(View.VISIBLE);
			}
			
			// Every certificate error cancels the load without prompting the user.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
				try {
					handler.cancel();
				} catch (Exception e) {
				}
			}
			
			// Returning true consumes the navigation. Only http, https and file URLs stay in the
			// WebView; e.g. tel:123 goes to an external VIEW intent, and a failure to start it is
			// logged but the navigation is still consumed.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//用户点开的tel:、mailto:等网页打不开的链接交给其他应用
				if(url != null && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")){
					try{
						Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(in);
					}catch(Exception e){
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}
		});
	}
	/**
	 * Only the file-chooser request is handled; a cancelled pick or a missing intent delivers null
	 * to the callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) return;

			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so the same callback is never answered twice.
			mUploadMessage = null;
		}
	}

	// 用户点击时
	public void onClick(View view) {
		// Previous steps back in history. With no history it finishes, first opening MainActivity
		// if the screen was launched with KEY_LOADING_FROM set to "loading".
		switch (view.getId()) {
		case R.id.sohu_newsView_bar_item_previous:
			if (null != mWebView) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					Intent intent = getIntent();
					if (null != intent) {
						Bundle bundle = intent.getExtras();
						if (null != bundle) {
							String from = bundle.getString(KEY_LOADING_FROM);
							if (null != from) {
								if ("loading".equals(from)) {
									Intent backIntent = new Intent(this,
											MainActivity.class);
									startActivity(backIntent);
								}
							}
						}
					}
					finish();
				}
			}
			break;
		// Next does nothing when there is no forward history.
		case R.id.sohu_newsView_bar_item_next:
			if (null != mWebView) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
			break;
		// Opens the last started page in an external viewer; it does nothing before the first page
		// start.
		case R.id.sohu_newsView_bar_item_outchain:
			if (!TextUtils.isEmpty(outurl)) {
				Uri uri = Uri.parse(outurl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		// The back image runs exit, the same path as the hardware back key.
		case R.id.webview_back_img:	
			exit();
 			break;
		case R.id.webview_share_icon:
			getShareContent();
			break;
		default:
			break;
		}
	}
	/**
	 * Injects script that reads the content attribute of the first element named description and
	 * passes it to javascriptGetShareContent. On a page without such an element the script throws
	 * before reaching the bridge.
	 */
	private void getShareContent(){
		mWebView.loadUrl("javascript:window.myWebView.javascriptGetShareContent(document.getElementsByName('description')[0].content);");
	}
	/**
	 * Called from page script on a thread other than the UI thread; a non-empty description is
	 * URL-decoded as UTF-8, e.g. "a%20b" becomes "a b".
	 */
	@JavascriptInterface
	public void javascriptGetShareContent(String description){
		if(!TextUtils.isEmpty(description)){
			try {
				description =  URLDecoder.decode(description, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Snapshots the WebView's drawing cache as JPEG at quality 70. The bitmap is recycled after
	 * compressing, the cache is destroyed on both paths, and null is returned when no cache bitmap
	 * exists.
	 */
	private byte[] getImagbyte(){
		mWebView.setDrawingCacheEnabled(true);
    mWebView.buildDrawingCache();
    // 获得缓存的截屏
    Bitmap b1 = mWebView.getDrawingCache();
    byte[] imagebyte = null;
    if(b1 != null){
    	ByteArrayOutputStream out = new ByteArrayOutputStream();  
    	b1.compress(Bitmap.CompressFormat.JPEG, 70, out) ; 
    	try {
				if(!b1.isRecycled() ){
					b1.recycle() ;
				}
		    	out.flush() ;
		    	out.close() ;
		    	mWebView.destroyDrawingCache() ;
				} catch (IOException e) {
					e.printStackTrace();
				}
    	// Reading the bytes after close still works, because closing a ByteArrayOutputStream has
    	// no effect.
    	imagebyte = out.toByteArray();
    } else {
    	mWebView.destroyDrawingCache() ;
    }
    return imagebyte;
	}
	
	/**
	 * URLs containing the listed host always load without extra headers. Others carry preUrl as
	 * the Referer once a page has started; on the first load from onCreate, preUrl is still null.
	 */
	private void visitUrl(String url){
		try {
			if (url.contains("k.sohu.com")) {
				mWebView.loadUrl(url);
			} else {
				if (preUrl != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", preUrl);
					mWebView.loadUrl(url, extraHeaders);
				} else {
					mWebView.loadUrl(url);
				}
			}
		} catch (Exception e) {
			// Load failures are only logged; the screen stays open with whatever was shown.
			e.printStackTrace();
		}		
	}
	
	/**
	 * Loads without any Referer header, unlike visitUrl.
	 */
	private void visitUrlByWeiboUrl(String url){
		try {
			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	// 返回键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always exits instead of stepping back in history; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When mWebView is still set, repeats exit's teardown, removing the view from its parent
	 * before destroy. connRev is nulled after unregistering, so the receiver is unregistered only
	 * once.
	 */
	protected void onDestroy() {
		if (mWebView != null && layoutWebView != null) {
			layoutWebView.removeView(mWebView);
			mWebView.setFocusable(true);
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.destroy();
			mWebView = null;
		}
		if (null != connRev) {
			connRev.unRegisterReceiver(this);
			connRev = null;
		}
		super.onDestroy();
	}

	// 打开电话
	private void phoneDialer(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ url.substring(SCHEME_WTAI_MC.length())));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DomStorage {
		// 开启DOM Storage
		public void setDomStorageEnabled(WebView web) {
			web.getSettings().setDomStorageEnabled(true);
		}
	}
	

	/**
	 * Find view by ID
	 */
	protected void findView() {
		// Must run before the web clients use progressBar and urlEdit; the title shows app_name
		// until onReceivedTitle replaces it.
		progressBar = (ProgressBarView)findViewById(R.id.progressBar);
		urlEdit = (TextView)findViewById(R.id.webEdit);
		urlEdit.setText(getResources().getString(R.string.app_name));
		edit_layout = findViewById(R.id.edit_layout);
		back_icon = (ImageView)findViewById(R.id.back_btn);
		// The back icon finishes through GOHOME, which skips the cookie cleanup that EXIT
		// performs.
		back_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goHome();
			}
		});
	}


	/**
	 * Same action as the outchain toolbar button: opens outurl externally when it is set.
	 */
	View.OnClickListener openWithBrowserListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(!TextUtils.isEmpty(outurl)){
				Uri uri = Uri.parse(outurl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	};
	
	View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	/** 退出浏览器 */
	public void exit() {
		// Destroys and drops the WebView at once, then posts EXIT, so cookie cleanup and finish
		// run on a later handler pass.
		if (null != mWebView) {
			layoutWebView.removeView(mWebView);
			mWebView.setFocusable(true);
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.destroy();
			mWebView = null;
		}
		mHandler.sendEmptyMessage(EXIT);		
	}
	
	/** 后退一个链接 */
	public void goBack() {
		// These post to mHandler instead of navigating directly, so the action runs on a later
		// message-loop pass.
		mHandler.sendEmptyMessage(GOBACK);
	}
	
	/** 前进一个链接 */
	public void goForward() {
		mHandler.sendEmptyMessage(GOFORWARD);
	}

	/** 回到首页 */
	public void goHome() {
		mHandler.sendEmptyMessage(GOHOME);
	}

	/**
	 * Created without a Looper argument, so it runs on the main thread that constructed the
	 * activity. GOBACK and GOFORWARD dereference mWebView and assume exit has not run yet.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case EXIT:	// 结束
			{
				// Session cookies are removed and synced before finishing; persistent cookies are
				// kept.
				CookieSyncManager.createInstance(WebViewActivity.this);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeSessionCookie();
				CookieSyncManager.getInstance().sync();
				finish();
				break;
			}
			case GOBACK:	// 后退
			{	
				if (mWebView.canGoBack()) {		//当有上一页
					mWebView.goBack();
				}
				break;
			}
			case GOFORWARD:	// 前进
			{				
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				break;
			}
			// GOHOME only finishes; it lacks a break but is the last case, so nothing falls
			// through.
			case GOHOME:
			{
				finish();	
			}
			}	
			super.handleMessage(msg);
		}
	};
	/**
	 * Looks up a public no-argument WebView method by name and invokes it on mWebView; lookup or
	 * invocation failures are only logged.
	 */
	private void callHiddenWebViewMethod(String name){
		if (mWebView!=null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 增加网络监听，网络变化自动提示
	class NetConnReceiver extends BroadcastReceiver
	{
		/**
		 * The context argument is ignored; registration happens separately through
		 * registerReceiver.
		 */
		public NetConnReceiver(Context context) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A null intent yields a null action, which fails the equals check below.
			String action = intent == null?null:intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				// Warns only when all connectivity is lost; regaining a network stays silent.
				boolean isLost = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (isLost)
				{
					CustomToast.showWarning(context, R.string.networkNotAvailable).show();
				}
			}
		}
		/**
		 * Registers this receiver for connectivity changes. Each call must be paired with one
		 * unRegisterReceiver, since unregistering a receiver that is not registered throws
		 * IllegalArgumentException.
		 */
		public void registerReceiver(Context context)
		{
			final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); 
			context.registerReceiver(this, filter);  
		}
		public void unRegisterReceiver(Context context)
		{
			context.unregisterReceiver(this);
		}
	}
}
