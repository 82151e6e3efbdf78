/*
 * Does one of two jobs, chosen by the order of the constructor arguments. (fragment, data) sets
 * mode 1, which POSTs the JSON data to the device's /setconfig endpoint and is run on a background
 * thread. (data, fragment) sets mode 0, which parses a status reply into the WifiFragment's form
 * fields; StatusRunnable posts that case to the UI thread. After a POST, results go back through
 * runOnUiThread to ResponseToastRunnable and StatusRunnable, and any exception goes to
 * ErrorToastRunnable.
 */
package wifi.config

import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.wifi.WifiFragment
import java.net.HttpURLConnection
import java.net.URL

class ConfigSyncRunnable : Runnable {
    private var fragment: WifiFragment? = null
    private var data: String? = null
    private var mode: Int

    constructor(fragment: WifiFragment, data: String) {
        this.mode = 1
        this.fragment = fragment
        this.data = data
    }

    constructor(data: String, fragment: WifiFragment) {
        this.mode = 0
        this.fragment = fragment
        this.data = data
    }

    override fun run() {
        when (mode) {
            0 -> {
                // This expects query-style text such as "port=80&model=X"; the piece "port=80"
                // splits into ["port", "80"] and fills the port field.
                val pairs = data!!.split("&")

                for (pair in pairs) {
                    val keyValue = pair.split("=")
                    // A piece without "=", or one whose value itself contains "=", does not split
                    // into exactly two parts and is skipped silently. Keys that match no branch
                    // have no effect.
                    if (keyValue.size == 2) {
                        val key = keyValue[0]
                        val value = keyValue[1]
                        when (key) {
                            "ssid_adı" -> fragment!!.binding!!.ssidName.setText(value)
                            "ssid_şifresi" -> fragment!!.binding!!.ssidPassword.setText(value)
                            "ip_adresi" -> fragment!!.binding!!.ipAddress.setText(value)
                            "gateway" -> fragment!!.binding!!.gateway.setText(value)
                            "subnet" -> fragment!!.binding!!.subnet.setText(value)
                            "port" -> fragment!!.binding!!.port.setText(value)
                            "model" -> fragment!!.binding!!.model.setText(value)
                            "connection_mode_bit" -> fragment!!.binding!!.connectionMode.setChecked(
                                value == "1"
                            )

                            "power_outage" -> fragment!!.binding!!.powerOutage.setChecked(value == "1")
                        }
                    }
                }
                Toast.makeText(
                    fragment!!.requireContext(),
                    fragment!!.getString(R.string.senkron_tamam),
                    Toast.LENGTH_LONG
                ).show()
            }

            else -> try {
                // Host and port are read from the fragment when run executes, so they must already
                // be set when the thread starts.
                val requestedUrl = URL("http://${fragment!!.host}:${fragment!!.port}/setconfig")
                val httpConn = requestedUrl.openConnection() as HttpURLConnection
                httpConn.requestMethod = "POST"
                httpConn.doOutput = true
                httpConn.setRequestProperty("Content-Type", "application/json")
                httpConn.outputStream.use { os ->
                    val byteArray = data!!.toByteArray()
                    os.write(byteArray)
                    os.flush()
                }

                // Reading responseCode completes the request and blocks until the reply's status
                // line arrives.
                val responseCode = httpConn.responseCode
                val responseMessage = httpConn.responseMessage
                // A failure status has its body, if any, on the error stream
                val responseBody = (if (responseCode < 400) httpConn.inputStream else httpConn.errorStream)?.bufferedReader()
                    ?.use { it.readText() } ?: ""
                fragment!!.requireActivity().runOnUiThread(
                    ResponseToastRunnable(
                        fragment!!,
                        responseCode,
                        responseMessage,
                        responseBody
                    )
                )
                // A 200 status schedules StatusRunnable mode 0, which shows a toast and finishes
                // the task's activities. Any other status schedules mode 1, which only shows a
                // toast.
                if (responseCode == 200) {
                run {
                    fragment!!.requireActivity().runOnUiThread(StatusRunnable(fragment!!, 0))
                }
                } else {
                    fragment!!.requireActivity().runOnUiThread(StatusRunnable(fragment!!, 1))
                }
                httpConn.disconnect()
            } catch (e: Exception) {
                // If the fragment has detached, activity is null and the error toast is dropped.
                fragment!!.activity?.runOnUiThread(ErrorToastRunnable(fragment!!, e, 0))
            }
        }
    }
}
