/*
 * Runs one branch per mode. Modes 0 and 1 report the result of a config POST with a toast, and
 * mode 0 also calls finishAffinity. Mode 2 fetches /status from the device and passes a 200 reply
 * to ConfigSyncRunnable, which fills the form. Any other value shows a status-failure toast. The
 * toast modes touch the UI, so they are posted to the UI thread; mode 2 does network I/O and
 * WifiButtonListener starts it on its own thread.
 */
package wifi.config

import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.wifi.WifiFragment
import java.net.HttpURLConnection
import java.net.URL

class StatusRunnable(private val fragment: WifiFragment, private val mode: Int) :
    Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.setting_restart_cihaz),
                    Toast.LENGTH_LONG
                ).show()
                // finishAffinity closes this activity and the activities below it in the same
                // task.
                fragment.requireActivity().finishAffinity()
            }
            1 -> Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.setting_restart_uygulama),
                Toast.LENGTH_LONG
            ).show()
            2 -> {
                try {
                    val statusUrl = URL("http://${fragment.host}:${fragment.port}/status")
                    val connection = statusUrl.openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    // Any status other than 200, including redirects, posts mode 3 back to the UI
                    // thread, which lands in the else branch's failure toast.
                    if (connection.responseCode != 200) {
                        fragment.requireActivity().runOnUiThread(StatusRunnable(fragment, 3))
                    } else {
                        val inputStream = connection.inputStream
                        val statusResponse = inputStream.bufferedReader()
                            .use { it.readText() }
                        // The (data, fragment) argument order selects ConfigSyncRunnable's parsing
                        // mode, which writes the parsed values into the views.
                        fragment.requireActivity().runOnUiThread(ConfigSyncRunnable(statusResponse, fragment))
                    }
                    connection.disconnect()
                } catch (e: Exception) {
                    fragment.activity?.runOnUiThread(ErrorToastRunnable(fragment, e, 1))
                }
            }
            else -> Toast.makeText(
                fragment.requireContext(),
                fragment.getString(R.string.status_failed),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
