package com.example.remotta_rxx.ui.relaycontrolbulut

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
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
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import cloud.CloudLoginCoroutine
import cloud.CloudSyncCoroutine
import com.example.remotta_rxx.R
import encoding.PayloadEncoder
import java.io.File
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Locale
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.relay.DialogClickListener
import app.relay.RelaySwipeListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class RelayControlBulutFragment : Fragment() {

    /**
     * Ten slots, but setRelayState writes only indices 0..7. Slots 8 and 9 stay 0 and are still
     * sent by sendRelayStates.
     */
    val relayStates = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    val base = 1
    // A horizontal move longer than this many pixels is a swipe, as on the local page
    val swipeThreshold: Int = 10
    lateinit var txtRelay1Name: TextView
    lateinit var txtRelay2Name: TextView
    lateinit var txtRelay3Name: TextView
    lateinit var txtRelay4Name: TextView
    lateinit var txtRelay5Name: TextView
    lateinit var txtRelay6Name: TextView
    lateinit var txtRelay7Name: TextView
    lateinit var txtRelay8Name: TextView
    lateinit var imgRelay1: ImageView
    lateinit var imgRelay2: ImageView
    lateinit var imgRelay3: ImageView
    lateinit var imgRelay4: ImageView
    lateinit var imgRelay5: ImageView
    lateinit var imgRelay6: ImageView
    lateinit var imgRelay7: ImageView
    lateinit var imgRelay8: ImageView
    lateinit var linLayouts: Array<LinearLayout>
    lateinit var allOnImage: ImageView
    lateinit var allOffImage: ImageView

    // Shared preferences variables
    lateinit var model: String
    lateinit var bulut_mode: String
    lateinit var bulut_ad: String
    lateinit var bulut_kuladi: String
    lateinit var bulut_kulsif: String

    // Client for making HTTP requests
    private val client = OkHttpClient()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true) // Enable options menu for this fragment

        // Initialize TextViews for relay names
        txtRelay1Name = view.findViewById(R.id.txt_cikis1_isim)
        txtRelay2Name = view.findViewById(R.id.txt_cikis2_isim)
        txtRelay3Name = view.findViewById(R.id.txt_cikis3_isim)
        txtRelay4Name = view.findViewById(R.id.txt_cikis4_isim)
        txtRelay5Name = view.findViewById(R.id.txt_cikis5_isim)
        txtRelay6Name = view.findViewById(R.id.txt_cikis6_isim)
        txtRelay7Name = view.findViewById(R.id.txt_cikis7_isim)
        txtRelay8Name = view.findViewById(R.id.txt_cikis8_isim)

        // Initialize ImageViews for relays
        imgRelay1 = view.findViewById(R.id.relay_1_image)
        imgRelay2 = view.findViewById(R.id.relay_2_image)
        imgRelay3 = view.findViewById(R.id.relay_3_image)
        imgRelay4 = view.findViewById(R.id.relay_4_image)
        imgRelay5 = view.findViewById(R.id.relay_5_image)
        imgRelay6 = view.findViewById(R.id.relay_6_image)
        imgRelay7 = view.findViewById(R.id.relay_7_image)
        imgRelay8 = view.findViewById(R.id.relay_8_image)
        allOnImage = view.findViewById(R.id.btn_cikislar_hepsini_ac_image)
        allOffImage = view.findViewById(R.id.btn_cikislar_hepsini_kapat_image)

        // Retrieve shared preferences
        val sharedPrefs = requireActivity().getSharedPreferences("RemoteSettings", Context.MODE_PRIVATE)
        sharedPrefs.getString("baglanti_ip", "192.168.0.1") // Not used in this fragment directly
        sharedPrefs.getString("baglanti_port", "81")
        model = sharedPrefs.getString("model", "0").toString()
        // The int is turned into a string so the check below can compare it with "0".
        bulut_mode = sharedPrefs.getInt("bulut_enable", 0).toString()
        bulut_ad = sharedPrefs.getString("bulut_adres", "http://").toString()
        bulut_kuladi = sharedPrefs.getString("bulut_kullanici_adi", "0").toString()
        bulut_kulsif = sharedPrefs.getString("bulut_kullanici_sifresi", "0").toString()

        // Initialize LinearLayouts for relay management panels
        linLayouts = arrayOf(
            view.findViewById(R.id.UrunYonetimi1), view.findViewById(R.id.UrunYonetimi2),
            view.findViewById(R.id.UrunYonetimi3), view.findViewById(R.id.UrunYonetimi4),
            view.findViewById(R.id.UrunYonetimi5), view.findViewById(R.id.UrunYonetimi6),
            view.findViewById(R.id.UrunYonetimi7), view.findViewById(R.id.UrunYonetimi8)
        )

        // Group all relay ImageViews for easier management
        val relayImages = arrayOf(
            imgRelay1, imgRelay2, imgRelay3, imgRelay4,
            imgRelay5, imgRelay6, imgRelay7, imgRelay8
        )

        // Hide/show relays and their layouts based on the 'model' shared preference
        for (i in 1..7) {
            // Only indices 1..7 are checked, so the first relay is never hidden. Index i stays
            // visible while i <= model; for example, model 3 shows indices 0..3 and hides 4..7. A
            // non-numeric model makes toInt() throw.
            if (i > model.toInt()) {
                relayImages[i].visibility = View.INVISIBLE // Hide image
                linLayouts[i].visibility = View.GONE // Hide the entire layout
            } else {
                relayImages[i].visibility = View.VISIBLE // Show image
                linLayouts[i].visibility = View.VISIBLE // Show the entire layout
            }
        }

        // Authorization status view, not used further
        val yetkilendirme = view.findViewById<TextView>(R.id.yetkilendirme)

        // Automatically sync the cloud settings when the view is created
        syncCloudSettings()
        // The sync runs on the IO dispatcher, so this toast appears before the sync finishes.
        val message2 = context?.getString(R.string.waitingsync)
        Toast.makeText(context, message2, Toast.LENGTH_SHORT).show()

        // Set OnTouchListeners for relay ImageViews to handle click and hold actions
        imgRelay1.setOnTouchListener(
            RelaySwipeListener(
                this,
                0,
                imgRelay1,
                1
            )
        )
        imgRelay2.setOnTouchListener(
            RelaySwipeListener(
                this,
                1,
                imgRelay2,
                1
            )
        )
        imgRelay3.setOnTouchListener(
            RelaySwipeListener(
                this,
                2,
                imgRelay3,
                1
            )
        )
        imgRelay4.setOnTouchListener(
            RelaySwipeListener(
                this,
                3,
                imgRelay4,
                1
            )
        )
        imgRelay5.setOnTouchListener(
            RelaySwipeListener(
                this,
                4,
                imgRelay5,
                1
            )
        )
        imgRelay6.setOnTouchListener(
            RelaySwipeListener(
                this,
                5,
                imgRelay6,
                1
            )
        )
        imgRelay7.setOnTouchListener(
            RelaySwipeListener(
                this,
                6,
                imgRelay7,
                1
            )
        )
        imgRelay8.setOnTouchListener(
            RelaySwipeListener(
                this,
                7,
                imgRelay8,
                1
            )
        )

        // Set OnTouchListeners for "All On" and "All Off" buttons
        allOnImage.setOnTouchListener(RelaySwipeListener(this, -1, allOnImage, 1))
        // If -1 or -2 reach setRelayState, its range check ignores them.
        allOffImage.setOnTouchListener(RelaySwipeListener(this, -2, allOffImage, 1))
        view.findViewById<View>(R.id.btnDeviceSettings).setOnClickListener { openDeviceSettings(it) }
        view.findViewById<View>(R.id.btnOutputNames).setOnClickListener { openOutputNameAssignment(it) }

        // onResume also calls this, so on first display the names are read twice.
        loadRelayNames() // Load and display custom relay names from file

        // Set initial "All State" images based on device language
        val lng = Locale.getDefault().language
        // These drawables match the second element of languageIconIds, so every relay starts on
        // its off icon, in step with relayStates being all zero.
        when (lng) {
            "en" -> setAllRelayImages(R.drawable.allstate_eng_button)
            "de" -> setAllRelayImages(R.drawable.allstate_de_button)
            "it" -> setAllRelayImages(R.drawable.allstate_it_button)
            "tr" -> setAllRelayImages(R.drawable.allstate_tr_button)
            else -> setAllRelayImages(R.drawable.allstate_button)
        }

        // "Not Configured Cloud" Warning Dialog
        if (bulut_mode == "0") {
            // This shows only when bulut_enable is 0, after syncCloudSettings has already been
            // launched.
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.notconfigured)
                .setMessage(R.string.notconfiguredmsg)

                .setPositiveButton(R.string.ok, DialogClickListener(0)) // Ok button with listener

            val dialog = builder.create()
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reload relay names every time the fragment becomes active
        loadRelayNames()
    }

    // Helper function to get the correct ImageView for a given relay index
    fun getRelayImage(relayIndex: Int): ImageView {
        // The index is zero-based, so relay 1 is index 0.
        return when (relayIndex) {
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

    // Helper function to get drawable resource IDs for current language
    fun languageIconIds(): Pair<Int, Int> {
        val lng = Locale.getDefault().language
        return when (lng) {
            "en" -> Pair(R.drawable.ecommerce_english, R.drawable.allstate_eng_button)
            "de" -> Pair(R.drawable.ecommerce_german, R.drawable.allstate_de_button)
            "it" -> Pair(R.drawable.ecommerce_italian, R.drawable.allstate_it_button)
            "tr" -> Pair(R.drawable.ecommerce_turkish, R.drawable.allstate_tr_button)
            else -> Pair(R.drawable.ecommerce, R.drawable.allstate_button)
        }
    }

    // Creates an SSL socket factory using the platform's default trust managers
    fun createTrustedSocketFactory(): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLS")
        // Passing null key and trust managers makes SSLContext use the platform defaults.
        sslContext.init(null, null, SecureRandom())
        return sslContext.socketFactory
    }

    // Handles change of relay state with visual feedback
    fun setRelayState(relayIndex: Int, state: Int, relayImage: ImageView) {
        // Indices outside 0..7, such as -1 and -2, leave relayStates and the icon unchanged.
        // toByte() keeps only the low 8 bits of state.
        if (relayIndex >= 0 && relayIndex < 8) {
            relayStates[relayIndex] = state.toByte() // Update internal relay state
            applyStateIcon(state, relayImage) // Apply visual icon
        }
    }

    // "Open Device Settings" handler
    fun openDeviceSettings(view: View) {
        findNavController().navigate(R.id.nav_wifi)
    }

    // "Output Name Assignment" handler
    fun openOutputNameAssignment(view: View) {
        findNavController().navigate(R.id.nav_outputnames)
    }

    // Loads relay names from a local file and updates the UI
    fun loadRelayNames() {
        val file = File(requireContext().filesDir, "nameplate.dat")
        if (file.exists()) {
            // Names are comma-separated, so a name cannot contain a comma. With fewer than 8
            // fields, including an empty file, the current names stay. Extra fields are ignored,
            // and a trailing newline stays in the eighth name.
            val lines = file.readText().split(",")
            if (lines.size >= 8) {
                txtRelay1Name.text = lines[0]
                txtRelay2Name.text = lines[1]
                txtRelay3Name.text = lines[2]
                txtRelay4Name.text = lines[3]
                txtRelay5Name.text = lines[4]
                txtRelay6Name.text = lines[5]
                txtRelay7Name.text = lines[6]
                txtRelay8Name.text = lines[7]
            }
        } else {
            // Default placeholder names if file doesn't exist
            txtRelay1Name.text = "Out 1"
            txtRelay2Name.text = "Out 2"
            txtRelay3Name.text = "Out 3"
            txtRelay4Name.text = "Out 4"
            txtRelay5Name.text = "Out 5"
            txtRelay6Name.text = "Out 6"
            txtRelay7Name.text = "Out 7"
            txtRelay8Name.text = "Out 8"
        }
    }

    // Applies the appropriate icon (ON/OFF) to a relay ImageView based on its state
    @SuppressLint("UseCompatLoadingForDrawables")
    fun applyStateIcon(stateValue: Int, img: ImageView) {
        // A failure here is swallowed and the image keeps its previous drawable.
        try {
            val (ecommerceIcon, ecommerceIconOff) = languageIconIds()
            // Only 1 counts as on. Every other value shows the off icon.
            if (stateValue == 1) {
                img.setImageResource(ecommerceIcon)
            } else {
                img.setImageResource(ecommerceIconOff)
            }
        } catch (e: Exception) {
        }
    }

    // Synchronizes with the cloud service in the background
    fun syncCloudSettings() {
        // A new scope is made on each call, and nothing here cancels it when the fragment goes
        // away. Repeated calls can run syncs at the same time.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch(block = CloudSyncCoroutine(bulut_kuladi, bulut_kulsif, bulut_ad, this))
    }

    // Sends the relay states together with the cloud credentials to the server
    fun sendRelayStates() {
        val baseURL = bulut_ad
        val username = bulut_kuladi
        val password = bulut_kulsif

        // Only failures while the request is built are caught here, such as an invalid URL
        // rejected by Request.Builder.url. Network errors happen later inside the launched
        // coroutine.
        try {
            val url = "${baseURL}rxx/user.php"
            // This value is appended without URLEncoder, so the encoder's output must hold only
            // characters that are valid in a form body.
            val relayStatesParam = PayloadEncoder.encode(relayStates)
            // Form encoding makes a space "+" and escapes '&' and '=', so credentials cannot split
            // the fields.
            val postData = "user_name=" + URLEncoder.encode(
                username,
                "UTF-8"
            ) + "&user_password=" + URLEncoder.encode(
                password,
                "UTF-8"
            ) + "&data_in=" + relayStatesParam

            val requestBody = postData.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())

            // A fresh client is built for each send.
            val clientModify = OkHttpClient.Builder().build()

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()

            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch(block = CloudLoginCoroutine(clientModify, request, this))

        } catch (e: Exception) {
            // Display a toast message for connection errors
            val message1 = context?.getString(R.string.connection_error_title)
            Toast.makeText(context, message1, Toast.LENGTH_SHORT).show()
        }
    }

    // Helper function to set all relay ImageViews to a specific drawable resource
    fun setAllRelayImages(resourceId: Int) {
        imgRelay1.setImageResource(resourceId)
        imgRelay2.setImageResource(resourceId)
        imgRelay3.setImageResource(resourceId)
        imgRelay4.setImageResource(resourceId)
        imgRelay5.setImageResource(resourceId)
        imgRelay6.setImageResource(resourceId)
        imgRelay7.setImageResource(resourceId)
        imgRelay8.setImageResource(resourceId)
    }

    // Overrides to inflate custom options menu
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is inflated before super, so the parent class sees the items already added.
        inflater.inflate(R.menu.menu_bulut_main, menu)
        super.onCreateOptionsMenu(menu, inflater)
        // Ensure icons in the menu are visible
        if (menu is MenuBuilder) {
            // MenuBuilder is the support library's menu implementation, and this call shows icons
            // on overflow items too.
            menu.setOptionalIconsVisible(true)
        }
    }

    // Handles selection of options menu items
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            R.id.action_system_settings -> {
                findNavController().navigate(R.id.action_bulutsystemsettings_fragment)
                true
            }

            R.id.action_cloud_settings -> {
                // This resyncs on demand, using the same credentials read in onViewCreated.
                syncCloudSettings()
                val message1 = context?.getString(R.string.localsync)
                Toast.makeText(context, message1, Toast.LENGTH_SHORT).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
