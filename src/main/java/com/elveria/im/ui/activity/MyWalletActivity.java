/*
 * Hosts the wallet web pages inside an embedded browser and lets those pages call back into the
 * app. onCreate picks the platform WebView on API 23 and above and the SDK WebView (wvTask) below
 * it, and records the choice in useSystemWebView. initWebView then configures that one view, adds
 * the "Android" JavaScript bridge, builds the start URL from the intent extras and loads it. Later
 * lifecycle, back-key and teardown methods branch on the same flag or on which view field is
 * non-null. Of the static launch methods, only the five-argument one opens this screen, for a
 * result under SysConstant.WALLET.
 */
package com.elveria.im.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.constant.SysConstant;
import com.elveria.im.server.request.WalletBean;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.StatusBarUtil;
import com.elveria.im.utils.json.JsonMananger;

import io.rong.imkit.RongIM;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jsoup.helper.StringUtil;

public class MyWalletActivity extends Activity {

    /**
     * Values of the "urlType" extra, read into enumurltype; any other value, including the default
     * 0, leaves the start URL at the bare wallet root.
     */
    public static final int BILL = 2;
    public static final int Complaint = 3;
    public static final int Protocol = 4;
    public static final int HELP = 5;

    /**
     * Start URL prefix, and also the origin that isWalletUrl compares against; page names are
     * appended after the "#/" fragment.
     */
    private static final String WALLET_URL = "https://api.wallet-host.example:8088/ry/#/";

