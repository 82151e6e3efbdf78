/*
 * Shows the status code, the status message and the body of a /setconfig reply as three long
 * toasts, queued one after another. It must run on the UI thread, which is why ConfigSyncRunnable
 * posts it with runOnUiThread. A null message prints as "null".
 */
package wifi.config

import android.widget.Toast
import com.example.remotta_rxx.ui.wifi.WifiFragment

class ResponseToastRunnable(
    private val fragment: WifiFragment,
    private val responseCode: Int,
    private val responseMessage: String?,
    private val responseBody: String
) : Runnable {
    override fun run() {
        Toast.makeText(
            fragment.requireContext(),
            "Response Code: $responseCode", Toast.LENGTH_LONG
        ).show()
        Toast.makeText(
            fragment.requireContext(),
            "Response Message: $responseMessage", Toast.LENGTH_LONG
        ).show()
        Toast.makeText(
            fragment.requireContext(),
            "Response Body: $responseBody", Toast.LENGTH_LONG
        ).show()
    }
}
