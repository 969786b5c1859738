package cc.brinonia.weather01;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoWebViewClient extends WebViewClient {
    private InfoWebView activity;

    public interface OnPageFinishListener {
        void onWebPageStarted(WebView view, String url);
        void onWebPageFinished(WebView view, String url);
    }
    public InfoWebViewClient(final InfoWebView act) {
        activity = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean overrideFlag = false;
        // Returning true keeps the WebView from loading the market link itself; every other URL
        // returns false and loads normally.
        if (url.startsWith("market://")) { // 独自スキームをAndroid標準のintentに変換
            Uri marketUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                // Starts from the WebView's own context, which is the activity passed to the
                // constructor.
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app on this device: the link does nothing.
            }
            overrideFlag = true;
        }
        return overrideFlag;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        Log.i("WeatherJapan01", "onPageStarted:" + url);
        // Fires for every navigation, including back-key loads, so the activity's stack update
        // runs on each one.
        activity.onWebPageStarted(view, url);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {

        activity.onWebPageFinished(view, url);
    }
}
