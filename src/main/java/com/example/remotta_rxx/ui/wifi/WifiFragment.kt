/*
 * The screen for the board's Wi-Fi and device settings. onCreateView inflates the layout, loads
 * the board's host and port from RemoteSettings, binds the nine fields into binding, and wires the
 * read and save buttons to WifiButtonListener with modes 0 and 1. onDestroyView clears binding
 * again, so it is non-null only while the view exists.
 */
package com.example.remotta_rxx.ui.wifi

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.remotta_rxx.R
import fragmentbinding.FragmentWifiBinding
import wifi.config.WifiButtonListener

/** The board's Wi-Fi and device settings: the read button fills the fields, the save button sends them. */
class WifiFragment : Fragment() {

    // Set between onCreateView and onDestroyView
    var binding: FragmentWifiBinding? = null
    /**
     * Filled in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var host: String
    lateinit var port: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_wifi, container, false)
        val prefs = requireActivity().getSharedPreferences("RemoteSettings", Context.MODE_PRIVATE)
        // The template turns the nullable preference into a String; without a saved value, a fixed
        // default host is used, and port below works the same way.
        host = "${prefs.getString("baglanti_ip", "192.168.0.1")}"
        port = "${prefs.getString("baglanti_port", "81")}"
        binding = FragmentWifiBinding(
            view.findViewById(R.id.ssidName),
            view.findViewById(R.id.ssidPassword),
            view.findViewById(R.id.ipAddress),
            view.findViewById(R.id.gateway),
            view.findViewById(R.id.subnet),
            view.findViewById(R.id.port),
            view.findViewById(R.id.model),
            view.findViewById(R.id.connectionMode),
            view.findViewById(R.id.powerOutage)
        )
        // Both listeners receive this fragment; mode 0 goes to the read button and mode 1 to the
        // save button.
        view.findViewById<View>(R.id.readButton).setOnClickListener(WifiButtonListener(this, 0))
        view.findViewById<View>(R.id.saveButton).setOnClickListener(WifiButtonListener(this, 1))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the old views, and any later callback then sees null.
        binding = null
    }
}
