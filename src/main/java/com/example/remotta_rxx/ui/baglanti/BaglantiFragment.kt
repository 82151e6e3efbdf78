/*
 * Edits the connection settings kept in the RemoteSettings preferences. onCreateView checks that
 * each expected child view exists and stores a binding, which stays valid until onDestroyView
 * clears it. onViewCreated fills the address, port and spinner from saved values and attaches a
 * save handler that writes them back.
 */
package com.example.remotta_rxx.ui.baglanti

import fragmentbinding.FragmentBaglantiBinding
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.example.remotta_rxx.R

class BaglantiFragment : Fragment(R.layout.fragment_baglanti) {

    var _binding: FragmentBaglantiBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any use outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Holds the spinner position as a string; it is overwritten in onViewCreated, where a missing
     * key gives "1".
     */
    var model:String ?="7"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_baglanti, container, false)
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Bind the layout's views by hand; every one of them must be present
        val btnSave = ViewBindings.findChildViewById<Button>(view, 2131296373) ?: throw missingView(2131296373)
        val ipAdres = ViewBindings.findChildViewById<EditText>(view, 2131296526) ?: throw missingView(2131296526)
        // This image view and the text views below are only checked for presence and are not kept
        // in the binding.
        ViewBindings.findChildViewById<ImageView>(view, 2131296556) ?: throw missingView(2131296556)
        val spinnerModel = ViewBindings.findChildViewById<Spinner>(view, 2131296588) ?: throw missingView(2131296588)
        val ipPort = ViewBindings.findChildViewById<EditText>(view, 2131296685) ?: throw missingView(2131296685)
        ViewBindings.findChildViewById<TextView>(view, 2131296793) ?: throw missingView(2131296793)
        ViewBindings.findChildViewById<TextView>(view, 2131296797) ?: throw missingView(2131296797)
        ViewBindings.findChildViewById<TextView>(view, 2131296799) ?: throw missingView(2131296799)
        ViewBindings.findChildViewById<TextView>(view, 2131296800) ?: throw missingView(2131296800)

        val root: View = FragmentBaglantiBinding(view as ConstraintLayout, btnSave, ipAdres, spinnerModel, ipPort)
            .also { _binding = it }.root
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sharedPreferences = requireActivity().getSharedPreferences("RemoteSettings", Context.MODE_PRIVATE)

        var baglanti_ip:String ?= sharedPreferences.getString("baglanti_ip","")
        var baglanti_port:String ?= sharedPreferences.getString("baglanti_port","")
        model = sharedPreferences.getString("model","1")

        // Saved values are shown only when both address and port are non-empty; an address with an
        // empty port leaves all three fields, including the spinner, at their layout defaults.
        if(baglanti_ip?.isNotEmpty()==true && baglanti_port?.isNotEmpty() ==true){
            binding.ipAdres.setText(baglanti_ip)
            binding.ipPort.setText(baglanti_port)
            // The stored string is parsed with toInt, so a non-numeric value throws; the index is
            // the position saved by the button below.
            binding.spinnerModel.setSelection(model?.toInt() ?:1)
        }

        binding.btnSave.setOnClickListener {

            val editor = sharedPreferences.edit()
            editor.putString("baglanti_ip",binding.ipAdres.text.toString())
            editor.putString("baglanti_port",binding.ipPort.text.toString())
            // The spinner's position, not its text, is stored under the model key.
            editor.putString("model",binding.spinnerModel.selectedItemPosition.toString())

            // No validation is done, so empty fields are saved as empty strings, which the check
            // above then treats as not configured.
            editor.apply()
        }
    }

}
