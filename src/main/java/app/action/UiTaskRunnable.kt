/*
 * Runs delayed UI work picked by kind: kind 0 hides the save message of an OutputNamesFragment,
 * and any other kind shows a short toast on a BulutFragment's context.
 */
package app.action

import android.view.View
import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.bulut.BulutFragment
import com.example.remotta_rxx.ui.outputnames.OutputNamesFragment

class UiTaskRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException unless the caller pairs kind 0 with an
                // OutputNamesFragment.
                val fragment = target as OutputNamesFragment
                fragment.txtSaveMessage.visibility = View.GONE
            }
            else -> {
                // Every kind other than 0 is treated as a BulutFragment and only shows a toast.
                val fragment = target as BulutFragment
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.pro_features_soon,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
