/*
 * Shows the HTML guide bundled in the app's assets in a zoomable WebView locked to portrait. On
 * back it closes with result 2, the same code Comprovantes returns when the user backs out.
 */
package br.com.quaneren.veromobile.gui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import br.com.quaneren.veromobile.R;
import unnamed.MenuActivity;

public class Guia extends MenuActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guia);
        
        setRequestedOrientation(1);
        
        WebView webView = (WebView) findViewById(R.id.webView1);
        WebSettings settings = webView.getSettings();
        // Built-in zoom controls plus zoom support let the user pinch-scale the guide. A wide
        // viewport lets the page set its own layout width.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        
        webView.loadUrl("file:///android_asset/guia/index.html");
    }
    
    @Override
    public void onBackPressed()
    {
        setResult(2);
        finish();
    }
}
