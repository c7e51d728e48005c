/*
 * Hosts the app's web interface in a WebView and connects page JavaScript to native features:
 * payments, WeChat login, sharing, photo upload, contact import, a solar/lunar date picker and QQ
 * chat. Page scripts call the JSObject methods exposed as "android". Those methods store their
 * arguments in activity fields and post Message codes to the main-thread handler, which does the
 * UI or SDK work. Results go back to the page as javascript: URLs passed through loadUrl, which
 * also records currentUrl for pull-to-refresh. Server requests carry an MD5 sign built from
 * selected values followed by APP_KEY. The WebView is configured and loaded only after the
 * permission request succeeds.
 */
package com.dorrotec.qiming;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorrotec.qiming.alipay.AliPay;
import com.dorrotec.qiming.alipay.PayResult;
import com.dorrotec.qiming.http.HttpUtils;
import com.dorrotec.qiming.http.RequestImpl;
import com.dorrotec.qiming.pay.WechatPay;
import com.dorrotec.qiming.pay.WechatPayBean;
import com.dorrotec.qiming.util.BadgeUtil;
import com.dorrotec.qiming.util.ContactsTool;
import com.dorrotec.qiming.util.CookieUtil;
import com.dorrotec.qiming.util.DeviceUtil;
import com.dorrotec.qiming.util.DoubleClickTitleView;
import com.dorrotec.qiming.util.EncryptUtil;
import com.dorrotec.qiming.util.Environments;
import com.dorrotec.qiming.util.FileDownloadService;
import com.dorrotec.qiming.util.FileUtil;
import com.dorrotec.qiming.util.HttpResponseHandler;
import com.dorrotec.qiming.util.JsonUtil;
import com.dorrotec.qiming.util.LoginUtil;
import com.dorrotec.qiming.util.LunarCalendar;
import com.dorrotec.qiming.util.LunarUtil;
import com.dorrotec.qiming.util.MathsUtil;
import com.dorrotec.qiming.util.NetWorkUtils;
import com.dorrotec.qiming.util.PhotoUtil;
import com.dorrotec.qiming.util.ProgressDialogBar;
import com.dorrotec.qiming.util.RequstClient;
import com.dorrotec.qiming.util.SettingParameter;
import com.dorrotec.qiming.util.ShareJsonInfo;
import com.dorrotec.qiming.util.ShareUtil;
import com.dorrotec.qiming.util.SystemBarTintManager;
import com.dorrotec.qiming.util.SystemUtils;
import com.dorrotec.qiming.util.TagUtil;
import com.dorrotec.qiming.util.UploadUtil;
import com.dorrotec.qiming.view.SharePopupWindow;
import com.dorrotec.qiming.view.TimeDialog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler field is an anonymous Handler subclass that holds a reference to this activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class BaseActivity extends FragmentActivity {
	/** 接口地址前缀 */
	private static final String DATA_URL_PREFIX = "https://www.site.example/api/";
	/** 签名密钥 */
	private static final String APP_KEY = "YOUR_SIGN_KEY";
	/** JS回调函数名（可带点号的标识符路径） */
	private static final Pattern JS_CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	/**
	 * Message codes for handler. The public ones can also be posted by other classes that receive
	 * handler, such as WechatPay, AliPay, LoginUtil and ShareUtil. Besides these, handler also
	 * switches on the bare codes 77–80 and 98–100, so new constants must not reuse those values.
	 */
	private static final int SET_MSG_SHARE = 33;
	private static final int SetHistoryLink = 34;
	public static final int ADVIEW_SHOW = 32;
	public static final int CLOSE_WINDOW = 30;
	public static final int APAY_PAY = 31;
	protected static final int MSG_REFRESH = 1;
	private static final int START_QQ_CHAT = 36;
	private static final int START_QGROUP_CHAT = 37;
	
	public static final int PAY_SUCCESS = 8;
	public static final int PAY_FAIL = 9;
	public static final int PAY_CANCEL = 10;
	public static final int WEL_PAGE = 11;
	public static final int LOGIN_SUCCESS = 12;
	public static final int OPEN_NEW_PAGE = 13;
	public static final int ADD_NUMBER_FINISH = 14;
	public static final int LOGIN_FAIL = 17;
	public static final int MSG_PAY_ALI = 18;
	public static final int OPEN_PROGRESS = 19;
	public static final int CLOSE_PROGRESS = 20;
	public static final int UPLOAD_FILE_START = 21;
	public static final int UPLOAD_FILE_OVER = 22;
	public static final int SHARE_SUCCESS = 23;
	public static final int COPY_SUCCESS = 24;
	public static final int STOP_REFREASH = 25;
	private static final int MSG_SHARE_JSON = 26;

	/**
	 * These values double as dialog item indexes in showPhotoDialog (item 0 is camera, item 1 is
	 * gallery) and as request codes in onActivityResult, so their order must match the item array.
	 */
	public final int UPLOADPHOTO_CAMERA = 0;
	public final int UPLOADPHOTO_LOCATION = 1;

	private static final int MSG_PAY_WECHAT = 4;
	/** 微信登录 */
	private static final int MSG_LOGIN_WECHAT = 5;
	/** QQ登录 */
	private static final int MSG_LOGIN_QQ = 6;
	private static final int MSG_SHARE = 7;
	private static final int MSG_SET_TITLE = 2;
	private static final int OPEN_TIME_DIALOG = 35;
	/** 两次按返回键退出的间隔（毫秒） */
	private static final int INTERVAL = 1500;

	/**
	 * pb shows page-load progress; chromeClient hides it when progress reaches 100.
	 */
	private ProgressBar pb;
	public WebView browser;
	private SwipeRefreshLayout swipeLayout;
	protected DoubleClickTitleView titleView;

	protected float mScreenDensity;
	protected int mScreenWidth;
	protected int mScreenHeight;

	public RelativeLayout adviewLayout;
	protected BannerView bv;

	/**
	 * Last non-javascript: URL passed to loadUrl; pull-to-refresh and MSG_REFRESH reload it.
	 */
	protected String currentUrl = "";
	/**
	 * Filled by the JS share methods and read later, at popup or share time, so the latest call
	 * always wins.
	 */
	private ShareContent shareContent = null;
	private WechatPayBean wechatPay = null;
	private String titleString;

	private Activity activity;

	/**
	 * pdb is used for WeChat login and contact import/clear progress. pdb1 is the "导入中" dialog
	 * opened by GetMobileList. upProgressDialogBar covers a photo upload. Each is dismissed
	 * through its own message codes.
	 */
	private ProgressDialogBar pdb = null;
	private ProgressDialogBar upProgressDialogBar = null;
	private PayReceiver payReceiver = null;
	/**
	 * Counts contact-import progress messages (code 77). It is reset to 0 when the import finishes
	 * (78) or fails (80).
	 */
	private int addNums = 0;
	private ProgressDialogBar pdb1;
	/**
	 * Order id from the GetMobileList response; it is sent back and signed in the ImportNotify
	 * requests.
	 */
	private String orderIdString = "";
	private String msgFlag = "";

	private String mPhotoPath = "";
	private boolean mPictureIsExist = false;
	/**
	 * Upload parameters saved by JSObject.Upload and used later, after the photo picker returns:
	 * targetString goes into the upload URL, and callbackString names the JS function that
	 * receives the result.
	 */
	private String targetString = "";
	private String callbackString = "";
	private ShareUtil shareUtil;
	/**
	 * Minimum width and height in pixels an uploaded image must have; both 0 until Upload sets
	 * them.
	 */
	private  int wBmp = 0;
	private  int hBmp = 0;
	private String inputname = "";
	private View appxBannerContainer;
	/**
	 * Order id saved by wxpay or alipay. After a successful payment, a non-empty value triggers
	 * the jump-URL lookup in notificationPay.
	 */
	private String parentorderid = "";
	
	/**
	 * Initial time string in "yyyy-MM-dd HH:mm" form and the dialog mode. Both are set by the
	 * calendar JS methods before OPEN_TIME_DIALOG is posted.
	 */
	private String settime;
	private String dialogType;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always toasts.
	 */
	private long mExitTime;

	@SuppressLint("CheckResult")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before the permission result, so browser and its "android" interface
		// already exist when initWebview loads the first page.
		AppApplication.getInstance().addActivity(this);
		RxPermissions rxPermissions  = new RxPermissions(this);
		rxPermissions.setLogging(true);
		setContentView(R.layout.activity_main);
		activity = BaseActivity.this;

		shareUtil = new ShareUtil(activity);

		titleString = getString(R.string.app_name);
		initView();
		payReceiver = new PayReceiver();
		IntentFilter filter = new IntentFilter("com.qixiao.pay_notify_action");
		registerReceiver(payReceiver, filter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mScreenDensity = dm.density;
		//获取手机权限
		rxPermissions.requestEachCombined(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) {
						if (permission.granted) {
							//同意后调用
							initWebview();
							DeviceUtil mDeviceUtil = new DeviceUtil(BaseActivity.this);
							AppApplication.getInstance().setDeviceJsonString(mDeviceUtil.getDeviceJsonString());
						}else{
							Toast.makeText(BaseActivity.this, "权限不通过，APP无法正常使用！",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		WebSettings webSettings = browser.getSettings();
		//获取渠道号
		String channel = FileUtil.getChannelName(BaseActivity.this);
		// If the device id is null or empty, ANDROID_ID is used instead, so the UA tag and the
		// push alias always share the same identifier.
		TelephonyManager telephonyManager = (TelephonyManager) AppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		//手机IMEI
		String imei = telephonyManager.getDeviceId();
		if (imei == null || imei.equals("")){
			imei = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
		}
		//设置webview的UA
		StringBuffer webviewBuffer = new StringBuffer(webSettings.getUserAgentString());
		webviewBuffer.append(";{qm-android:" + imei +"}");
		webviewBuffer.append(";{versionCode:"+ Environments.getVersionName()+"}");
		TagUtil.TagDebug("channel:" + channel);
		// The extendid tag is whatever follows the first underscore in the channel name: "abc_12"
		// gives 12. A channel without an underscore gives indexOf -1 + 1 = 0, so the whole name is
		// used; an empty channel gives 0.
		if(!channel.equals(""))
			webviewBuffer.append(";{extendid:"+ channel.substring(channel.indexOf("_")+1)+"}");
		else
			webviewBuffer.append(";{extendid:0}");
		//绑定极光推送服务用的唯一标识为imei
		JPushInterface.setAlias(getApplicationContext(), imei, new TagAliasCallback() {
			@Override
			public void gotResult(int i, String s, Set<String> set) {
				Log.d("jpush", "极光推送绑定:" + i + "-" + s + "-" + set);
			}
		});
		TagUtil.TagDebug("UA=" + webviewBuffer.toString());
		// replaceAll turns every slash in the whole UA into a semicolon, including the WebView's
		// own tokens: "Mozilla/5.0" becomes "Mozilla;5.0".
		webSettings.setUserAgentString(webviewBuffer.toString().replaceAll("/", ";"));
		// 不支持缩放
		webSettings.setSupportZoom(false);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 支持viewport
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		// A new WebViewClient is installed here, so the inner WebClient class is not what this
		// WebView uses.
		browser.setWebChromeClient(new chromeClient());
		browser.setWebViewClient(new WebViewClient() {
			// Returning false lets the WebView load the URL itself. That happens for non-network
			// schemes (javascript:, file:, asset pages) and for any URL on the same host as
			// DATA_URL_PREFIX, which includes the home page loaded below. Any other http(s) host
			// opens through ACTION_VIEW, outside the view that carries the "android" interface.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 站外链接交给系统浏览器打开，不在带android接口的webview中加载
				if (!URLUtil.isNetworkUrl(url) || Uri.parse(DATA_URL_PREFIX).getHost().equals(Uri.parse(url).getHost()))
					return false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败时不加载页面
				handler.cancel();
			}
		});
		loadUrl("https://www.site.example/home/index.html");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		pb = (ProgressBar) findViewById(R.id.pb);
		browser = (WebView) findViewById(R.id.webview);
		// The interface name "android" is what page scripts call; every @JavascriptInterface
		// method of JSObject is reachable from any page this WebView loads.
		browser.addJavascriptInterface(new JSObject(), "android");
		browser.setDownloadListener(new WebViewDownLoadListener());
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		titleView = (DoubleClickTitleView) findViewById(R.id.titleView);
		titleView.setOnDoubleClickListener(new DoubleClickTitleView.OnDoubleClickListener() {

			@Override
			public void OnDoubleClick() {

				browser.scrollTo(0, 0);

			}
		});
		// Pull-to-refresh reloads currentUrl, which never holds a javascript: URL, so a refresh
		// reloads the page rather than repeating a callback.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadUrl(currentUrl);
			}
		});

		titleView.setHistoryOnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewPageActivity.class);
				intent.putExtra("url", "https://www.site.example/home/history.html");
				intent.putExtra("title", "历史记录");
				startActivity(intent);
			}
		});
		swipeLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		titleView.setBackOnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 退出程序
	 *
	 */
	public void exit() {
		// Double-press exit. A press at t=0 toasts and stores 0; a press at t=1000 gives 1000 ≤
		// 1500, so the activity finishes; a press at t=2000 instead toasts again and restarts the
		// window.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(BaseActivity.this, "再按一次退出应用"	, Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Sets or clears only the translucent-status bit in the window flags and leaves the other
	 * flags unchanged.
	 */
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 设置状态条颜色
	 *
	 */
	protected void setNavigationBarColor(Activity activity) {
		// Translucent status is turned on only from KitKat up. The tint manager is still created
		// and enabled on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setTintColor(activity.getResources().getColor(
				R.color.title_color));
	}

	/**
	 * Keeps every navigation inside the same view by loading the URL itself and returning true.
	 */
	class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
			view.loadUrl(url);
			TagUtil.TagDebug("new url=" + url);
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}
	}

	class chromeClient extends WebChromeClient {

		private Animation animation;

		/**
		 * Below 100 the spinner and the bar are shown and the bar animation restarts on every
		 * progress tick. At 100 both are hidden, which also ends a pull-to-refresh started by the
		 * user.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				swipeLayout.setRefreshing(false);
				pb.setVisibility(View.GONE);

			} else {
				if (!swipeLayout.isRefreshing())
					swipeLayout.setRefreshing(true);
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);

				pb.setProgress(newProgress);
				animation = AnimationUtils.loadAnimation(activity, R.anim.web_animation);
				pb.startAnimation(animation);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only logs; the title bar is set through the setTitle JS method, not from the page
			// title.
			String str = getIntent().getStringExtra("title");
			if (str != null && !title.equals("")) {
				TagUtil.TagDebug("ReceivedTitle =" + title);
			}
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * thread. The JS interface methods run on a WebView background thread, which is why they
	 * mostly post here instead of touching views directly.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case ADVIEW_SHOW:
				if (appxBannerContainer != null) {
					appxBannerContainer.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_SET_TITLE:
				if (titleView != null) {
					String title = (String) msg.obj;
					// The title arrives Base64-encoded; if decoding yields an empty string, the
					// app name is shown instead.
					String base64Title = EncryptUtil.decryptBASE64(title);
					if (base64Title.equals(""))
						titleView.setTitle(titleString);
					else
						titleView.setTitle(base64Title);
						
				}
				break;


			case MSG_REFRESH:

				loadUrl(currentUrl);

				break;

			case CLOSE_PROGRESS:
				if (pdb1 != null && pdb1.isShowing())
					pdb1.dismiss();
				break;
			// There is no break, so control falls through into OPEN_NEW_PAGE, which only breaks.
			case WEL_PAGE:
				adviewLayout.setVisibility(View.GONE);
				setNavigationBarColor(activity);
			case OPEN_NEW_PAGE:
				break;
			// Besides stopping the spinner, this disables pull-to-refresh for the rest of this
			// activity's life; nothing here enables it again.
			case STOP_REFREASH:
				
				swipeLayout.setRefreshing(false);
				//如果当前页面,直接禁用刷新
				swipeLayout.setEnabled(false);
				
				TagUtil.TagDebug("禁止刷新 stop refresh---:");
				break;
			case MSG_PAY_WECHAT:
				TagUtil.TagDebug("微信支付");
				// Uses the wechatPay bean filled by JSObject.wxpay just before this message was
				// posted.
				new WechatPay(activity, wechatPay, handler);
				break;
			case MSG_SHARE:
				if (shareContent != null){

					shareUtil.shareData(
							shareContent.title,
							shareContent.text,
							shareContent.url,
							shareContent.image_url,
							handler);
				}

				break;
			case MSG_SHARE_JSON:
				String jsonString = (String) msg.obj;
				String shareString  = EncryptUtil.decryptBASE64(jsonString);
				TagUtil.TagDebug(shareString);
				// The payload is Base64 JSON; it is decoded and mapped to ShareJsonInfo before
				// being handed to ShareUtil.
				ShareJsonInfo shareJsonInfo = JsonUtil.fromJson(shareString,ShareJsonInfo.class);
				shareUtil.shareData(shareJsonInfo,handler);
				break;
			case APAY_PAY:
				break;
			case MSG_PAY_ALI:// 支付宝
				String aliRlt = (String) msg.obj;

				// msg.obj is the raw order string the page passed to JSObject.alipay, forwarded
				// unchanged.
				new AliPay(activity, handler).pay(aliRlt);

				break;
			case MSG_LOGIN_WECHAT:
				TagUtil.TagDebug("微信登录");
				// pdb stays on screen until LoginUtil reports back with LOGIN_SUCCESS or
				// LOGIN_FAIL, where it is dismissed.
				if (LoginUtil.isWXExist(activity)) {
					pdb = ProgressDialogBar.createDialog(activity);
					pdb.show();
					LoginUtil.wechatLogin(activity, handler);
				} else {
					showToast("请先安装微信",R.drawable.icon_quxiao_unfocused);
				}
				break;
			case MSG_LOGIN_QQ:
				break;
			case LOGIN_FAIL:
				if (pdb != null && pdb.isShowing())
					pdb.dismiss();
				TagUtil.showToast("抱歉，授权失败");
				break;
			case LOGIN_SUCCESS:
				UserInfo userInfo = (UserInfo) msg.obj;
				loginUserResponse(userInfo);
				if (pdb != null && pdb.isShowing())
					pdb.dismiss();
				break;
			case UPLOAD_FILE_OVER:
				// The callback name must be a plain or dotted JS identifier, otherwise nothing is
				// loaded. Double quotes in the result are escaped: callback App.done with result
				// {"a":1} becomes javascript:App.done("{\"a\":1}").
				upProgressDialogBar.dismiss();
				String uploadResult = (String) msg.obj;
				if (callbackString == null || !JS_CALLBACK_NAME.matcher(callbackString).matches()) {
					TagUtil.TagDebug("callback=" + callbackString);
					break;
				}
				StringBuffer strB = new StringBuffer("javascript:");
				strB.append(callbackString);
				strB.append("(\"" + uploadResult.replace("\"", "\\\"") + "\")");
				TagUtil.TagDebug(strB.toString());
				loadUrl(strB.toString());

				break;
			case UPLOAD_FILE_START:
				upProgressDialogBar = ProgressDialogBar.createDialog(activity);
				upProgressDialogBar.show();
				break;
			case SHARE_SUCCESS:
				// msg.arg1 indexes this array, so it must be 0–4; for example 1 selects
				// wx_timeline. Any other value throws ArrayIndexOutOfBoundsException.
				String [] platArrays = {"wx_friend","wx_timeline","qq","qzone","weibo"};
				String platform = platArrays[msg.arg1];
				String infoShort = (String) msg.obj;
				// Whitespace is stripped from the Base64 text so the value used in the URL and the
				// value fed to the MD5 sign are identical. The sign covers encoded info + platform
				// + APP_KEY; the uid appended afterwards is not signed.
				String encodeInfo = EncryptUtil.encryptBASE64(infoShort).replace("\r", "").replace("\n", "").replace("\t", "");
				StringBuffer shareBuffer = new StringBuffer();
				shareBuffer.append(DATA_URL_PREFIX + "get/?action=ShareNotify&url=");
				shareBuffer.append(encodeInfo);
				shareBuffer.append("&to="+platform);
				shareBuffer.append("&sign=");
				shareBuffer.append(MathsUtil.GetMD5Code(encodeInfo + platform + APP_KEY));
				
				// Copies the WebView's cookie into RequstClient so the notification is sent as the
				// logged-in user.
				RequstClient.setClientCookie(activity,CookieUtil.getWebUrlCookie(activity));
				RequstClient.get(shareBuffer.append("&uid=").append(CookieUtil.getCookieUserId(activity)).toString(), 
						new HttpResponseHandler(null, handler, 1));
				break;
			case COPY_SUCCESS:			
				String string = (String) msg.obj;
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
				// Uses the text ClipboardManager, so the copied content is plain text.
				clipboard.setText(string);
				showToast("复制成功",R.drawable.icon_queding_unfocused);
				break;
			case PAY_SUCCESS:
				notificationPay("wx", true);
				break;
			case PAY_FAIL:
				break;
			case PAY_CANCEL:
				break;
			// Alipay results go through notificationPay with the alipay type; a false result makes
			// no JS call and no jump.
			case AliPay.SDK_PAY_FLAG:// 支付宝支付结果
				String resultInfo = (String) msg.obj;
				PayResult payResult = new PayResult(resultInfo);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
					notificationPay("alipay", true);
				} else {
					notificationPay("alipay", false);
				}
				break;
			case OPEN_PROGRESS:
				// Opens pdb1 only if none is showing; otherwise just resets its message.
				if (pdb1 == null || !pdb1.isShowing()) {
					pdb1 = ProgressDialogBar.createDialog(activity);
					pdb1.show();
					pdb1.setProgressMsg("导入中...");
					break;
				}
				pdb1.setProgressMsg("导入中...");
				break;
			case CLOSE_WINDOW:
				if (msg.obj != null){
					TagUtil.showToast((String)msg.obj);
				}
				activity.finish();
				break;
			//设置当前页面分享
			case SET_MSG_SHARE:
				// In MainActivity the share popup opens immediately. In other activities the
				// title's share button is wired instead, and it reads shareContent at click time,
				// so later SetShareApp calls change what that button shares.
				if (activity.getClass().toString().contains("MainActivity")){
					
					SharePopupWindow popupWindow = new SharePopupWindow(activity, shareContent.title,shareContent.text,shareContent.url,shareContent.image_url);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.update();
				}else{
					titleView.setShareOnListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SharePopupWindow popupWindow = new SharePopupWindow(activity, shareContent.title,shareContent.text,shareContent.url,shareContent.image_url);
							popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							popupWindow.update();
							
						}
					});
					
				}
					
				break;
			//设置历史分享链接
			case SetHistoryLink:
				// The map is built by JSObject.SetHistoryLink. An empty or null url hides the
				// history button; otherwise the button opens that url and title in
				// NewPageActivity, replacing the default history listener from initView.
				Map<String, String> map = (Map<String, String>) msg.obj;
				final String url = map.get("url");
				final String title = map.get("title");
				
				if (url == null || url.equals("")){
					titleView.hiddenHistoryBtn(true);
				}else{
					titleView.hiddenHistoryBtn(false);
					titleView.setHistoryOnListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, NewPageActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("title", title);
							startActivity(intent);
						}
					});
				}
				break;
			
				
			case OPEN_TIME_DIALOG:
				// The input id is kept in inputname so the picked date can be returned to the
				// right page field in SetCalendar.
				inputname = (String) msg.obj;
				openCanlendarDialog();
				break;
			case START_QQ_CHAT:
				String qq = (String) msg.obj; 
				String chatUrl="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri .parse(chatUrl)));
		        
		        break;
			case START_QGROUP_CHAT:
				String groupKey = (String) msg.obj;
				joinQQGroup(groupKey);
				break;
			// 联系人导入进度
			case 77:
				// msg.arg1 is the total count and addNums the running count: the third message
				// with arg1 = 10 shows "导入中...3/10". When pdb is first created here,
				// CLOSE_PROGRESS is posted to close the separate pdb1 dialog opened by
				// GetMobileList.
				addNums++;
				if (pdb != null && pdb.isShowing()) {
					pdb.setProgressMsg("导入中..." + addNums + "/" + msg.arg1);
					break;
				}
				pdb = ProgressDialogBar.createDialog(activity);
				pdb.show();
				pdb.setProgressMsg("导入中..." + addNums + "/" + msg.arg1);
				handler.sendEmptyMessage(CLOSE_PROGRESS);
				break;
			// 联系人导入完成，通知服务端
			case 78:
				// The sign input is "success" + orderId + APP_KEY, which is not the order of the
				// query parameters; the failure branch below uses "error" in the same place.
				RequstClient.get(DATA_URL_PREFIX + "get/?action=ImportNotify&o=" + BaseActivity.this.orderIdString
						+ "&msg=success" + "&sign="
						+ MathsUtil.GetMD5Code("success" + BaseActivity.this.orderIdString + APP_KEY),
						new HttpResponseHandler(null, handler, 1));
				if (pdb != null && pdb.isShowing())
					pdb.dismiss();
				showToast("导入完成", R.drawable.icon_queding_unfocused);
				addNums = 0;
				break;
			// 联系人清除进度
			case 79:
				if (pdb != null && pdb.isShowing()) {
					pdb.setProgressMsg("清除中..." + msg.arg1 + "/" + msg.arg2);
					break;
				}
				pdb = ProgressDialogBar.createDialog(activity);
				pdb.show();
				pdb.setProgressMsg("清除中..." + msg.arg1 + "/" + msg.arg2);
				break;
			// 联系人导入失败，通知服务端
			case 80:
				RequstClient.get(DATA_URL_PREFIX + "get/?action=ImportNotify&o=" + BaseActivity.this.orderIdString
						+ "&msg=error" + "&sign="
						+ MathsUtil.GetMD5Code("error" + BaseActivity.this.orderIdString + APP_KEY),
						new HttpResponseHandler(null, handler, 1));
				if (pdb != null && pdb.isShowing())
					pdb.dismiss();
				addNums = 0;
				break;
			// Both codes only close the pdb1 progress dialog.
			case 98:
				handler.sendEmptyMessage(CLOSE_PROGRESS);
				break;
			case 99:
				handler.sendEmptyMessage(CLOSE_PROGRESS);
				break;
			// 获取号码列表的返回
			case 100:
				// Only arg1 == 0 passes the body on to addFansResponse; any other value is
				// ignored.
				if (msg.arg1 == 0) {
					addFansResponse((String) msg.obj);
				}
				break;

			default:
				break;
			}
		};
	};
	
	

	/**
	 * Builds the login call and its sign. The MD5 input puts the fields in the order given in the
	 * comment below, with "wx" as the identify type; the JS arguments use a different order (type,
	 * openid, nickname, headimgurl, country, province, city, sex, sign). Both orders must stay in
	 * step with the page's App.Login.
	 */
	private void loginUserResponse(UserInfo userInfo) {
		/*
		 * 格式：city+country+headimgurl+identify_type+nickname+openid
		 * +province+sex+登录密钥
		 */

		StringBuffer buffer = new StringBuffer(userInfo.city);
		buffer.append(userInfo.country);
		buffer.append(userInfo.headimgurl);
		buffer.append("wx");
		buffer.append(userInfo.nickname);
		buffer.append(userInfo.openid);
		buffer.append(userInfo.province);
		buffer.append(userInfo.sex);
		buffer.append(APP_KEY);

		String pre = buffer.toString();
		StringBuffer strBBuffer = new StringBuffer("javascript:App.Login(\"wx\",");
		strBBuffer.append("\"" + userInfo.openid + "\"");
		strBBuffer.append(",");
		// Only the nickname is escaped; the other values are inserted into the quoted arguments as
		// they are.
		strBBuffer.append("\"" + escapeJs(userInfo.nickname) + "\"");
		strBBuffer.append(",");
		strBBuffer.append("\"" + userInfo.headimgurl + "\"");
		strBBuffer.append(",");
		strBBuffer.append("\"" + userInfo.country + "\"");
		strBBuffer.append(",");
		strBBuffer.append("\"" + userInfo.province + "\"");
		strBBuffer.append(",");
		strBBuffer.append("\"" + userInfo.city + "\"");
		strBBuffer.append(",");
		strBBuffer.append("\"" + userInfo.sex + "\"");
		strBBuffer.append(",");
		strBBuffer.append("\"" + MathsUtil.GetMD5Code(pre) + "\")");
		
		String loginUrl = strBBuffer.toString();
		TagUtil.TagDebug(strBBuffer.toString());
		loadUrl(loginUrl);




	}

	/** 转义反斜杠和双引号，避免破坏拼接的JS字符串 */
	private static String escapeJs(String value) {
		// Backslashes are doubled before quotes are escaped, so a\"b becomes a\\\"b and the quote
		// stays escaped; null is returned unchanged.
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private class WebViewDownLoadListener implements DownloadListener {

		/**
		 * 点击下载链接时交给FileDownloadService下载文件
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,

		String contentDisposition, String mimetype, long contentLength) {
			// 下载文件

			Toast.makeText(BaseActivity.this, "添加下载中..", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(BaseActivity.this, FileDownloadService.class);
			// The download is named after the current title bar text and handed to
			// FileDownloadService.
			intent.putExtra("Key_App_Name", titleView.getTitle());
			intent.putExtra("Key_Down_Url", url);
			startService(intent);

		}

	}

	private void addFansResponse(String httpResponse) {
		try {
			JSONObject jsonObject = new JSONObject(httpResponse);
			// When rlt is "OK", list holds Base64 JSON with orderid and a list of {id, number}
			// entries. Any other rlt closes pdb1 and reports it to the page through
			// App.ImportError; a parse error only closes pdb1.
			String rlt = jsonObject.optString("rlt");
			if (rlt.equals("OK")) {
				String list = jsonObject.optString("list");
				msgFlag = rlt;
				// pdb is cleared so the first import progress message (77) creates a fresh dialog.
				pdb = null;
				String base64Str = EncryptUtil.decryptBASE64(list);
				TagUtil.TagDebug("json str=" + base64Str);
				JSONObject jsonObject2 = new JSONObject(base64Str);
				orderIdString = jsonObject2.optString("orderid");
				final JSONArray array2 = jsonObject2.optJSONArray("list");

				// Contacts are built and inserted on a worker thread; ContactsTool receives
				// handler to report back. An empty list inserts nothing.
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
						for (int i = 0; i < array2.length(); i++) {
							NumberInfo numberInfo = new NumberInfo();
							JSONObject jContact = array2.optJSONObject(i);
							numberInfo.id = jContact.optInt("id");
							numberInfo.numberString = jContact.optString("number");
							numberInfos.add(numberInfo);
						}
						if (numberInfos.size() > 0)
							ContactsTool.insertContacts(activity, numberInfos, handler);
					}
				}).start();

			} else {
				handler.sendEmptyMessage(CLOSE_PROGRESS);
				TagUtil.TagDebug("rlt=" + rlt);
				StringBuffer buffer = new StringBuffer();
				buffer.append("javascript:App.ImportError(\""+rlt+"\")");
				TagUtil.TagDebug(buffer.toString());
				loadUrl(buffer.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagDebug(e.toString());
			handler.sendEmptyMessage(CLOSE_PROGRESS);

		}

	}

	protected void showToast(String content , int ico) {
		LayoutInflater inflater = getLayoutInflater();
		View toastView = inflater.inflate(R.layout.toast_layout, null);
		ImageView view = (ImageView) toastView.findViewById(R.id.imageview);
		// A non-zero icon makes the image visible; with 0 the image keeps its layout default
		// visibility.
		if (ico != 0) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(ico);
		}
		view.setImageResource(ico);
		TextView textview = (TextView) toastView.findViewById(R.id.textview);
		textview.setText(content);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * Listens for the pay-notify broadcast registered in onCreate. It reads the stored pay flag
	 * and reports success only when it equals PAY_SUCCESS; every other code counts as a failure.
	 */
	class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.qixiao.pay_notify_action")) {
				SettingParameter settingParameter = new SettingParameter();
				int payCode = settingParameter.getPayFlag();
				TagUtil.TagDebug(payCode + "");
				if (payCode == PAY_SUCCESS)
					notificationPay("wx", true);
				else
					notificationPay("wx", false);

			}
		}
	}

	/**
	 * Only a successful payment produces output. wx calls wxAppPayResult("0"), any other type
	 * calls payResult("9000"), and then, if parentorderid is set, a jump URL is fetched and opened
	 * in NewPageActivity. A failed payment does nothing here.
	 */
	private void notificationPay(String type, boolean pscode) {
		if (pscode) {
			StringBuffer buffer = new StringBuffer("javascript:");
			if (type.equals("wx"))
				buffer.append("wxAppPayResult(\"0\")");
			else
				buffer.append("payResult(\"9000\")");
			TagUtil.TagDebug(buffer.toString());
			loadUrl(buffer.toString());
			
			if (!TextUtils.isEmpty(parentorderid)) {
				HttpUtils.getJumpURL(new RequestImpl() {
					
					@Override
					public void loadSuccess(Object object) {
						// The response is expected to be JSON with url and title; a parse failure
						// is only logged and no page is opened.
						String jString = (String) object;
						try {
							JSONObject jObject = new JSONObject(jString);
							String jumpUrl = jObject.optString("url");
							String jumpTitle = jObject.optString("title");
							Intent intent = new Intent(BaseActivity.this,NewPageActivity.class);
							intent.putExtra("url", jumpUrl);
							intent.putExtra("title", jumpTitle);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void loadFailed(int requestCode, String message) {
						
					}
				}, parentorderid);
			}
		}

	}

	/**
	 * Methods exposed to page JavaScript as "android". They run on a WebView background thread, so
	 * most of them only save fields and post a Message to handler for main-thread work.
	 */
	class JSObject {
		@JavascriptInterface
		public void opennewcalendar(String id,String setTime,String y) {

			TagUtil.TagDebug("---打开时间控件 :" + id +",setime="+setTime+",y="+y);
			Message msg = Message.obtain();
			msg.what = OPEN_TIME_DIALOG;
			msg.obj = id;
			// settime and dialogType are written before the message is posted, so
			// openCanlendarDialog sees the values from this call.
			settime = setTime;
			dialogType = y;
			handler.sendMessage(msg);
		
			
		}
		/**js方法开启QQ聊天功能*/
		@JavascriptInterface
		public void openqqservice(String qq) {
			TagUtil.TagDebug("js --qqservice");
			Message msg = Message.obtain();
			msg.what = START_QQ_CHAT;
			msg.obj = qq;
			handler.sendMessage(msg);
		}
		/** 加入QQ群功能*/
		@JavascriptInterface
		public void qqzonelink(String qqLink) {
			Message msg = Message.obtain();
			msg.what = START_QGROUP_CHAT;
			msg.obj = qqLink;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void forbitrefresh() {
			
			Message msg = Message.obtain();
			msg.what = STOP_REFREASH;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void refresh() {
			Message msg = Message.obtain();
			msg.what = MSG_REFRESH;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void copyText(String info){
			Message msg = Message.obtain();
			msg.what = COPY_SUCCESS;
			msg.obj = info;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void CloseWindow(String info){
			Message msg = Message.obtain();
			msg.what = CLOSE_WINDOW;
			msg.obj = info;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void DropdownRefresh(String userInfo) {
			Message msg = Message.obtain();
			msg.what = STOP_REFREASH;
			// Sends the same STOP_REFREASH code as forbitrefresh; the userInfo argument is
			// attached but that handler case never reads it.
			msg.obj = userInfo;
			handler.sendMessage(msg);
			TagUtil.TagDebug("DropdownRefresh:" + userInfo);

		}

		
		/** 微信支付 */
		@JavascriptInterface
		public void wxpay(String p) {
			TagUtil.TagDebug("---wechat_pay :" + p);
			try {
				// The page passes camelCase keys (partnerId, prepayId, nonceStr, timeStamp, sign);
				// missing keys become empty strings through optString. Invalid JSON is logged and
				// nothing is posted.
				JSONObject jsonObject = new JSONObject(p);
				if (wechatPay == null){
					wechatPay = new WechatPayBean();
				}
				wechatPay.partnerid = jsonObject.optString("partnerId");
				wechatPay.prepay_id = jsonObject.optString("prepayId");
				wechatPay.noncestr =jsonObject.optString("nonceStr");
				wechatPay.timestamp = jsonObject.optString("timeStamp");
				wechatPay.sign = jsonObject.optString("sign");
				wechatPay.spbill_create_ip = SystemUtils.getLocalIpAddress(activity);
				Message message = Message.obtain();
				message.what = MSG_PAY_WECHAT;
				handler.sendMessage(message);
				
				// Saved after the message is posted, but before notificationPay can run, since
				// payment completes only after the user returns from the payment screen.
				parentorderid = jsonObject.optString("parentorderid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/** 微信登录 */
		@JavascriptInterface
		public void wechat_login() {
			Message msg = Message.obtain();
			msg.what = MSG_LOGIN_WECHAT;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void GetMobileList(int u , String timestamp) {
			// 判断权限
			if (ContactsTool.isAddContacts(activity)){
				StringBuffer getmobile = new StringBuffer(DATA_URL_PREFIX + "get/?action=GetMobileList&");
				getmobile.append("u="+u+"&");
				getmobile.append("timestamp="+timestamp+"&");
				getmobile.append("sign="+MathsUtil.GetMD5Code(timestamp+u+APP_KEY));
				RequstClient.get(getmobile.toString(), new HttpResponseHandler(null, handler, 0));
				handler.sendEmptyMessage(OPEN_PROGRESS);
				
			}else{
				showToast("请先开启应用读取联系人权限", 0);
			}
		}
		@JavascriptInterface
		public void setTitle(String title){
			Message msg = Message.obtain();
			msg.what = MSG_SET_TITLE;
			msg.obj = title;
			handler.sendMessage(msg);
		}
		@JavascriptInterface
		public void closeWindow(String para){
			TagUtil.TagDebug("closeWindow"+para);
			activity.finish();
		}
		@JavascriptInterface
		public void alipay(String p) {
			// Takes the third '&'-separated field and drops its first 14 characters and its last
			// one to get the order id. A string with fewer than three fields, or a third field
			// shorter than 15 characters, throws, and no payment message is posted.
			String[] params = p.split("&");
			String orderId = params[2];
			orderId = orderId.substring(14, orderId.length() - 1);
			parentorderid = orderId;
			TagUtil.TagDebug("---支付宝 :" + p);
			Message message = Message.obtain();
			message.what = MSG_PAY_ALI;
			message.obj = p;
			handler.sendMessage(message);

		}

		@JavascriptInterface
		public void opencalendar(String id) {

			TagUtil.TagDebug("---打开时间控件 :" + id);
			// Without a time from the page, the picker starts at the current time in the same
			// format openCanlendarDialog parses, in mode "1".
			settime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			dialogType = "1";
			Message msg = Message.obtain();
			msg.what = OPEN_TIME_DIALOG;
			msg.obj = id;
			handler.sendMessage(msg);
		
		}
		@JavascriptInterface
		public void SetHistoryLink(String url,String title){
			TagUtil.TagDebug("history link url="+url+",title="+title);
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", url);
			map.put("title",title);
			Message message = Message.obtain();
			message.obj = map;
			message.what = SetHistoryLink;
			handler.sendMessage(message);
		}

		/** 爱贝支付 */
		@JavascriptInterface
		public void iapppay(String params) {
		
			TagUtil.TagDebug("---爱贝支付 :" + params);

			Message message = Message.obtain();
			message.what = APAY_PAY;
			message.obj = params;
			handler.sendMessage(message);

		}

		/**
		 * Stores the size limit, target and callback before the picker opens; uploadImageFile and
		 * UPLOAD_FILE_OVER read them after the photo returns.
		 */
		@JavascriptInterface
		public void Upload(String target, String callbackall,int wth ,int hth) {
			TagUtil.TagDebug("target=" + target + ",callback=" + callbackall);
			wBmp = wth;
			hBmp = hth;
			targetString = target;
			callbackString = callbackall;
			// The picker choice comes back later through onActivityResult.
			showPhotoDialog();
		}

		/** 图片放大 */
		@JavascriptInterface
		public void ImageBrower(String str, int index) {

			TagUtil.TagDebug("urls=" + str + ",index=" + index);
			Intent intent = new Intent(activity, PhotoShowActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("imgs", str);
			startActivity(intent);
		}

		/** QQ登录 */
		@JavascriptInterface
		public void qq_login() {
			Message msg = Message.obtain();
			msg.what = MSG_LOGIN_QQ;
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void openQQ(String number) {
			TagUtil.TagDebug("open qq");
			if (FileUtil.isAppAvilible(BaseActivity.this, "com.tencent.mobileqq")){
				String chatUrl="mqqwpa://im/chat?chat_type=wpa&uin="+number;
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri .parse(chatUrl)));
			}else
				showToast("请先安装手机QQ", 0);
		}

		@JavascriptInterface
		public void SetShareApp(String app, String url, String ico,
				String content) {
			TagUtil.TagDebug("SetShareApp:" + app + " , " + url + " , " + ico
					+ ", " + content);
			if (shareContent == null) {
				shareContent = new ShareContent();
			}
			shareContent.image_url = ico;
			shareContent.text = content;
			shareContent.title = app;
			shareContent.url = url;
			shareContent.big_image = "";
			Message msg = Message.obtain();
			msg.what = SET_MSG_SHARE;
			handler.sendMessage(msg);

		}
		/**Json方式分享*/
		@JavascriptInterface
		public void shareJson(String shareInfo) {
			Message message = Message.obtain();
			message.what = MSG_SHARE_JSON;
			message.obj = shareInfo;
			handler.sendMessage(message);
		}
		
		@JavascriptInterface
		public void Share(String encrypt){
			// The argument is Base64 JSON with text, pic, title and url. A missing key throws
			// inside the try, leaving shareContent partly updated, and MSG_SHARE is still posted
			// with whatever it holds.
			String decryptString = EncryptUtil.decryptBASE64(encrypt);
			TagUtil.TagDebug("share JSON:"+decryptString);
			if (shareContent == null) {
				shareContent = new ShareContent();
			}
			
			try {
				JSONObject jsonObject = new JSONObject(decryptString);
				shareContent.text = jsonObject.getString("text");
				shareContent.image_url = jsonObject.getString("pic");
				shareContent.title = jsonObject.getString("title");
				shareContent.url = jsonObject.getString("url");
				shareContent.big_image = "";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = Message.obtain();
			msg.what = MSG_SHARE;
			handler.sendMessage(msg);
		}
		

		
		@JavascriptInterface
		public void OpenNewWindow(String url,String title){
			TagUtil.TagDebug("openWindow:"+url+",title:"+title);
			Intent intent = new Intent(activity, NewPageActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
			
		}
	
		@JavascriptInterface
		public void GoHome(String url,String title){
			TagUtil.TagDebug("openWindow:"+url+",title:"+title);
			// 打开后返回重新加载主页
			Intent intent = new Intent(activity, MainActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void OpenMessage(String url,String title,String read,String count){
			TagUtil.TagDebug("openWindow:"+url+",title:"+title);
			// When read is "Yes" and count is not 0, the launcher badge is set to count - 1, so
			// count 3 shows 2. A count that is not a number throws before the page opens.
			if(read.equals("Yes"))
			{
				if(Integer.parseInt(count)!=0)
				BadgeUtil.setBadgeCount(AppApplication.getInstance(), Integer.parseInt(count)-1, R.drawable.ic_launcher);
				// 设置栏显示数量自动减1
			}
			Intent intent = new Intent(activity, NewPageActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
		}

		/** 分享 */
		@JavascriptInterface
		public void Share(String ico, String bico, String url, String wtc,
				String tc) {
			TagUtil.TagDebug("share2:" + ico + " , " + bico + " , " + url
					+ " , " + wtc + ", " + tc);

			if (shareContent == null) {
				shareContent = new ShareContent();
			}
			shareContent.image_url = ico;
			shareContent.text = tc;
			shareContent.title = wtc;
			shareContent.url = url;
			shareContent.big_image = bico;
			Message msg = Message.obtain();
			msg.what = MSG_SHARE;
			handler.sendMessage(msg);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate; the null check covers an activity destroyed
		// before the receiver was created.
		if (payReceiver != null)
			unregisterReceiver(payReceiver);
	}

	@Override
	protected void onRestart() {
		// Reloads whatever the WebView shows when the activity comes back from the stopped state.
		browser.reload();
		
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传照片");
		builder.setItems(new CharSequence[] { "拍照上传", "上传相册" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case UPLOADPHOTO_CAMERA:
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Each capture gets a new UUID file name in this folder, so earlier
							// photos are never overwritten. mPhotoPath is saved here because the
							// camera result intent is not used to find the file.
							String strPath = Environment
									.getExternalStorageDirectory().getPath()
									+ "/xiayizhan/Camera/";
							File file = new File(strPath);
							if (!file.exists()) {
								file.mkdirs();
							}
							mPhotoPath = strPath + UUID.randomUUID().toString()
									+ ".jpg";
							file = new File(mPhotoPath);
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {

								}
							}
							Uri imageUri = Uri.fromFile(file);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(cameraIntent,
									UPLOADPHOTO_CAMERA);
							break;

						case UPLOADPHOTO_LOCATION:
							Intent uploadIntent = new Intent(Intent.ACTION_PICK,
									null);
							// Picks from the external image store; the chosen URI is turned into a
							// file path in onActivityResult.
							uploadIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(uploadIntent,
									UPLOADPHOTO_LOCATION);
							break;
						}
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPLOADPHOTO_CAMERA:
			// A camera result depends only on resultCode and mounted storage; the photo is read
			// from the mPhotoPath set before launch.
			if (resultCode != RESULT_OK) {
				return;
			}
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(activity, "SD不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			mPictureIsExist = true;
			uploadImageFile();
			break;

		case UPLOADPHOTO_LOCATION:
			if (data == null) {
				return;
			}
			if (resultCode != RESULT_OK) {
				Toast.makeText(activity, "照片获取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(activity, "SD不可用", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = data.getData();
			// Looks up the DATA column to turn the content URI into a file path. A null cursor or
			// an empty result uploads nothing and shows no message.
			Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null) {
				int indexPath = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					mPhotoPath = cursor.getString(indexPath);
					mPictureIsExist = true;
					uploadImageFile();
				}
			}
			break;
		}
	}
	private void uploadImageFile() {
		if (!NetWorkUtils.isNetworkConnected(activity)) {
			TagUtil.showCenterToast("网络已断开,请重新设置网络");
			return;
		}

		// The listener only reports completion: onUploadDone posts UPLOAD_FILE_OVER with the
		// server message, which dismisses the progress dialog and calls the page's callback.
		UploadUtil.getInstance().setOnUploadProcessListener(
				new UploadUtil.OnUploadProcessListener() {

					@Override
					public void onUploadProcess(int uploadSize) {

					}

					@Override
					public void initUpload(int fileSize) {

					}

					@Override
					public void onUploadDone(int responseCode, String message) {
						Message msg = Message.obtain();
						msg.what = UPLOAD_FILE_OVER;
						msg.obj = message;
						handler.sendMessage(msg);
						TagUtil.TagDebug(message);
					}
				});
		// The image is decoded with an 800 by 800 argument and then checked against the page's
		// minimum. With wBmp 400 and hBmp 300, an 800×600 bitmap passes, while 800×200 shows
		// "请上传400*300以上大小的图片".
		Bitmap bitmap = PhotoUtil.createBitmap(mPhotoPath, 800, 800);
			if (bitmap.getWidth() >= wBmp && bitmap.getHeight() >= hBmp) {
				File file = PhotoUtil.createFileFromBitmap(bitmap);
				String userIdString = CookieUtil.getCookieUserId(activity);
				
				long size = FileUtil.getFileSize(file);
				TagUtil.TagDebug("文件大小:" + size + ",userId=" + userIdString+",文件路径:"+file.getPath());
				// The sign input is file size + user id + APP_KEY as strings: size 2048 and user
				// "15" sign "204815" followed by the key.
				String strMd5String = MathsUtil.GetMD5Code(size + userIdString + APP_KEY);
				UploadUtil.getInstance().uploadFile(
						file,
						"attachment",
						DATA_URL_PREFIX + "image/?target="+ targetString +"&sign="+strMd5String, null);
				bitmap.recycle();
				handler.sendEmptyMessage(UPLOAD_FILE_START);
			} else {
				TagUtil.showCenterToast("请上传" + wBmp + "*" + hBmp
						+ "以上大小的图片");
			}
		
		
		
	}
	/**
	 * 初始化广点通banner
	 * @param viewGroup
	 */
	protected void initBanner(ViewGroup viewGroup) {

		this.bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
		// Sets the banner refresh interval to 30 for the banner library.
		bv.setRefresh(30);
		
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(AdError arg0) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0.getErrorMsg());
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");
			}

		});
		viewGroup.addView(bv);

	}

	private void openCanlendarDialog() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		int[] solarTimes = null;
		int[] lunarTimes = null;
		try {
			ParsePosition pos = new ParsePosition(0);
			String str = settime;
			// A settime that does not parse gives a null Date, which makes setTime throw. The
			// catch then leaves both arrays null and the dialog still opens with them.
			Date strtodate = sdf.parse(str, pos); 
			TagUtil.TagDebug("set time = "+settime+","+str+","+strtodate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(strtodate);
			TagUtil.TagDebug("农历：" + LunarUtil.getLunarUtil(calendar));
			
			// Solar wheel indexes are {year - 1900, 0-based month, day - 1, hour}: the 5th day of
			// March at 14:30 gives month 2, day 4, hour 14.
			solarTimes = new int[] { calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1,calendar.get(Calendar.HOUR_OF_DAY)};
			String[] lunarLabels = LunarUtil.getArrayLunarUtils(calendar);
			// The lunar year label ends with one suffix character, which is dropped before parsing
			// the number.
			int year = Integer.parseInt(lunarLabels[0].subSequence(0, lunarLabels[0].length() - 1).toString());
			String[] lunarMonths = Config.getLunarMonthsForYear(year);
			String[] lunarDay = Config.getLunarDay();
			int monthIndex = 0;
			// The month and day indexes are the positions of the matching labels in Config's
			// lists; with duplicates the last match wins, and no match leaves index 0.
			for (int i = 0; i < lunarMonths.length; i++) {
				if (lunarMonths[i].equals(lunarLabels[1])) {
					monthIndex = i;
				}
			}
			int dayIndex = 0;
			for (int i = 0; i < lunarDay.length; i++) {
				if (lunarDay[i].equals(lunarLabels[2])) {
					dayIndex = i;
				}
			}
			
			lunarTimes = new int[]{year-1900,monthIndex,dayIndex,calendar.get(Calendar.HOUR_OF_DAY)};
		} catch (Exception e) {
			e.printStackTrace();
			TagUtil.TagError(e.toString());
		}
		
		TimeDialog dialog  = new TimeDialog(activity,solarTimes,lunarTimes,dialogType);
		

		
		dialog.show();
		
		dialog.setOnBtnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int[] wheelData = dialog.getWheelDataArray();
				String solarDate 	= "";//阳历时间
				String lunarDate	= "";//农历时间
				// wheelData holds year index, month index, day index, hour index and calendar
				// type. Type 2 means lunar; any other value is treated as solar.
				int calendarType = wheelData[4];//历法状态
				String[] yearArray = Config.getYears();
				String[] hours = Config.getHours();
				if (calendarType == 2) {
					
					String[] months = Config.getLunarMonthsForYear(wheelData[0]+1900);
					String[] lunarDays = Config.getLunarDay();
					lunarDate = yearArray[wheelData[0]] + months[wheelData[1]] +lunarDays[wheelData[2]] + " " + hours[wheelData[3]];
					int monthValue = Config.getIndexMonth(months[wheelData[1]]);
					TagUtil.TagDebug(monthValue+"---月份--"+months[wheelData[1]]);
					// A month label containing "闰" is passed as a leap month. The day index is
					// turned back into a 1-based day before conversion.
					if (months[wheelData[1]].contains("闰")) {
						
						solarDate = lunarToSolar(wheelData[0]+1900,monthValue,wheelData[2]+1,true) + " " + hours[wheelData[3]];
						
					}else{
					    
						solarDate = lunarToSolar(wheelData[0]+1900,monthValue,wheelData[2]+1,false) + " " + hours[wheelData[3]];
						
					}
				}else{
					// In solar mode lunarDate stays empty, and the date is built from the year,
					// month, 31-day and hour label lists.
					String[] months = Config.getMonths();
					String[] days31 = Config.get31Days();
					solarDate = yearArray[wheelData[0]] + months[wheelData[1]] +days31[wheelData[2]] + " " + hours[wheelData[3]];
				}
				
				// Calls the page's SetCalendar(solarDate, calendarType, inputname, lunarDate);
				// inputname tells the page which field opened the picker.
				StringBuffer strBBuffer = new StringBuffer("javascript:SetCalendar(\"" + solarDate + "\",");
				strBBuffer.append("\"" + calendarType + "\"");
				strBBuffer.append(",");
				strBBuffer.append("\"" + inputname + "\"");
				strBBuffer.append(",");
				strBBuffer.append("\"" + lunarDate + "\")");
				TagUtil.TagDebug(strBBuffer.toString());
				loadUrl(strBBuffer.toString());
				
				dialog.dismiss();

			}
		});

		
	}
	/**
	 * Formats the converted solar date as year, month and day numbers followed by 年, 月 and 日.
	 */
	private String lunarToSolar(int year, int month, int day, boolean leapMonth){
		String dateString = "";
		int[] solar = LunarCalendar.lunarToSolar(year, month, day, leapMonth);
		dateString = solar[0] + "年" + solar[1] + "月" + solar[2] + "日";
		return dateString;
	}

    protected void loadUrl(String loadLinkString) {
    	// JS回调不记为当前页面，刷新时重新加载页面而不是再次执行回调
    	if (!URLUtil.isJavaScriptUrl(loadLinkString))
    		currentUrl = loadLinkString;
    	// Offline, the bundled error page is shown instead, even for a javascript: call.
    	// currentUrl has already been updated, so a later refresh retries the real page.
    	if (!NetWorkUtils.isNetworkConnected(this)) {
    		browser.loadUrl("file:///android_asset/error_network.html");
    	}else
    		browser.loadUrl(loadLinkString);
	}

   
    
    

    /****************
     *
     * 发起添加群流程，调用 joinQQGroup(key) 即可发起手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // The group key is appended to the already-encoded URL as it is; the method returns false
        // when starting the activity throws.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

   
}
