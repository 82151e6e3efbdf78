/*
 * Shows up to eight relay outputs as toggle images with editable names, and talks to a device over
 * HTTP on background threads. onViewCreated binds every view and reads ip, port, model and the
 * cloud flag from preferences. It then hides rows beyond the model count, starts fetchRelayStates,
 * attaches touch listeners and sets all images to the locale's off icon. relayStates is the shared
 * in-memory state: setRelayState writes one byte and redraws its icon, and sendRelayStates encodes
 * the whole array for /setrelays. The lateinit view fields exist only after onViewCreated, so
 * every helper that touches them must run after it.
 */
package com.example.remotta_rxx.ui.relaycontrol

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.example.remotta_rxx.R

import app.relay.DialogClickListener
import app.relay.RelayBackgroundTask
import app.relay.RelayStatusTask
import app.relay.RelaySwipeListener

import java.io.File
import java.util.Locale

import app.relay.RelayStatesJson

import androidx.appcompat.view.menu.MenuBuilder

class RelayControlFragment : Fragment() {

    // IP, Port ve diğer bilgiler:
    lateinit var ip: String
    lateinit var port: String
    /**
     * Parsed with toInt() in onViewCreated and compared with row indices to decide which outputs
     * stay visible.
     */
    lateinit var model: String
    /**
     * Holds the int preference as text, so the cloud dialog check compares it with the string "1".
     */
    lateinit var cloudMode: String
    val swipeThreshold: Int = 10

    // Röle isim metinleri
    lateinit var txtRelay1Name: TextView
    /**
     * All eight name views are bound in onViewCreated and written only by loadRelayNames, either
     * from the file or with the Out N defaults.
     */
    lateinit var txtRelay2Name: TextView
    lateinit var txtRelay3Name: TextView
    lateinit var txtRelay4Name: TextView
    lateinit var txtRelay5Name: TextView
    lateinit var txtRelay6Name: TextView
    lateinit var txtRelay7Name: TextView
    lateinit var txtRelay8Name: TextView

    // Röle state’leri: 0 => off, 1 => on
    // 8 rolleri destekliyorsak, byte array:
    val relayStates = byteArrayOf(0,0,0,0,0,0,0,0,0,0) // R1..R8

    // ImageView referansları
    lateinit var imgRelay1: ImageView
    /**
     * Indices 0 to 7 in relayStates, getRelayImage and the touch listeners map to imgRelay1
     * through imgRelay8 in that order.
     */
    lateinit var imgRelay2: ImageView
    lateinit var imgRelay3: ImageView
    lateinit var imgRelay4: ImageView
    lateinit var imgRelay5: ImageView
    lateinit var imgRelay6: ImageView
    lateinit var imgRelay7: ImageView
    lateinit var imgRelay8: ImageView

    // “Tümü On/Off” butonları (ımageView)
    lateinit var allOnImage: ImageView
    /**
     * These get touch listeners with indices -1 and -2, outside 0..7, so setRelayState ignores
     * those indices and getRelayImage throws for them.
     */
    lateinit var allOffImage: ImageView

    // Row container(?) -> model’e göre enable/disable edeceğimiz satırlar
    lateinit var linLayouts: Array<LinearLayout>

    /**
     * Static helpers, so they can be called without a fragment instance; the icon pair depends
     * only on the default locale at call time.
     */
    companion object {
        // Dil veya locale bazlı buton ikonlarını belirle (on, off)
        fun getLocaleIcons(): Pair<Int, Int> {
            // Only the language code is checked, so regional variants such as de-AT use the de
            // icons; unmatched languages get the generic pair.
            val lang = Locale.getDefault().language

            return when (lang) {
                "tr" -> {
                    // Türkçe
                    Pair(R.drawable.toggle_on_tr, R.drawable.toggle_off_tr)
                }
                "en" -> {
                    // İngilizce
                    Pair(R.drawable.toggle_on_en, R.drawable.toggle_off_en)
                }
                "de" -> {
                    // Almanca
                    Pair(R.drawable.toggle_on_de, R.drawable.toggle_off_de)
                }
                "it" -> {
                    // İtalyanca
                    Pair(R.drawable.toggle_on_it, R.drawable.toggle_off_it)
                }
                else -> {
                    // Varsayılan farklı bir dil
                    Pair(R.drawable.toggle_on, R.drawable.toggle_off)
                }
            }
        }

        // Tek bir butona on/off ikonu set eden yardımcı fonksiyon
        fun setRelayIcon(relayState: Int, imageView: ImageView) {
            // Any exception from resolving or setting the image is caught and dropped, leaving the
            // previous image in place.
            try {
                val (trueImgId, falseImgId) = getLocaleIcons()
                // Only 1 counts as on; 0 and any other value, such as 2, show the off icon.
                if (relayState == 1) {
                    imageView.setImageResource(trueImgId)
                } else {
                    imageView.setImageResource(falseImgId)
                }
            } catch (e: Exception) {
                // Hata halinde
            }
        }
    }

