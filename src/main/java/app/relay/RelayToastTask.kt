/*
 * Runs on the UI thread to act on the outcome of a relay request. MODE_FETCH_STATUS calls the
 * fragment's fetchRelayStates, while MODE_SHOW_FETCH_ERROR, MODE_SHOW_ERROR and any other mode all
 * show the same checkcontrol toast.
 */
package app.relay

import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.relaycontrol.RelayControlFragment

class RelayToastTask(private val fragment: RelayControlFragment, private val mode: Int) : Runnable {

    companion object {
        const val MODE_SHOW_FETCH_ERROR = 0 // Durum alınamadı
        const val MODE_FETCH_STATUS = 1     // Mevcut durumu çek
        const val MODE_SHOW_ERROR = 2       // Genel hata
    }

    override fun run() {
        when (mode) {
            MODE_SHOW_FETCH_ERROR -> {
                Toast.makeText(fragment.context, fragment.context?.getString(R.string.checkcontrol), Toast.LENGTH_SHORT).show()
            }
            MODE_FETCH_STATUS -> {
                fragment.fetchRelayStates() // İlgili Fetch task'ını tetikle
            }
            else -> {
                Toast.makeText(fragment.context, fragment.context?.getString(R.string.checkcontrol), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
