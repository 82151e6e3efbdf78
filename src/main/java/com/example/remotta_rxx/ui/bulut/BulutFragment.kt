/*
 * Shows the cloud screen: onCreateView reads the saved address and port from RemoteSettings into
 * ip and port and keeps references to a checkbox and three text views. It then gives each of two
 * buttons its own CloudActionListener, built with this fragment and the index 0 or 1.
 */
package com.example.remotta_rxx.ui.bulut

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.bulut.CloudActionListener
import com.example.remotta_rxx.R

class BulutFragment : Fragment() {

    lateinit var checkBox1: CheckBox
    lateinit var textBox1: TextView
    lateinit var textBox2: TextView
    lateinit var textBox3: TextView

    /**
     * Replaced in onCreateView, where an absent key gives an empty string rather than these
     * defaults.
     */
    var ip:String = "192.168.0.1"
    var port:String = "81"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Fragment'ın layout dosyasını inflate et
        val view = inflater.inflate(R.layout.fragment_bulut, container, false)

        // SharedPreferences'ı al
        val sharedPreferences = requireActivity().getSharedPreferences("RemoteSettings", Context.MODE_PRIVATE)
        // IP ve Port bilgilerini al
        ip = sharedPreferences.getString("baglanti_ip", "").toString()
        port = sharedPreferences.getString("baglanti_port", "").toString()
        // Bileşenleri bul
        checkBox1 = view.findViewById<CheckBox>(R.id.checkBox)
        textBox1 = view.findViewById<TextView>(R.id.btcTextView)
        textBox2 = view.findViewById<TextView>(R.id.eurTextView)
        textBox3 = view.findViewById<TextView>(R.id.pingTextView)

        // İlk butonu bul ve tıklama dinleyicisi ekle
        val firstButton = view.findViewById<View>(R.id.firstButton)
        // Listeners are attached only after the fields above are assigned, so the fragment passed
        // to them already has its views and connection values set.
        firstButton.setOnClickListener(CloudActionListener(this, 0))


        // İkinci butonu bul ve tıklama dinleyicisi ekle
        val secondButton = view.findViewById<View>(R.id.secondButton)
        secondButton.setOnClickListener(CloudActionListener(this, 1))

        return view
    }


}
