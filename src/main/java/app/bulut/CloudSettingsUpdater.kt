/*
 * Runs on the UI thread to copy settings fetched from the board into the form's checkbox and three
 * text fields. It then shows a toast.
 */
package app.bulut

import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.bulut.BulutFragment

class CloudSettingsUpdater(
    val fragment: BulutFragment,
    val cloudMode: Int,
    val address: String,
    val username: String,
    val password: String
) : Runnable {
    override fun run() {
        // Only a cloud mode of exactly 1 checks the box; any other value clears it.
        fragment.checkBox1.isChecked = cloudMode == 1
        fragment.textBox1.setText(address)
        fragment.textBox2.setText(username)
        fragment.textBox3.setText(password)
        Toast.makeText(fragment.requireContext(), R.string.cloud_bilgileri_kaydedildi_denetleyici_ile_senkronize_etmek_icin_lutfen_sifirla_tusuna_bir_kez_basin, Toast.LENGTH_SHORT).show()
    }
}
