/*
 * Shows a full-screen WebView for the url and optional referer extras passed by
 * MainActivity.showWebView, all built in code by setupLayout from onCreate. A spinner covers the
 * page until the first load finishes or the back key closes it. A small bar in the top-right
 * corner holds reload and close buttons. Navigation stays inside this WebView, except for two URL
 * schemes, which leave as view intents.
 */
package com.welvatia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {
    private ProgressDialog progressDialog = null;
    private FrameLayout rootLayout = null;
    private WebView webView = null;

    public void setupLayout() {
        rootLayout = new FrameLayout(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The title feature has to be requested before show builds the dialog's content.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Hãy đợi");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // setCancelable(false) blocks the default back handling, so this listener cancels
                // by hand. Returning false also leaves the key to normal processing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog != null) dialog.cancel();
                }
                return false;
            }
        });

        webView = new WebView(this);
        Bundle bundle = getIntent().getExtras();
        String urlData = bundle.getString("url");
        String refererData = bundle.getString("referer");
        // The Referer header is added only when the extra is present.
        if (refererData != null) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refererData);
            webView.loadUrl(urlData, extraHeaders);
        } else {
            webView.loadUrl(urlData);
        }

        // These settings and the client below are applied after loadUrl has already been called.
        WebSettings settings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Links with either scheme go to whatever app handles them; one scheme is this
                    // package's name plus ://. If starting the intent throws, the URL is dropped.
                    if (url.startsWith("momo://") || url.startsWith(getPackageName() + "://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // Any other URL is loaded here explicitly, and returning true tells the WebView
                // not to load it itself.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Later page loads find the dialog already gone, so only the first finish has an
                // effect.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load instead of proceeding.
                handler.cancel();
            }
        });

        rootLayout.addView(webView);

        // Sizes are raw pixels, not dp: the 162-wide bar holds two 81-wide buttons side by side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(162,52);
        params.gravity = (Gravity.RIGHT | Gravity.TOP);
        LinearLayout bannerLayout = new LinearLayout(this);
        bannerLayout.setLayoutParams(params);
        rootLayout.addView(bannerLayout);

        Button btnReload = new Button(this);
        btnReload.setBackgroundResource(DrawableRes.bannerRes);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(81,52);
        btnParams.gravity = Gravity.LEFT;
        btnReload.setLayoutParams(btnParams);
        btnReload.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.webView.reload();
            }
        });
        bannerLayout.addView(btnReload);
        Button btnClose = new Button(this);
        btnClose.setBackgroundResource(DrawableRes.iconRes);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(81,52);
        iconParams.gravity = Gravity.RIGHT;
        btnClose.setLayoutParams(iconParams);
        btnClose.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bannerLayout.addView(btnClose);

        setContentView(rootLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }
}
