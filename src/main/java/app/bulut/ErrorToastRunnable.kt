/*
 * Shows a failed request's exception message as a short toast. A null message appears as "Error:
 * null", and both modes produce identical output.
 */
package app.bulut

import android.widget.Toast
import com.example.remotta_rxx.ui.bulut.BulutFragment
import java.io.IOException

class ErrorToastRunnable(val fragment: BulutFragment, val error: IOException, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> Toast.makeText(fragment.requireContext(), "Error: ${error.message}", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(fragment.requireContext(), "Error: ${error.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
