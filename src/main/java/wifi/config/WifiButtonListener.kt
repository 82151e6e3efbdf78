package wifi.config

import android.view.View
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.wifi.WifiFragment
import app.relay.DialogClickListener

class WifiButtonListener(private val fragment: WifiFragment, private val mode: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> Thread(StatusRunnable(fragment, 2)).start()
            else -> {
                val builder = K0.e_2(fragment.requireContext())
                // Title, message and the save/cancel buttons of the confirmation dialog
                val params = builder.c as i.e_2
                params.d = fragment.getString(R.string.dialog_title_kontrol)
                params.f = fragment.getString(R.string.dialog_content_kontrol)
                params.g = fragment.getString(R.string.cihaz_setting_kaydet)
                params.h = ConfigDialogListener(fragment, 0)
                params.i = fragment.getString(R.string.dialog_iptal)
                params.j = DialogClickListener(1)
                builder.a().show()
            }
        }
    }
}
