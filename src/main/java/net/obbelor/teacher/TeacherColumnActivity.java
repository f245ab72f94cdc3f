/*
 * Shows a web column page in a BridgeWebView, picking its title and URL from the "type" intent
 * extra, and lets the page call back into native code through three bridge handlers. "btnCallback"
 * stores the page's share link in shareDESC and posts HttpConstants.share.yes on EventBus, which
 * onEventMainThread turns into showing the share button. Tapping that button opens a popup of
 * share targets, and actionItemClick sends the chosen one to a ShareAction built from shareDESC,
 * the page title and a screenshot thumbnail. "aliPayCallback" parses order JSON and starts a
 * payment; the result arrives as a message on handler and, on success, goes back to the page
 * through callHandler.
 */
package net.obbelor.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelor.jsbridge.BridgeHandler;
import com.obbelor.jsbridge.BridgeWebView;
import com.obbelor.jsbridge.CallBackFunction;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import net.obbelor.aliplay.AliPayReqTools;
import net.obbelor.aliplay.PayResult;
import net.obbelor.teacher.common.GrowupOperatePopupWindow;
import net.obbelor.teacher.common.LoadingTipView;
import net.obbelor.teacher.entities.ShareEntity;
import net.obbelor.teacher.http.HttpConstants;
import net.obbelor.teacher.interfaces.CustomClickEvent;
import net.obbelor.teacher.utils.DebugLog;
import net.obbelor.teacher.utils.Properties;
import net.obbelor.teacher.utils.ShareUtils;
import net.obbelor.teacher.utils.Utils;

import org.json.JSONObject;

/**
 * 教师专栏
 */
