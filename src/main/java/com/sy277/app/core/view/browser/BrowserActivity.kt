/*
 * Opens a URL in a full-screen WebView activity.
 */
package com.sy277.app.core.view.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity

/** A plain web page: the url it was given, in a WebView. */
class BrowserActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            // A WebViewClient keeps link navigation inside this WebView.
            webViewClient = WebViewClient()
            // A missing url loads an empty string.
            loadUrl(intent.getStringExtra(URL) ?: "")
        })
    }

    companion object {
        const val URL = "url"

        @JvmStatic
        fun newInstance(activity: Activity?, url: String?) {
            // A null activity starts nothing; a null url reaches onCreate as a missing extra.
            activity?.startActivity(Intent(activity, BrowserActivity::class.java).putExtra(URL, url))
        }
    }
}
