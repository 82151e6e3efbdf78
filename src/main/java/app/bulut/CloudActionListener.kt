/*
 * Click handler for the cloud settings screen. Mode 0 sends a GET to /cloudget at the fragment's
 * ip and port. Any other mode posts the checkbox and three text fields as JSON to /cloudset and
 * saves the same values to the "RemoteSettings" preferences. Each reply goes to a CloudCallback
 * with the same mode, which moves its UI work back to the main thread.
 */
package app.bulut

import android.content.Context
import android.view.View
import com.example.remotta_rxx.ui.bulut.BulutFragment
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CloudActionListener(val fragment: BulutFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every mode other than 0 is taken as the save action.
        when (mode) {
            0 -> {
                val client = OkHttpClient()
                val url = "http://${fragment.ip}:${fragment.port}/cloudget"
                val request = Request.Builder().url(url).build()
                // enqueue returns at once and runs the call on OkHttp's own threads, so the
                // callback cannot touch views directly.
                client.newCall(request).enqueue(CloudCallback(fragment, 0))
            }
            else -> {
                val client = OkHttpClient()
                val url = "http://${fragment.ip}:${fragment.port}/cloudset"
                // The checkbox becomes 1 or 0, and that same integer goes into both the JSON body
                // and the preferences.
                val isChecked = if (fragment.checkBox1.isChecked) 1 else 0
                val adres = fragment.textBox1.text.toString()
                val adi = fragment.textBox2.text.toString()
                val sifre = fragment.textBox3.text.toString()
                val json = JsonObject().apply {
                    addProperty("cloud_modu", isChecked)
                    addProperty("baglanti_adresi", adres)
                    addProperty("kullanici_adi", adi)
                    addProperty("kullanici_sifresi", sifre)
                }
                val mediaType = "application/json".toMediaTypeOrNull()
                val requestBody = json.toString().toRequestBody(mediaType)
                val request = Request.Builder().url(url).post(requestBody).build()
                client.newCall(request).enqueue(CloudCallback(fragment, 1))
                // The preferences are written right after the request is queued, without waiting
                // for the reply. The local copy is therefore saved even when the board rejects the
                // settings or cannot be reached.
                val prefs = fragment.requireContext().getSharedPreferences("RemoteSettings", Context.MODE_PRIVATE)
                with(prefs.edit()) {
                    putInt("bulut_enable", isChecked)
                    putString("bulut_adres", adres)
                    putString("bulut_kullanici_adi", adi)
                    putString("bulut_kullanici_sifresi", sifre)
                    apply()
                }
            }
        }
    }
}