    /**
     * Exactly one of wvTask and mWebView is created, chosen in onCreate; the other stays null.
     */
    com.tencent.smtt.sdk.WebView wvTask;
    private WebView mWebView;
    /**
     * Set in onCreate before initWebView runs; every later choice between the two views reads it.
     */
    private boolean useSystemWebView = true;
    private String loginId;
    private int enumurltype;
    public enum UrlType {
        BILL, Complaint, Protocol, HELP
    }
    /**
     * Source-only marker on int parameters; it documents that urltype takes the constants above
     * but enforces nothing at compile or run time.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface UrlTypes {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        RelativeLayout container = findViewById(R.id.container);
        //api23及以上使用系统WebView,否则使用x5的WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebView = new WebView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(mWebView, layoutParams);
            useSystemWebView = true;
        } else {
            wvTask = new com.tencent.smtt.sdk.WebView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(wvTask, layoutParams);
            useSystemWebView = false;
        }
        // Must come after the view is created, because initWebView dereferences whichever view the
        // flag selects.
        initWebView();
    }

    private void initWebView() {
        if (useSystemWebView) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url == null) {
                        return false;
                    }
                    try {
                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto://") //邮件
                                || url.startsWith("tel://")) {//电话
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        if (!isWalletUrl(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                    mWebView.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Paired with the dismiss in onPageFinished, so each page load shows the
                    // loading dialog until it completes.
                    LoadDialog.show(MyWalletActivity.this);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    StatusBarUtil.setColor(MyWalletActivity.this, getResources().getColor(R.color.theme_yellow), 0);
                    LoadDialog.dismiss(MyWalletActivity.this);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default handler cancels the load, so a page with a certificate error
                    // does not open.
                    super.onReceivedSslError(view, handler, error);
                }
            });
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);//是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAppCacheEnabled(false);//关闭缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setDisplayZoomControls(true);
            webSettings.setDefaultFontSize(12);
            webSettings.setDomStorageEnabled(true);//允许本地存储
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This branch only runs on API 23 and above, so the Lollipop check always passes
                // here; HTTP sub-resources on the HTTPS wallet page are blocked.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // Page scripts reach PhoneAndJSInterface as window.Android; the SDK branch registers
            // the same bridge.
            mWebView.addJavascriptInterface(new PhoneAndJSInterface(), "Android");
        } else {
            wvTask.getSettings().setJavaScriptEnabled(true); //允许执行js代码
            wvTask.getSettings().setSupportZoom(true); //允许缩放
            wvTask.getSettings().setBuiltInZoomControls(true); //显示缩放工具
            wvTask.getSettings().setDisplayZoomControls(true);
            wvTask.getSettings().setBlockNetworkImage(false);//显示网络图片
            wvTask.getSettings().setLoadsImagesAutomatically(true);//支持自动加载图片
            wvTask.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认编码
            wvTask.getSettings().setAppCacheEnabled(false);//关闭缓存
            wvTask.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvTask.getSettings().setDomStorageEnabled(true);//允许本地存储
            wvTask.addJavascriptInterface(new PhoneAndJSInterface(), "Android");//添加js监听 这样html就能调用客户端
            wvTask.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                    if (url == null) {
                        return false;
                    }
                    try {
                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto://") //邮件
                                || url.startsWith("tel://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                        if (!isWalletUrl(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                    wvTask.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LoadDialog.show(MyWalletActivity.this);
                }

                @Override
                public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                    super.onPageFinished(view, url);
                    StatusBarUtil.setColor(MyWalletActivity.this, getResources().getColor(R.color.theme_yellow), 0);
                    LoadDialog.dismiss(MyWalletActivity.this);
                }
            });
        }
        // A non-blank "phone" extra wins over urlType. For example, phone "138" yields WALLET_URL
        // + "TransferAccount?userName=138&from=user". With no phone and urlType 3, a non-blank
        // "extra" group id gives "...#/Complaint?group=true" and a blank one gives
        // "...#/Complaint".
        String userName = getIntent().getStringExtra("phone");
        String groupId = getIntent().getStringExtra("extra");
        // Kept in a field because the bridge's getUserInfo reads it later and may fill it in.
        loginId = getIntent().getStringExtra("loginId");
        enumurltype = getIntent().getIntExtra("urlType", 0);
        String weburl = WALLET_URL;
        if (!StringUtil.isBlank(userName)) {
            weburl += "TransferAccount?userName=" + userName + "&from=user";
        } else if (enumurltype != 0 && enumurltype == BILL) {
            weburl += "Bill?from=user";
        } else if (enumurltype != 0 && enumurltype == Complaint) {
            weburl += StringUtil.isBlank(groupId) ? "Complaint" : "Complaint?group=true";
        } else if (enumurltype != 0 && enumurltype == Protocol) {
            weburl += "Agreement";
        } else if (enumurltype != 0 && enumurltype == HELP) {
            weburl += "Help";
        }
        if (useSystemWebView) {
            mWebView.loadUrl(weburl);
        } else {
            wvTask.loadUrl(weburl);
        }
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        if (useSystemWebView) {
            if (mWebView != null) {
                mWebView.onResume();
            }
        } else {
            if (wvTask != null) {
                wvTask.onResume();
                wvTask.getSettings().setJavaScriptEnabled(true); //允许执行js代码
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (useSystemWebView) {
            if (mWebView != null) {
                mWebView.onPause();
            }
        } else {
            if (wvTask != null) {
                wvTask.onPause();
                wvTask.getSettings().setLightTouchEnabled(false);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the history of whichever view exists; only one field is
        // non-null, so at most one check matches. With no history the key is still consumed, and
        // onBackPressed runs 300 ms later through a Handler on the calling (main) thread's looper.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvTask != null && wvTask.canGoBack()) {// 表示按返回键 时的操作
                wvTask.goBack(); // 后退
                return true; // 已处理
            }

            if (mWebView != null && mWebView.canGoBack()) {// 表示按返回键 时的操作
                mWebView.goBack(); // 后退
                return true; // 已处理
            }

            Handler mHandler = new Handler();
            Runnable backRunnable = new Runnable() {
                @Override
                public void run() {
                    MyWalletActivity.this.onBackPressed();
                }
            };
            mHandler.postDelayed(backRunnable, 300);
            return true;
        }
        return false;
    }

    private boolean isWalletUrl(String url) {
        Uri base = Uri.parse(WALLET_URL);
        Uri target = Uri.parse(url);
        return base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * Blanks the SDK view, drops its history and cache, destroys it and nulls the field so the
     * null checks elsewhere skip it; the system view is not touched.
     */
    private void clearWebView() {
        if (wvTask != null) {
            wvTask.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            wvTask.clearHistory();
            wvTask.clearCache(true);
            wvTask.destroy();//实现销毁
            wvTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Throwable is caught so that super.onDestroy in finally runs even if tearing down a view
        // fails; the SDK view is stopped and detached from its client and children before destroy.
        try {
            if (wvTask != null) {
                wvTask.stopLoading();
                wvTask.removeAllViewsInLayout();
                wvTask.removeAllViews();
                wvTask.setWebViewClient(null);
                wvTask.destroy();
                wvTask = null;
            }
            if (mWebView != null) {
                mWebView.destroy();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }

    }

    class PhoneAndJSInterface {
        @JavascriptInterface
        public String getUserInfo() {
            String userinfo = "";
            try {
                if (loginId == null || loginId.isEmpty()) {
                    loginId = RongIM.getInstance().getCurrentUserId();
                }
                String cacheToken = getSharedPreferences("config", MODE_PRIVATE).getString("loginToken", "");
                userinfo = JsonMananger.beanToJson(new WalletBean(CommonUtil.getString(loginId), CommonUtil.getString(cacheToken)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userinfo;
        }

        @JavascriptInterface
        public void closeWindow(String result) {
            // A non-blank result other than "{}" goes back to the launching screen as
            // "complaintdata" with result code SealConst.COMPLAINTSUCESS; otherwise the screen
            // closes with the default canceled result.
            if (!StringUtil.isBlank(result) && !result.equals("{}")) {
                Intent intent = new Intent();
                intent.putExtra("complaintdata", result);
                setResult(SealConst.COMPLAINTSUCESS, intent);
            }
            finish();
        }
    }

    /**
     * 打开钱包网页（转账、账单、投诉、协议、帮助）
     *
     * @param context
     */
    public static void launch(final Activity context, String phone, String loginId, @UrlTypes int urltype, String groupId) {
        // Started for a result so that the caller's onActivityResult receives closeWindow's data
        // under request code SysConstant.WALLET.
        Intent intent = new Intent(context, MyWalletActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("loginId", loginId);
        intent.putExtra("urlType", urltype);
        intent.putExtra("extra", groupId);
        context.startActivityForResult(intent, SysConstant.WALLET);
    }

    /**
     * 转账到好友
     *
     * @param context
     */
    public static void launch(final Activity context, String phone, String loginId, String targetId) {
        // Opens the native transfer screen rather than this one; only targetId is passed on, as
        // "account", with "justTranAccount" set.
        Intent intent = new Intent(context, MyNativeTransAccountActivity.class);
        intent.putExtra("justTranAccount", true);
        intent.putExtra("account", targetId);
        context.startActivity(intent);
    }

    /**
     * 我的钱包的入口
     *
     * @param context
     */
    public static void launch(final Activity context, String loginId) {
        // Opens the native wallet screen with no extras.
        Intent intent = new Intent(context, MyNativeWalletActivity.class);
        context.startActivity(intent);
    }

}
