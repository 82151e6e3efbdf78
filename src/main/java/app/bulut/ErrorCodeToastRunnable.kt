/*
 * Shows the HTTP status code of a rejected reply as a short toast. Both modes produce the same
 * text, so mode changes nothing here.
 */
package app.bulut

import android.widget.Toast
import com.example.remotta_rxx.ui.bulut.BulutFragment
import okhttp3.Response

class ErrorCodeToastRunnable(val fragment: BulutFragment, val response: Response, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> Toast.makeText(fragment.requireContext(), "Error: ${response.code}", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(fragment.requireContext(), "Error: ${response.code}", Toast.LENGTH_SHORT).show()
        }
    }
}
