package wifi.config

import android.widget.Toast
import com.example.remotta_rxx.ui.wifi.WifiFragment

/**
 * Shows the exception's message as a long toast, prefixed with one space. Both mode values produce
 * the same toast, and a null message prints as "null".
 */
class ErrorToastRunnable(private val fragment: WifiFragment, private val exception: Exception, private val mode: Int) :
    Runnable {

    override fun run() {
        when (mode) {
            0 -> Toast.makeText(
                fragment.requireContext(),
                " " + exception.message,
                Toast.LENGTH_LONG
            ).show()
            else -> Toast.makeText(fragment.requireContext(), " " + exception.message, Toast.LENGTH_LONG).show()
        }
    }
}