    // Yardımcı: index->ImageView eşleme
    fun getRelayImage(index: Int): ImageView {
        // Maps zero-based indices to the views; anything outside 0..7, such as -1, throws
        // IllegalArgumentException.
        return when (index) {
            0 -> imgRelay1
            1 -> imgRelay2
            2 -> imgRelay3
            3 -> imgRelay4
            4 -> imgRelay5
            5 -> imgRelay6
            6 -> imgRelay7
            7 -> imgRelay8
            else -> throw IllegalArgumentException("Invalid relay index")
        }
    }

    // Röle isimlerini “nameplate.dat”dan oku
    fun loadRelayNames() {
        // The file sits in the app's private filesDir and is read whole as UTF-8 text.
        val fileName = "nameplate.dat"
        val file = File(requireContext().filesDir, fileName)
        if (file.exists()) {
            val content = file.readText()
            // content ör: "Pompa,Aydinlatma,..."
            val names = content.split(",")
            // Toplam 8 isim varsa atama
            if (names.size >= 8) {
                // With fewer than eight parts the current texts stay as they are, and parts beyond
                // eight are ignored. For "A,B" nothing changes; with nine names the ninth is
                // dropped. Parts are not trimmed, so a space after a comma stays in the name.
                txtRelay1Name.text = names[0]
                txtRelay2Name.text = names[1]
                txtRelay3Name.text = names[2]
                txtRelay4Name.text = names[3]
                txtRelay5Name.text = names[4]
                txtRelay6Name.text = names[5]
                txtRelay7Name.text = names[6]
                txtRelay8Name.text = names[7]
            }
        } else {
            // Dosya yok, default
            txtRelay1Name.text = "Out 1"
            // These defaults are written only when the file is missing; an existing file with too
            // few names does not reset them.
            txtRelay2Name.text = "Out 2"
            txtRelay3Name.text = "Out 3"
            txtRelay4Name.text = "Out 4"
            txtRelay5Name.text = "Out 5"
            txtRelay6Name.text = "Out 6"
            txtRelay7Name.text = "Out 7"
            txtRelay8Name.text = "Out 8"
        }
    }

