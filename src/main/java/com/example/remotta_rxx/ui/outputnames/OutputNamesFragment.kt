/*
 * Lets the user name eight relay outputs. onCreateView binds the eight text inputs, the buttons,
 * the header and the save message. When "nameplate.dat" exists in the app's private files
 * directory, it pre-fills the inputs from that comma-separated file. The save and back buttons
 * share SaveButtonListener, each given this fragment and a different int. The relay inputs and the
 * save message are left public, unlike the other views.
 */
package com.example.remotta_rxx.ui.outputnames

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.action.SaveButtonListener
import com.example.remotta_rxx.R
import java.io.File

class OutputNamesFragment : Fragment() {

    // Layout görünümleri
    lateinit var txtRelay1: EditText
    lateinit var txtRelay2: EditText
    lateinit var txtRelay3: EditText
    lateinit var txtRelay4: EditText
    lateinit var txtRelay5: EditText
    lateinit var txtRelay6: EditText
    lateinit var txtRelay7: EditText
    lateinit var txtRelay8: EditText
    private lateinit var btnSave: Button
    private lateinit var headerView: TextView
    private lateinit var btnBackToControl: Button
    // Shown on save, hidden again 5 s later
    lateinit var txtSaveMessage: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ---------------------- LANGUAGE KONTROLÜ ----------------------
        val languagePrefs = requireActivity().getSharedPreferences("user_language", Context.MODE_PRIVATE)
        // Defaults to "en" when no language has been stored.
        val currentLanguage = languagePrefs.getString("language", "en")

        val view = inflater.inflate(R.layout.fragment_outputname_plate, container, false)

        // Görünümleri bağla
        txtRelay1 = view.findViewById(R.id.relay1Input)
        txtRelay2 = view.findViewById(R.id.relay2Input)
        txtRelay3 = view.findViewById(R.id.relay3Input)
        txtRelay4 = view.findViewById(R.id.relay4Input)
        txtRelay5 = view.findViewById(R.id.relay5Input)
        txtRelay6 = view.findViewById(R.id.relay6Input)
        txtRelay7 = view.findViewById(R.id.relay7Input)
        txtRelay8 = view.findViewById(R.id.relay8Input)
        btnSave = view.findViewById(R.id.saveButton)
        headerView = view.findViewById(R.id.headerText)
        btnBackToControl = view.findViewById(R.id.backButton)
        txtSaveMessage = view.findViewById(R.id.saveMessage)

        // Kaydedilmiş röle adlarını yükle
        val file = File(requireActivity().filesDir, "nameplate.dat")
        // When the file is absent, the inputs keep whatever text the layout gives them.
        if (file.exists()) {
            // split(",") keeps empty fields, so "A,,C,D,E,F,G,H" yields eight entries with an
            // empty second name.
            val saved = file.readText().split(",")
            // With fewer than eight fields no input is filled; "A,B", for example, fills nothing.
            // Entries past the eighth are ignored.
            if (saved.size >= 8) {
                txtRelay1.setText(saved[0])
                txtRelay2.setText(saved[1])
                txtRelay3.setText(saved[2])
                txtRelay4.setText(saved[3])
                txtRelay5.setText(saved[4])
                txtRelay6.setText(saved[5])
                txtRelay7.setText(saved[6])
                txtRelay8.setText(saved[7])
            }
        }

        // Butonlar için listener'lar
        btnSave.setOnClickListener(SaveButtonListener(this, 0))
        btnBackToControl.setOnClickListener(SaveButtonListener(this, 1))

        return view
    }
}
