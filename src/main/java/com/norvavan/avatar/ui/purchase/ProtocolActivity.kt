/*
 * Shows one web page in a WebView whose title replaces the screen title once the page reports one.
 * launch passes the URL as an extra, and onCreate reads it back and loads it. The back key steps
 * through the page's history before closing the screen. The WebView is destroyed with the
 * activity.
 */
package com.norvavan.avatar.ui.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norvavan.avatar.R

/**
 * Shows a policy page: the URL given under "key_policy", in a WebView; the page's title becomes
 * the screen title.
 */
class ProtocolActivity : AppCompatActivity() {

    companion object {
        const val KEY_POLICY = "key_policy"

        /**
         * Callers should use this, so the URL travels under the key that onCreate reads.
         */
        fun launch(context: Context, url: String) {
            val intent = Intent(context, ProtocolActivity::class.java)
            intent.putExtra(KEY_POLICY, url)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        val titleTv = findViewById<TextView>(R.id.protocol_title_tv)
        findViewById<View>(R.id.protocol_back).setOnClickListener { finish() }
        webView = findViewById(R.id.protocol_web)
        // links open inside this page, not in a browser
        webView.webViewClient = WebViewClient()
        // Only a non-empty page title replaces the text already in titleTv.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (!title.isNullOrEmpty()) titleTv.text = title
            }
        }
        // With no URL extra, the WebView stays blank.
        intent.getStringExtra(KEY_POLICY)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        // Goes back one page while there is web history, and only then closes the screen.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy()
        super.onDestroy()
    }
}