    // 1) Menü şişirme
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflating before calling super keeps this fragment's items first in the menu.
        inflater.inflate(R.menu.menu_power, menu)
        super.onCreateOptionsMenu(menu, inflater)
        // Icons are shown only when the menu is a MenuBuilder. Other Menu types are left as inflated.
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
    }

    // 2) View inflate
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_relay_control, container, false)
    }

    // 3) Menü item tıklama
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.settings -> {
                findNavController().navigate(R.id.genelAyarlar)
                true
            }
            R.id.menuYenile -> {
                // Cihaz durumunu yeniden oku
                fetchRelayStates()
                // The toast appears as soon as the fetch thread has started, before any reply
                // arrives, so it does not show that the device answered.
                Toast.makeText(context, context?.getString(R.string.cihaz_durumu_guncellendi), Toast.LENGTH_SHORT).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    // onResume() da isimleri yeniden okuyabilelim
    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so file changes appear without recreating the
        // view; the name views are already bound because onViewCreated precedes onResume.
        loadRelayNames()
    }

    // 4) onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)

        // -- Röle İsimleri (TextViews)
        txtRelay1Name = view.findViewById(R.id.txtRelay1Name)
        txtRelay2Name = view.findViewById(R.id.txtRelay2Name)
        txtRelay3Name = view.findViewById(R.id.txtRelay3Name)
        txtRelay4Name = view.findViewById(R.id.txtRelay4Name)
        txtRelay5Name = view.findViewById(R.id.txtRelay5Name)
        txtRelay6Name = view.findViewById(R.id.txtRelay6Name)
        txtRelay7Name = view.findViewById(R.id.txtRelay7Name)
        txtRelay8Name = view.findViewById(R.id.txtRelay8Name)

        // -- Röle ImageView’leri
        imgRelay1 = view.findViewById(R.id.imgRelay1)
        imgRelay2 = view.findViewById(R.id.imgRelay2)
        imgRelay3 = view.findViewById(R.id.imgRelay3)
        imgRelay4 = view.findViewById(R.id.imgRelay4)
        imgRelay5 = view.findViewById(R.id.imgRelay5)
        imgRelay6 = view.findViewById(R.id.imgRelay6)
        imgRelay7 = view.findViewById(R.id.imgRelay7)
        imgRelay8 = view.findViewById(R.id.imgRelay8)

        // “Tümü On/Off” butonları (ImageView)
        allOnImage = view.findViewById(R.id.allOnImage)
        allOffImage = view.findViewById(R.id.allOffImage)

        // -- Settings’ten ip, port vb. bilgiler
        val pref: SharedPreferences = requireActivity()
            .getSharedPreferences("RemoteSettings", Context.MODE_PRIVATE)
        // The string templates give non-null Strings, so a null result would become the text
        // "null"; the default applies when the key is missing.
        ip = "${pref.getString("baglanti_ip", "192.168.0.1")}"
        port = "${pref.getString("baglanti_port", "81")}"
        model = "${pref.getString("model","0")}"
        // bulut_enable is stored as an int and turned into its decimal text here, e.g. 1 becomes
        // "1".
        cloudMode = "${pref.getInt("bulut_enable",0)}"

        // LinearLayout (genelde 8 tane)
        linLayouts = arrayOf(
            view.findViewById(2131296540),
            view.findViewById(2131296541),
            view.findViewById(2131296542),
            view.findViewById(2131296543),
            view.findViewById(2131296544),
            view.findViewById(2131296545),
            view.findViewById(2131296546),
            view.findViewById(2131296547)
        )

        // Model’e göre gizle/göster
        val allRelayImages = arrayOf(
            imgRelay1, imgRelay2, imgRelay3, imgRelay4,
            imgRelay5, imgRelay6, imgRelay7, imgRelay8
        )
        // Index 0 is left as laid out, and indices 1 to 7 are hidden when greater than model.
        // Example: model "3" keeps indices 1 to 3 visible (Out 2 to Out 4) and hides 4 to 7. The
        // image becomes INVISIBLE while its row becomes GONE. A non-numeric model makes toInt()
        // throw NumberFormatException.
        for (i in 1 until 8) {
            if (i > model.toInt()) {
                allRelayImages[i].visibility = View.INVISIBLE
                linLayouts[i].visibility = View.GONE
            } else {
                allRelayImages[i].visibility = View.VISIBLE
                linLayouts[i].visibility = View.VISIBLE
            }
        }

        // Ekran açılır açılmaz cihazdan röle durumlarını çek
        fetchRelayStates()

        // Swipe listener ekle
        imgRelay1.setOnTouchListener(RelaySwipeListener(this, 0, imgRelay1, 0))
        imgRelay2.setOnTouchListener(RelaySwipeListener(this, 1, imgRelay2, 0))
        imgRelay3.setOnTouchListener(RelaySwipeListener(this, 2, imgRelay3, 0))
        imgRelay4.setOnTouchListener(RelaySwipeListener(this, 3, imgRelay4, 0))
        imgRelay5.setOnTouchListener(RelaySwipeListener(this, 4, imgRelay5, 0))
        imgRelay6.setOnTouchListener(RelaySwipeListener(this, 5, imgRelay6, 0))
        imgRelay7.setOnTouchListener(RelaySwipeListener(this, 6, imgRelay7, 0))
        imgRelay8.setOnTouchListener(RelaySwipeListener(this, 7, imgRelay8, 0))
        // Tümü On/Off butonlarına swipe
        allOnImage.setOnTouchListener(RelaySwipeListener(this, -1, allOnImage, 0))
        allOffImage.setOnTouchListener(RelaySwipeListener(this, -2, allOffImage, 0))
        // Each click handler passes the clicked view, and the open methods navigate without
        // reading it.
        view.findViewById<View>(R.id.btnDeviceSettings).setOnClickListener { openDeviceSettings(it) }
        view.findViewById<View>(R.id.btnOutputNames).setOnClickListener { openOutputNameAssignment(it) }

        // Röle isimlerini çek
        loadRelayNames()

        // Dillere göre butonları belirle:
        when (Locale.getDefault().language) {
            "tr" -> {
                // Türkçe
                setAllRelayImages(R.drawable.toggle_off_tr)
            }
            "en" -> {
                // İngilizce
                setAllRelayImages(R.drawable.toggle_off_en)
            }
            "de" -> {
                // Almanca
                setAllRelayImages(R.drawable.toggle_off_de)
            }
            "it" -> {
                // İtalyan
                setAllRelayImages(R.drawable.toggle_off_it)
            }
            // Diğer diller...
            else -> {
                // Varsayılan
                setAllRelayImages(R.drawable.toggle_off)
            }
        }

        // Bulut modu varsa uyarı göster
        if (cloudMode == "1") {
            // Shown on every view creation while the flag is "1"; the positive button uses
            // DialogClickListener with argument 0.
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.info)
            builder.setMessage(R.string.bulut_modu)
            builder.setPositiveButton(R.string.ok, DialogClickListener(0))
            val dialog = builder.create()
            dialog.show()
        }
    }

    // Yardımcı: 8 röle için ImageView
    fun setAllRelayImages(imgRes: Int) {
        // Changes only the images; relayStates is not touched, so icons and stored state can
        // differ until setRelayState runs for each index.
        imgRelay1.setImageResource(imgRes)
        imgRelay2.setImageResource(imgRes)
        imgRelay3.setImageResource(imgRes)
        imgRelay4.setImageResource(imgRes)
        imgRelay5.setImageResource(imgRes)
        imgRelay6.setImageResource(imgRes)
        imgRelay7.setImageResource(imgRes)
        imgRelay8.setImageResource(imgRes)
    }

    // ----------------------------------------------------------------------
    // YARDIMCI FONKSİYONLAR
    // ----------------------------------------------------------------------

    // Röle durumlarını ayarlamak için küçük util:
    fun setRelayState(index: Int, value: Int, imageView: ImageView) {
        // Out-of-range indices, including -1 and -2, are silently ignored. value is narrowed to a
        // byte while the icon check sees the full Int, so 257 stores 1 but shows the off icon.
        if (index in 0..7) {
            relayStates[index] = value.toByte()
            setRelayIcon(value, imageView)
        }
    }

    // Röle durumlarını cihaza gönder
    fun sendRelayStates() {
        // Each call starts a new thread, with no ordering or cancelling between calls. Only
        // exceptions thrown here, while building the URL, encoding or starting the thread, trigger
        // the hardware-access toast; failures inside the thread are not caught here.
        try {
            val url = "http://$ip:$port/setrelays"
            // byteArray -> String
            val relaysPayload = RelayStatesJson.encode(relayStates)
            // Arka planda istek
            val t = Thread(RelayBackgroundTask(url, relaysPayload, this))
            t.start()
        } catch (e: Exception) {
            Toast.makeText(context, context?.getString(R.string.donanim_erisim_hatasi), Toast.LENGTH_SHORT).show()
        }
    }

    // Cihazdan röle durumlarını çekme
    fun fetchRelayStates() {
        // Starts a fresh thread on each call, using the ip and port read in onViewCreated; the
        // task receives this fragment.
        val url = "http://$ip:$port/relays"
        val task = Thread(RelayStatusTask(url, this))
        task.start()
    }

    fun openOutputNameAssignment(view: View) {
        findNavController().navigate(R.id.nav_outputnames)
    }

    fun openDeviceSettings(view: View) {
        findNavController().navigate(R.id.nav_wifi)
    }
}