@SuppressWarnings("deprecation")
public class TeacherColumnActivity extends PortraitBaseActivity implements
        CustomClickEvent.ClickListener, CustomClickEvent.ItemClickListener {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packages;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    /**
     * Holds only a weak reference to the activity; message 1 dismisses the loading tip, and
     * onDestroy drops any pending message 1 so it cannot fire after teardown.
     */
    private MyHandler mHandler;


    /**
     * Base page address read from the "h5url" preference in onCreate; when the key is missing it
     * becomes "-1", and the URLs are built on that value anyway.
     */
    private String h5Url = "";

    /**
     * The intent extra "type": "teacher" selects the gardener column title and the article share
     * title, while any other value, including null when the extra is absent, selects the activity
     * column.
     */
    private String columnType;
    /**
     * Set only by the page through btnCallback and used as the link of every share and the tail of
     * copied text. Being static, one value is shared by all instances and stays on the class after
     * the activity is gone.
     */
    public static String shareDESC;
    /**
     * Filled lazily by showOperatePopWindow and reloaded only while it is null or empty.
     */
    private List<ShareEntity> shareList;
    /**
     * A new popup is built each time showOperatePopWindow opens one; actionItemClick and
     * actionClick dismiss it.
     */
    private GrowupOperatePopupWindow operatePopupWindow;


    private BridgeWebView mWebView;
    private View mErrorView;
    private ImageView btnShare;

    /**
     * 错误
     */
    private boolean mIsErrorPage;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_chat);
        // Registered before the page can load and call btnCallback, so the share.yes event has a
        // subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mHandler = new MyHandler(this);
        btnShare = (ImageView) findViewById(R.id.btn_share);
        // Kept hidden until the page reports a share link through btnCallback.
        btnShare.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        preferences = getSharedPreferences("obbelor_teacher",
                Context.MODE_PRIVATE);
        h5Url = preferences.getString("h5url", "-1");
        columnType = getIntent().getStringExtra("type");
        String url;
        // With base B and token T, "teacher" loads B?type=1&Token=T&=<millis>, and any other type
        // loads B/activity?type=1&Token=T&=<millis>. The current time makes each request URL
        // differ.
        if ("teacher".equals(columnType)) {
            tvTitle.setText(getString(R.string.gardener_column));
            url = h5Url + "?type=1&Token=" + ObbelorApplication.token + "&="
                    + System.currentTimeMillis();
        } else {
            tvTitle.setText(getString(R.string.activity_column));
            url = h5Url + "/activity?type=1&Token="
                    + ObbelorApplication.token + "&="
                    + System.currentTimeMillis();
        }
        DebugLog.e("专栏", h5Url);
        mWebView = (BridgeWebView) findViewById(R.id.wv);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setSupportZoom(false);
        // JavaScript must be on for the bridge handlers below to be reachable from the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.loadUrl(url);

        // The page's data is taken as the share link; the reply "true" goes back to the page once
        // the show-button event is posted.
        mWebView.registerHandler("btnCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                shareDESC = data;
                EventBus.getDefault().post(HttpConstants.share.yes);
                function.onCallBack("true");
            }
        });

        // Answers "false" every time and does nothing else.
        mWebView.registerHandler("weixinCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("false");
            }
        });
        // No reply is sent through function here; the payment outcome reaches the page later
        // through setPayResultBack.
        mWebView.registerHandler("aliPayCallback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                payForAliPay(data);
            }
        });
    }

    /**
     * Expects JSON with string keys out_trade_no, name, desc, receipt_amount and notify_url.
     * getString throws if any key is missing, and any exception, including a bad number, ends the
     * method without starting a payment. Only the order number, name and amount reach pay.
     */
    private void payForAliPay(String str) {
        try {
            JSONObject mPayData = new JSONObject(str);
            String out_trade_no = mPayData.getString("out_trade_no");//订单号
            String name = mPayData.getString("name");
            String desc = mPayData.getString("desc");
            String receipt_amount = mPayData.getString("receipt_amount");//总价
            String notify_url = mPayData.getString("notify_url");
            //分转元
            float amount = (Float.parseFloat(receipt_amount)) / 100;
            // Passes the payment handler field, not mHandler, so the result comes back as a
            // message on handler.
            AliPayReqTools mAliPayReqTools = new AliPayReqTools(this, handler);
            mAliPayReqTools.pay(out_trade_no, name, amount + "");

        } catch (Exception e) {

        }
    }

    /**
     * Calls the page's "testJavascriptHandler" with the given string and ignores the page's reply;
     * only "success" is ever sent.
     */
    private void setPayResultBack(String payResultStr) {
        mWebView.callHandler("testJavascriptHandler", payResultStr, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    //支付宝支付
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread. Message 1 carries the raw result string, which PayResult
        // parses. Only a confirmed success is reported to the page; pending and failed outcomes
        // show a toast and the page is not told. Message 2 shows its object in a toast.
        @SuppressWarnings("deprecation")
        @SuppressLint("ShowToast")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult result = new PayResult((String) msg.obj);
                    String resultInfo = result.getResult();
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setPayResultBack("success");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // “8000”代表支付结果确认中
                        ObbelorApplication.showShortToast("支付结果确认中");
                    } else {
                        ObbelorApplication.showShortToast("支付失败");
                    }
                }
                break;
                case 2: {
                    Toast.makeText(
                            TeacherColumnActivity.this,
                            "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();

                }
                break;
                default:
                    break;
            }
        }

        ;
    };


    /**
     * EventBus calls this on the main thread for any posted HttpConstants.share value, so the
     * button views can be changed here safely; a post from anywhere while this activity is
     * registered toggles its button.
     */
    public void onEventMainThread(HttpConstants.share payResultResult) {
        switch (payResultResult) {
            case yes: {
                btnShare.setVisibility(View.VISIBLE);
            }
            break;
            case no: {
                btnShare.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
    }


    /**
     * 显示错误页
     */
    protected void showErrorPage() {
        // Casts the WebView's parent to LinearLayout, so that parent must be one. The loop keeps
        // only the last child, which drops any error view already inserted, so repeated calls do
        // not stack error views before the new one goes in at index 0.
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();

        initErrorPage();

        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    /**
     * 隐藏错误页
     */
    protected void hideErrorPage() {
        // Strips the parent down to its last child, removing the error view that showErrorPage put
        // at index 0.
        LinearLayout webParentView = (LinearLayout) mWebView.getParent();
        mIsErrorPage = false;
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
    }

    /**
     * 加载错误页
     */
    protected void initErrorPage() {
        // Inflated once and reused by later showErrorPage calls.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.empty_view, null);
            TextView textView = (TextView) mErrorView
                    .findViewById(R.id.empty_text);
            textView.setText(R.string.data_loading_fail);

            // Passing null still makes the view clickable, so taps on the error view are consumed
            // and do not reach views beneath it.
            mErrorView.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: hides the loading tip, clears the pending message, stops EventBus
        // delivery, then frees the WebView before the superclass runs.
        LoadingTipView.dismiss(this);
        mHandler.removeMessages(1);
        EventBus.getDefault().unregister(this);
        recycleWebView();
        super.onDestroy();
    }

    /**
     * 回收WebView
     */
    protected void recycleWebView() {
        // The null check and the reset to null let this run more than once without destroying the
        // WebView twice.
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void finish() {
        // Clearing the decor view removes the window content at once, before the finish
        // transition.
        ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    /**
     * The back button closes the screen; the share button opens the target popup.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btn_share:
                showOperatePopWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a popup only when none is showing and the activity is not finishing, and passes this
     * activity as both its click and item listeners.
     */
    public void showOperatePopWindow() {
        if (shareList == null || shareList.size() < 1) {
            shareList = ShareUtils.getShareAppByCustom(this);
        }
        if ((operatePopupWindow == null || !operatePopupWindow.isShowing())
                && this != null && !this.isFinishing()) {
            operatePopupWindow = new GrowupOperatePopupWindow(this, shareList,
                    this, TeacherColumnActivity.this);
            operatePopupWindow.showAtLocation(findViewById(R.id.rootview),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void actionItemClick(Object item) {

        // Relies on the popup having been created by showOperatePopWindow. An entry goes ahead if
        // its package is installed or it is the copy-link entry, and is then matched by display
        // name against string resources; a name matching none does nothing.
        operatePopupWindow.dismiss();
        ShareEntity shareEntity = (ShareEntity) item;
        if (ShareUtils.checkAppExist(this, shareEntity.pName)
                || shareEntity.name.equals(Properties.COPY_LINK)) {
            if (shareEntity.name.equals(getString(R.string.wechat_friends))) {
                shareToWeiChat();
            } else if (shareEntity.name.equals(getString(R.string.wechat_moments))) {
                shareToWeiChatCircle();
            } else if (shareEntity.name.equals(getString(R.string.sina_Weibo))) {
                shareToSinaWeibo();
            } else if (shareEntity.name
                    .equals(getString(R.string.mobile_phone_QQ))) {
                shareToQQ();
            } else if (shareEntity.name.equals(getString(R.string.copy_link))) {
                // Copied text is the share description, the address label and then shareDESC.
                Utils.copy(getString(R.string.share_desc)
                        + getString(R.string.address) + shareDESC, this);
                Toast.makeText(this,
                        getResources().getString(R.string.copy_link),
                        Toast.LENGTH_SHORT).show();
            } else if (shareEntity.name.equals(getString(R.string.qqspace))) {
                shareToQQSpace();
            }
        } else {
            // Missing WeChat targets get a dedicated toast; any other missing app gets "install"
            // plus its name plus "client".
            if (shareEntity.name.equals(Properties.WEIXIN_FRIEND)
                    || shareEntity.name.equals(Properties.WEIXIN_TIMELINE)) {
                Toast.makeText(this,
                        getResources().getString(R.string.weChat_client),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.install)
                                + shareEntity.name
                                + getResources().getString(R.string.client),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void actionItemClick(Object item, int position) {

    }

    /**
     * Any action id just closes the popup if it is showing.
     */
    @Override
    public void actionClick(int acitonId) {
        if (operatePopupWindow != null && operatePopupWindow.isShowing()) {
            operatePopupWindow.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The shared card links to shareDESC, uses the current page title as its description and a
     * screenshot as its thumbnail, and takes its title from columnType. shareToWeiChatCircle,
     * shareToQQ and shareToQQSpace build the same card and differ only in SHARE_MEDIA.
     */
    private void shareToWeiChat() {
        UMWeb web = new UMWeb(shareDESC);
        web.setDescription(mWebView.getTitle());
        if ("teacher".equals(columnType))
            web.setTitle(getString(R.string.share_article));
        else
            web.setTitle(getString(R.string.share_product));
        web.setThumb(getShareImg());
        new ShareAction(this).withSubject(getString(R.string.share_title))
                .setPlatform(SHARE_MEDIA.WEIXIN).withText("hello").withMedia(web)
                .setCallback(shareListener).share();
    }

    private void shareToWeiChatCircle() {
        UMWeb web = new UMWeb(shareDESC);
        web.setDescription(mWebView.getTitle());
        if ("teacher".equals(columnType))
            web.setTitle(getString(R.string.share_article));
        else
            web.setTitle(getString(R.string.share_product));
        web.setThumb(getShareImg());
        new ShareAction(this).withSubject(getString(R.string.share_title))
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("hello").withMedia(web)
                .setCallback(shareListener).share();
    }

    protected void shareToSinaWeibo() {

    }

    /**
     * Falls back to the launcher icon when taking the screenshot throws or returns null, because b
     * then stays null.
     */
    protected UMImage getShareImg() {
        Bitmap b = null;
        try {
            b = takeScreenShot(this);
        } catch (Exception ex) {
            new UMImage(this, R.drawable.ic_launcher);
        }
        UMImage img;
        if (b != null) {
            img = new UMImage(this, b);
        } else {
            img = new UMImage(this, R.drawable.ic_launcher);
        }
        return img;
    }

    protected void shareToQQ() {
        UMWeb web = new UMWeb(shareDESC);
        web.setDescription(mWebView.getTitle());
        if ("teacher".equals(columnType))
            web.setTitle(getString(R.string.share_article));
        else
            web.setTitle(getString(R.string.share_product));
        web.setThumb(getShareImg());
        new ShareAction(this).withSubject(getString(R.string.share_title))
                .setPlatform(SHARE_MEDIA.QQ).withText("hello").withMedia(web)
                .setCallback(shareListener).share();
    }

    protected void shareToQQSpace() {
        UMWeb web = new UMWeb(shareDESC);
        web.setDescription(mWebView.getTitle());
        if ("teacher".equals(columnType))
            web.setTitle(getString(R.string.share_article));
        else
            web.setTitle(getString(R.string.share_product));
        web.setThumb(getShareImg());
        new ShareAction(this).withSubject(getString(R.string.share_title))
                .setPlatform(SHARE_MEDIA.QZONE).withText("hello").withMedia(web)
                .setCallback(shareListener).share();
    }

    /**
     * Each finished outcome shows a long toast; the error toast appends the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(TeacherColumnActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(TeacherColumnActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TeacherColumnActivity.this, "分享已取消", Toast.LENGTH_LONG).show();
        }
    };

    // 获取指定Activity的屏幕快照
    private static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // Captures the whole decor view, status bar included, through the drawing cache.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
        // The drawing cache is released once the crop has been taken.
        view.destroyDrawingCache();
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and closes the screen only when there is none; the key
        // is consumed either way. Other keys return false without calling super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                return true;
        }

        return false;
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the activity reachable through this
         * field.
         */
        private WeakReference<Activity> mActivity;

        private MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    LoadingTipView.dismiss(TeacherColumnActivity.this);
                    break;
                }
            }
        }
    }
}
