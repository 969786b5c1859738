/*
 * Shows a web page named by the launching intent's "url" extra in a JavaScript-enabled WebView,
 * with a banner ad below it from one of two ad SDKs chosen by the mode string resource. The paired
 * InfoWebViewClient calls back into onWebPageStarted and onWebPageFinished, which record the
 * current http URL and title, keep a stack of visited http URLs and drive the window progress bar
 * and title. The back key walks that stack rather than the WebView's own history, which is cleared
 * on every resume, stop and destroy. It finishes with RESULT_OK once no earlier page remains.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Stack;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class InfoWebView extends Activity implements InfoWebViewClient.OnPageFinishListener {
    private WebView webView;
    private String url = "";
    private String title = "";
    private InfoWebViewClient client;
    /**
     * Visited http URLs, newest on top; a URL may sit here twice in a row so that the next start
     * of that same URL can remove one copy.
     */
    private Stack<String> stack;
    private boolean isEnMode = false;

    /**
     * Only created in non-"ja" mode, so it stays null otherwise and every lifecycle use checks for
     * that.
     */
    private AdView adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.web_view_layout);
        // From API 11 on, the in-layout title bar is hidden and the title goes to DummyActionBar
        // in onWebPageFinished instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.ActionBar);
            layout.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.web_view);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The intent must carry extras; without them getExtras returns null and this line throws.
        url = extras.getString("url");
        title = extras.getString("title");

        stack = new Stack<>();

        final InfoWebView infoWebView = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                // WebChromeClient reports 0 to 100 while the window progress bar runs to 10000, so
                // 50 percent becomes 5000.
                infoWebView.setProgress(progress * 100);
            }
        });

        client = new InfoWebViewClient(InfoWebView.this);
        webView.setWebViewClient(client);
        webView.setVerticalScrollbarOverlay(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.requestFocus();

        // The "ja" mode uses the i-mobile inline spot and every other mode an AdMob banner; both
        // place their ad in the AdLL layout.
        if(getString(R.string.mode).equals("ja")) {
            // AdPlayer の登録と開始
            ImobileSdkAd.registerSpotInline(this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID");
            ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID");

            // インライン広告の表示を行う
            ViewGroup layout = (ViewGroup)findViewById(R.id.AdLL);
            ImobileSdkAd.showAd(this, "YOUR_IMOBILE_SPOT_ID", layout);
        } else {
            // Create an ad.
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);

        /* 広告を表示するレイアウトを特定 */
            ViewGroup adViewLayout = (ViewGroup)findViewById(R.id.AdLL);

        /* レイアウトに下部に広告を追加 */
            adViewLayout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    private void clearAllCache() {
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
    }

    @Override
    public void onPause() {
        // AdPlayer の中断と終了
        if(getString(R.string.mode).equals("ja")) {
            ImobileSdkAd.stopAll();
        } else {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so every return to this screen starts with empty cache, form
        // data and WebView history.
        clearAllCache();
        super.onResume();

        // AdPlayer の再開
        if(getString(R.string.mode).equals("ja")) {
            ImobileSdkAd.startAll();

            ImobileSdkAd.setImobileSdkAdListener("YOUR_IMOBILE_SPOT_ID", new ImobileSdkAdListener() {

                @Override
                public void onAdShowCompleted() {
                    // 広告表示が終了した後に呼び出されます。
                    ImobileSdkAd.stopAll();
                }
            });
        } else {
            if (adView != null) {
                adView.resume();
            }
        }
    }

    @Override
    public void onStop() {
        clearAllCache();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAllCache();

        // Destroy the AdView.
        if(getString(R.string.mode).equals("ja")) {
            ImobileSdkAd.activityDestory();
        } else {
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    @Override
    public void onWebPageStarted(final WebView view, final String url) {
        // Only plain http URLs are recorded; https and other schemes still update the progress bar
        // but leave url, title and stack alone.
        if (url.startsWith("http://")) {
            this.url = url;
            this.title = view.getTitle();
            if (stack.size() > 0) {
                String top = stack.pop();
                // A start for the URL already on top drops that copy: after back pushed A twice,
                // the stack [A, A] becomes [A] when A starts loading.
                if (!top.equals(url)) {
                    stack.push(top);
                    stack.push(this.url);
                    // Portal pages are pushed twice, so one later start of the same URL still
                    // leaves a copy on the stack.
                    if(url.startsWith("http://weather-portal.example")) {
                        stack.push(this.url);
                    }
                }
            } else {
                stack.push(this.url);
            }
        }

        // The title is blanked while loading and set again from the page in onWebPageFinished.
        setTitle("");
        setProgress(1);
        setProgressBarVisibility(true);
    }

    @Override
    public void onWebPageFinished(final WebView view, final String url) {
        if (url.startsWith("http://")) {
            this.url = url;
            this.title = view.getTitle();
        }

        setProgressBarVisibility(false);
        setProgress(Window.PROGRESS_END);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DummyActionBar dummyActionBar = new DummyActionBar(this);
            dummyActionBar.setTitle(webView.getTitle());
        } else {
            TextView titleBar = (TextView) findViewById(R.id.ActionBarTitle);
            titleBar.setText(webView.getTitle());
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:    // Back key pressed
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back drops the current page and reloads the one below it, pushing it twice
                    // to match the pop in onWebPageStarted; from [A, B] it loads A and leaves [A,
                    // A]. With one entry or none, the activity finishes.
                    if(stack.size() > 0) {
                        String top = stack.pop();
                        if (stack.size() > 0) {
                            String prev = stack.pop();
                            webView.loadUrl(prev);
                            stack.push(prev);
                            stack.push(prev);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                // The back key is consumed on both down and up, so the default handling never
                // finishes the activity; only the down event acts.
                return true; // Do not process this message
        }
        return super.dispatchKeyEvent(event);
    }

}
