package app.relay

import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.relaycontrol.RelayControlFragment
import util.StreamUtils
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Runs in one of two modes, chosen by the constructor. Mode 0 fetches the status over HTTP, so it
 * must run off the main thread, where Android refuses network I/O. Mode 1 touches views, so it
 * must run on the UI thread.
 */
class RelayStatusTask : Runnable {

    // Röle durumlarının GET isteğiyle alınacağı adres
    private val urlConString: String?
    // Cihazdan gelen JSON cevabı
    private val jsonString: String?

    // Hangi fragmenta çalıştığını tutmak için
    private val fragment: RelayControlFragment

    // Hangi işlemi yaptığını belirlemek için bayrak
    private val mode: Int

    companion object {
        private const val MODE_GET_STATUS_HTTP = 0
        private const val MODE_UPDATE_UI_JSON = 1
    }

    // 1. Constructor: Adrese GET isteği yapmak için (URL String alır)
    constructor(urlCon: String?, fragment: RelayControlFragment) {
        this.urlConString = urlCon
        this.jsonString = null
        this.fragment = fragment
        this.mode = MODE_GET_STATUS_HTTP
    }

    // 2. Constructor: Gelen JSON cevabını işlemek ve UI'ı güncellemek için (JSON String alır)
    constructor(fragment: RelayControlFragment, jsonString: String?) {
        this.urlConString = null
        this.jsonString = jsonString
        this.fragment = fragment
        this.mode = MODE_UPDATE_UI_JSON
    }

    override fun run() {
        when (mode) {
            // Constructor 1 must get a non-null URL. The !! below throws before the try, so a null
            // URL shows no toast.
            MODE_GET_STATUS_HTTP -> {
                // Mevcut durumu HTTP ile aldığımız blok
                val uu: String = urlConString!! // Bu modda adres her zaman verilir

                try {
                    val u = URL(uu)
                    val huc = u.openConnection() as HttpURLConnection
                    huc.requestMethod = "GET"
                    huc.setDoInput(true)
                    huc.connect()

                    // Any status other than 200 ends quietly, with no UI update and no toast.
                    if (huc.responseCode == HttpURLConnection.HTTP_OK) {
                        val `is` = InputStreamReader(huc.inputStream)
                        // The whole reply is read into a String first, so closing the reader after
                        // posting does not affect the posted task.
                        val replyMessage = StreamUtils.readAll(`is`)
                        // Sonucu işlemek ve UI'ı güncellemek için UI iş parçacığında başka bir Runnable çağır
                        fragment.requireActivity().runOnUiThread(RelayStatusTask(fragment, replyMessage))
                        `is`.close()
                    }
                    huc.disconnect()
                } catch (e: Exception) {
                    // requireActivity throws if the fragment is detached, and that exception lands
                    // here too. This check then drops the toast instead of throwing again.
                    if (fragment.isAdded) { // Fragmentın hala aktif olduğundan emin ol
                        // Aktivitede toast göstermek için UI iş parçacığına geç
                        fragment.requireActivity().runOnUiThread(RelayToastTask(fragment, RelayToastTask.MODE_SHOW_FETCH_ERROR))
                    }
                }
            }
            MODE_UPDATE_UI_JSON -> {
                // Gelen JSON cevabını işlediğimiz blok
                val relayStates = fragment.relayStates

                // All eight icons are set before any array slot is written. So if, say, "relay5"
                // is missing, icons 1 to 4 change while relayStates stays as it was.
                try {
                    // Expects an object like {"relay1":0, ..., "relay8":1}. A null string, a
                    // missing key or a non-number value throws and ends in the toast below.
                    val jsonObject = JSONObject(jsonString!!)

                    // Ekrandaki röle ikonlarını güncelle
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay1"), fragment.imgRelay1)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay2"), fragment.imgRelay2)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay3"), fragment.imgRelay3)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay4"), fragment.imgRelay4)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay5"), fragment.imgRelay5)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay6"), fragment.imgRelay6)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay7"), fragment.imgRelay7)
                    RelayControlFragment.setRelayIcon(jsonObject.getInt("relay8"), fragment.imgRelay8)

                    // Röle durumlarını dahili dizide de güncelle
                    relayStates[0] = jsonObject.getInt("relay1").toByte()
                    // toByte keeps only the low 8 bits: 1 stays 1, but 256 becomes 0 and 257
                    // becomes 1.
                    relayStates[1] = jsonObject.getInt("relay2").toByte()
                    relayStates[2] = jsonObject.getInt("relay3").toByte()
                    relayStates[3] = jsonObject.getInt("relay4").toByte()
                    relayStates[4] = jsonObject.getInt("relay5").toByte()
                    relayStates[5] = jsonObject.getInt("relay6").toByte()
                    relayStates[6] = jsonObject.getInt("relay7").toByte()
                    relayStates[7] = jsonObject.getInt("relay8").toByte()


                } catch (e: Exception) {
                    // JSON veya arayüz güncelleme hatası olursa
                    Toast.makeText(fragment.context, fragment.context?.getString(R.string.checkcontrol), Toast.LENGTH_SHORT).show() // Hata mesajı
                }
            }
        }
    }
}
