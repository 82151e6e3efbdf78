/*
 * Handles replies to the cloud requests off the main thread and posts every visible result to the
 * UI thread through runnables. In mode 0, a successful reply is parsed into the four settings
 * fields and handed to CloudSettingsUpdater. In any other mode, success only starts a UI task.
 * Network errors and non-2xx codes become error toasts.
 */
package app.bulut

import app.action.UiTaskRunnable
import com.example.remotta_rxx.ui.bulut.BulutFragment
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CloudCallback(val fragment: BulutFragment, val mode: Int) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            // When the fragment is detached, activity is null and the error is dropped without a
            // toast.
            0 -> fragment.activity?.runOnUiThread(ErrorToastRunnable(fragment, e, 0))
            else -> fragment.activity?.runOnUiThread(ErrorToastRunnable(fragment, e, 1))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        when (mode) {
            0 -> {
                if (response.isSuccessful) {
                    try {
                        val responseBody = response.body
                        // A missing key makes get return null, so the following reads throw and
                        // end in the catch below.
                        val json = JsonParser.parseString(responseBody?.string()).asJsonObject
                        val cloudMode = json.get("cloud_modu").asInt
                        val address = json.get("baglanti_adresi").asString
                        val username = json.get("kullanici_adi").asString
                        val password = json.get("kullanici_sifresi").asString
                        fragment.activity?.runOnUiThread(CloudSettingsUpdater(fragment, cloudMode, address, username, password))
                    } catch (e: Exception) {
                        // An answer that is not the board's settings fails like a lost connection
                        onFailure(call, IOException(e))
                    }
                } else {
                    // The runnable reads only response.code, which stays readable after the
                    // response is closed below.
                    fragment.activity?.runOnUiThread(ErrorCodeToastRunnable(fragment, response, 0))
                }
            }
            else -> {
                if (response.isSuccessful) {
                    // After a successful save, task 14 goes to UiTaskRunnable with this fragment.
                    fragment.activity?.runOnUiThread(UiTaskRunnable(14, fragment))
                } else {
                    fragment.activity?.runOnUiThread(ErrorCodeToastRunnable(fragment, response, 1))
                }
            }
        }
        // This is reached on every path, including the catch. It releases the connection whether
        // or not the body was read.
        response.close()
    }
}
