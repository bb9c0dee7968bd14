/*
 * Sets up a WebView for the app's pages. It turns JavaScript on, and lays pages out to the view's
 * width when the static flag is set. Navigations to http and https stay in this view, and other
 * schemes go to the system. It records the host of each page as it starts and cancels the
 * application's mDialog when a page finishes. The static flag is read only in the constructor, so
 * it must be set before the view is built. The progress listener is read on each callback, so it
 * can be set or replaced at any time.
 */
package web.Browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.fn.FNApplication;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 内核的 WebView：开启 JavaScript；http(s) 链接在本视图内打开，其他协议（tel:、mailto: 等）交给系统；
 * 页面加载完关闭加载框；加载进度通过 ProgressChanged 报给页面。
 */
public class X5WebView extends WebView {
    /** 为 true 时页面按视图宽度缩放显示（视图比屏幕小时也能看全） */
    private static boolean smallWebViewEnabled;
    /**
     * Holds a single listener, which may be null; the chrome client checks it on every progress
     * callback.
     */
    private ProgressChanged progressChanged;
    /** Host of the page now loading; X5Browser answers the JS bridge only while it is the first page's. */
    volatile String pageHost;

    public interface ProgressChanged {
        void onProgressChanged(WebView view, int newProgress);
    }

    public static void setSmallWebViewEnabled(boolean enabled) {
        smallWebViewEnabled = enabled;
    }

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lays the page out at its viewport width, then zooms out
        // so the whole width fits the view.
        if (smallWebViewEnabled) {
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every url means the view never navigates by itself. An
                // http(s) link goes through loadUrl above. Any other scheme leaves the page as it
                // was, even when no activity takes the intent and the exception is only printed.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Uri.getHost gives null for an address with no host part, so pageHost can be null
                // as well as a host name.
                pageHost = url == null ? null : Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FNApplication app = FNApplication.getContext();
                if (app != null && app.mDialog != null && app.mDialog.isShowing()) {
                    app.mDialog.cancel();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressChanged != null) {
                    progressChanged.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setProgressChanged(ProgressChanged progressChanged) {
        this.progressChanged = progressChanged;
    }
}
