/*
 * Holds the job-detail screen's apply-request state and sends a push notification to an admin
 * device. At construction it starts reading the admin token from the Firestore document
 * admin/token into adminToken. applyJob publishes Loading and then the repository's result through
 * applyJobResponse, and applyJobHandled clears that value once the screen has used it.
 * pushNotification posts a JSON payload to the Firebase Cloud Messaging send endpoint on an IO
 * thread. It does nothing unless both Constant.deviceToken and adminToken are set, so calls made
 * before the Firestore read completes are dropped.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renrotor.eurocareerapp.model.apply.ApplyJobRequest
import com.renrotor.eurocareerapp.model.apply.ApplyJobResponse
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.repository.JobsRepository
import com.renrotor.eurocareerapp.util.Constant
import com.google.firebase.firestore.FirebaseFirestore
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner
import javax.inject.Inject

@HiltViewModel
class JobDetailViewModel @Inject constructor(private val repository: JobsRepository) : ViewModel() {

    private val _applyJobResponse = MutableLiveData<Resource<ApplyJobResponse>>()
    val applyJobResponse: LiveData<Resource<ApplyJobResponse>>
        get() = _applyJobResponse

    /**
     * Stays empty until the Firestore read succeeds, and pushNotification checks isEmpty to skip
     * sending until then.
     */
    var adminToken: String = ""
    private val AUTH_KEY = "key=YOUR_FCM_SERVER_KEY"

    init {
        loadAdminToken()
    }

    /**
     * Both assignments run on the main thread inside viewModelScope, so observers first see
     * Loading and then whatever Resource repository.applyJob returns after it suspends.
     */
    fun applyJob(applyJobRequest: ApplyJobRequest): Job = viewModelScope.launch {
        _applyJobResponse.value = Resource.Loading
        _applyJobResponse.value = repository.applyJob(applyJobRequest)
    }

    /** Forgets a handled apply result, so the screen's next view does not receive it again. */
    fun applyJobHandled() {
        _applyJobResponse.value = null
    }

    fun pushNotification(userName: String, message: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Returns without sending if either token is missing, and the check runs only once per
            // call, so a dropped notification is never retried.
            if (Constant.deviceToken == null || adminToken.isEmpty()) return@launch
            val payload = JSONObject()
            val notification = JSONObject()
            val data = JSONObject()
            try {
                notification.put("title", userName)
                notification.put("body", message)
                notification.put("sound", "default")
                notification.put("badge", "1")
                notification.put("click_action", "OPEN_ACTIVITY_ADMIN")
                notification.put("icon", "ic_notification")
                data.put("picture", "https://miro.medium.com/max/1400/1*QyVPcBbT_jENl8TGblk52w.png")
                payload.put("to", adminToken)
                payload.put("priority", "high")
                payload.put("notification", notification)
                payload.put("data", data)
                val url = URL("https://fcm.googleapis.com/fcm/send")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Authorization", AUTH_KEY)
                conn.setRequestProperty("Content-Type", "application/json")
                conn.doOutput = true
                conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
                // Reading inputStream sends the request and waits for the reply. An error HTTP
                // status makes it throw IOException, which the catch below only prints.
                val resp = conn.inputStream.use { convertStreamToString(it) }
                Handler(Looper.getMainLooper()).post {
                    Log.d("TAG", "pushNotification: Response - " + resp)
                }
            } catch (e: JSONException) {
                Log.d("TAGPush", "pushNotification: ")
                e.printStackTrace()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
        }
    }


    // Reads the whole stream at once ("\\A" matches only the start of input)
    private fun convertStreamToString(inputStream: InputStream): String {
        val scanner = Scanner(inputStream).useDelimiter("\\A")
        return if (scanner.hasNext()){
            // Adds a line break after every comma so the logged response is easier to read; for
            // example, {"a":1,"b":2} becomes two lines.
            scanner.next().replace(",", ",\n")
        }
        else{
            ""
        }
    }

    private fun loadAdminToken() {
        FirebaseFirestore.getInstance()
            .collection("admin")
            .document("token")
            .get()
            .addOnCompleteListener {
                // A failed read leaves adminToken empty, so every later pushNotification call
                // returns early.
                if (it.isSuccessful) {
                    adminToken = it.result["token"].toString()
                }
            }
    }
}
