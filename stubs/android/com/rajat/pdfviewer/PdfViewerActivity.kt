// Stand-in for the PDF viewer library's activity (the served version has another launchPdfFromUrl): it takes
// the url and title, fetches the file and shows the title and the fetched size. It renders no pages.
package com.rajat.pdfviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import kotlin.concurrent.thread

class PdfViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        title = intent.getStringExtra(TITLE)
        text.text = title
        val file = java.io.File(cacheDir, "viewer.pdf")
        thread {
            val result = try {
                file.writeBytes(URL(intent.getStringExtra(URL_KEY)).readBytes())
                "$title\n${file.length()} bytes"
            } catch (e: Exception) {
                "$title\n${e.message}"
            }
            runOnUiThread { text.text = result }
        }
    }

    companion object {
        private const val URL_KEY = "pdf_file_url"
        private const val TITLE = "pdf_file_title"

        fun launchPdfFromUrl(context: Context?, pdfUrl: String?, pdfTitle: String?, directoryName: String?, enableDownload: Boolean): Intent =
            Intent(context, PdfViewerActivity::class.java).putExtra(URL_KEY, pdfUrl).putExtra(TITLE, pdfTitle)
    }
}
