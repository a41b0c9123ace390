/*
 * Shows the document whose URL arrives as a navigation argument. It embeds the Google Docs viewer
 * in a full-size iframe inside a WebView, with the URL encoded into the viewer's query string.
 */
package com.renrotor.eurocareerapp.ui.fragments.docxviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.renrotor.eurocareerapp.R
import java.net.URLEncoder

class DocxFragment:Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_docx, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: DocxFragmentArgs by navArgs()
        val url = URLEncoder.encode(args.url, "UTF-8")
        val data =
            "<iframe src='https://docs.google.com/viewer?url=$url&embedded=true' width='100%' height='100%'  style='border: none;'></iframe>"
        // The viewer page loaded inside the iframe relies on JavaScript to render the document.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.webView).getSettings().setPluginState(WebSettings.PluginState.ON)

       // With a null base URL the HTML is loaded as inline data, and the iframe then fetches the
       // viewer page over the network.
       requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, data, "text/html", "UTF-8", null)

    }
}
