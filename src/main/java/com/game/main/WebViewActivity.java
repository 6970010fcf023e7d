/*
 * Shows a web page in a full-screen WebView with a loading spinner and reload and close buttons.
 * onCreate builds everything through initLayout. The URL and optional referer come from the "url"
 * and "referer" extras that MainActivity.showWebView sets. The spinner appears before loading
 * starts, and the WebViewClient cancels it when the first page finishes. Links go either to
 * another app or to this same view.
 */
package com.game.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ifun.liarsdice.android.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

    private FrameLayout rootLayout = null;
    private WebView webView = null;
    private ProgressDialog progressDialog = null;

    public void initLayout()
    {
        rootLayout = new FrameLayout(this);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setMessage("正在加载中，请稍后...");
        this.progressDialog.setIndeterminate(false);
        // The dialog cannot be dismissed by touch; the key listener below lets the back key close
        // it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean    onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
                    dialog.cancel();
                }
                // Returning false keeps normal key handling after the cancel.
                return false;
            }
        });

        webView = new WebView(this);
        final Bundle bd = this.getIntent().getExtras();
        final String urlStr = bd.getString("url");
        final String refStr = bd.getString("referer");
        // The Referer header is sent only when a referer extra was given.
        if (refStr != null) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refStr);
            webView.loadUrl(urlStr, extraHeaders);
        } else {
            webView.loadUrl(urlStr);
        }

        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript is on, and wide viewport and overview mode are off, so pages render at device
        // width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);

        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
            @Override
            public void    onPageFinished (WebView view, String url)
            {
                if( progressDialog!= null && progressDialog.isShowing())
                {
                    progressDialog.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try{
                    if (url.startsWith("weixin://") /*微信*/
                            || url.startsWith(getPackageName() + "://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }
                catch (Exception e){
                    return true;
                }

                webView.loadUrl(url);
                return true;
            }
        });

        rootLayout.addView(webView);

        // A 162x52 pixel bar at the top right holds two 81-pixel buttons side by side. These sizes
        // are raw pixels, not density-independent units.
        final FrameLayout.LayoutParams btnLayoutParams =  new FrameLayout.LayoutParams( 162, 52 );
        btnLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        LinearLayout btnLayout = new LinearLayout(this);
        btnLayout.setLayoutParams(btnLayoutParams);
        rootLayout.addView(btnLayout);

        Button btnReload =  new Button(this);
        btnReload.setBackgroundResource(R.drawable.btn_web_reload);

        final FrameLayout.LayoutParams reloadParams =  new FrameLayout.LayoutParams( 81, 52 );
        reloadParams.gravity = Gravity.LEFT;
        btnReload.setLayoutParams(reloadParams);
        btnReload.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                webView.reload();
            }
        });
        btnLayout.addView( btnReload );

        Button btnClose =  new Button(this);
        btnClose.setBackgroundResource(R.drawable.btn_web_close);

        final FrameLayout.LayoutParams closeParams =  new FrameLayout.LayoutParams( 81, 52 );
        closeParams.gravity = Gravity.RIGHT;
        btnClose.setLayoutParams(closeParams);
        btnClose.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                // Finishing only this activity takes the user back to the game.
                WebViewActivity.this.finish();
            }
        });
        btnLayout.addView( btnClose );

        setContentView(rootLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout();
    }
}
