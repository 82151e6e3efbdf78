/*
 * Binds a button to one of two actions. Mode 0 starts the status fetch on a new thread, because
 * StatusRunnable mode 2 does network I/O. Any other mode opens a confirmation dialog whose save
 * button sends the form through ConfigDialogListener mode 0.
 */
package wifi.config

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.wifi.WifiFragment
import app.relay.DialogClickListener

class WifiButtonListener(private val fragment: WifiFragment, private val mode: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> Thread(StatusRunnable(fragment, 2)).start()
            else -> {
                val builder = AlertDialog.Builder(fragment.requireContext())
                // Title, message and the save/cancel buttons of the confirmation dialog
                builder.setTitle(fragment.getString(R.string.dialog_title_kontrol))
                builder.setMessage(fragment.getString(R.string.dialog_content_kontrol))
                // The form fields are read when save is pressed, inside ConfigDialogListener, not
                // when the dialog is built.
                builder.setPositiveButton(fragment.getString(R.string.cihaz_setting_kaydet), ConfigDialogListener(fragment, 0))
                builder.setNegativeButton(fragment.getString(R.string.dialog_iptal), DialogClickListener(1))
                builder.create().show()
            }
        }
    }
}
