/*
 * Handles a press on a dialog button. In mode 0 it reads the WifiFragment's form fields, builds a
 * JSON body and hands it to a ConfigSyncRunnable on a new thread to be posted. Any other mode
 * shows a toast and finishes the hosting activity. For mode 0 the fragment must be a WifiFragment
 * with a live binding, because the cast and the binding dereferences happen inside onClick.
 */
package wifi.config

import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.example.remotta_rxx.ui.wifi.WifiFragment

class ConfigDialogListener(private val fragment: Fragment, private val mode: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // The cast to WifiFragment smart-casts fragment, so the lines below reach binding
                // without casting again.
                val sName = (fragment as WifiFragment).binding!!.ssidName.text.toString()
                val sPass = fragment.binding!!.ssidPassword.text.toString()
                val ipAddress = fragment.binding!!.ipAddress.text.toString()
                val gateway = fragment.binding!!.gateway.text.toString()
                val subnet = fragment.binding!!.subnet.text.toString()
                val port = fragment.binding!!.port.text.toString()
                val model = fragment.binding!!.model.text.toString()
                // Each switch becomes the string "1" or "0", which is the form ConfigSyncRunnable
                // compares against when it reads these two keys back.
                val mode = if (fragment.binding!!.connectionMode.isChecked) "1" else "0"
                val powerOutage = if (fragment.binding!!.powerOutage.isChecked) "1" else "0"
                val data = """
        {
            "username": "username",
            "password": "password",
            "ssid_adı": "${jsonEscape(sName)}",
            "ssid_şifresi": "${jsonEscape(sPass)}",
            "ip_adresi": "${jsonEscape(ipAddress)}",
            "gateway": "${jsonEscape(gateway)}",
            "subnet": "${jsonEscape(subnet)}",
            "port": "${jsonEscape(port)}",
            "model": "${jsonEscape(model)}",
            "connection_mode_bit": "$mode",
            "power_outage": "$powerOutage"
        }
    """.trimIndent()
                // The network call runs off the main thread, and the (fragment, data) argument
                // order selects ConfigSyncRunnable's POST path.
                Thread(ConfigSyncRunnable(fragment, data)).start()
                dialog!!.dismiss()
            }
            else -> {
                Toast.makeText(
                    fragment.requireContext(),
                    "Şartları kabul etmeden uygulama kullanılamaz.",
                    Toast.LENGTH_SHORT
                ).show()
                // This ends the activity right after the toast is queued.
                fragment.requireActivity().finish()
            }
        }
    }

    // Escapes characters that would otherwise end the JSON string literal
    private fun jsonEscape(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")
}
