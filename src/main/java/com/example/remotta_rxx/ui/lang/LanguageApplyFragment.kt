/*
 * Does all its work in onCreate. It stores the language from its arguments under
 * LanguageSettings/selected_language, then finishes the activity and starts a fresh MainActivity,
 * which reads the stored choice.
 */
package com.example.remotta_rxx.ui.lang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.example.remotta_rxx.MainActivity

/** Saves the chosen language and restarts MainActivity, which applies it. */
class LanguageApplyFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, and a missing key
        // stores null.
        val language = requireArguments().getString("language")
        requireActivity().getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE)
            .edit().putString("selected_language", language).apply()
        val intent = Intent(requireContext(), MainActivity::class.java)
        requireActivity().finish()
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
