/*
 * Builds a language picker. Five LanguageItem entries, each a display name and a flag drawable,
 * are inflated into rows under the languageContainer view group. Tapping a row navigates to the
 * language-apply destination with the row's name in a "language" argument.
 */
package com.example.remotta_rxx.ui.lang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.example.remotta_rxx.R
import language.LangViewModel
import language.LanguageItem

class LangFragment : Fragment() {

    private lateinit var viewModel: LangViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_language, container, false)
        viewModel = ViewModelProvider(this).get(LangViewModel::class.java)

        val languages = listOf(
            LanguageItem("Türkçe", R.drawable.tr),
            LanguageItem("English", R.drawable.gb),
            LanguageItem("Deutsch", R.drawable.de),
            LanguageItem("Français", R.drawable.fr),
            LanguageItem("Italiano", R.drawable.it)

        )

        // This local shadows the onCreateView container parameter; rows go into this view group,
        // not into the fragment's parent.
        val container = view.findViewById<ViewGroup>(R.id.languageContainer)

        // Each row is inflated with attachToRoot false, so it takes the container's layout params,
        // and addView at the end of the loop adds it.
        languages.forEach { lang ->
            val item = LayoutInflater.from(context).inflate(R.layout.layout_languageitem, container, false)
            val img = item.findViewById<ImageView>(R.id.languageIcon)
            val name = item.findViewById<TextView>(R.id.languageName)

            img.setImageResource(lang.iconRes)
            name.text = lang.name

            item.setOnClickListener {
                // The argument is the display name exactly as listed, for example "Deutsch", not a
                // language code.
                NavHostFragment.findNavController(this).navigate(
                    R.id.action_nav_lang_to_languageApplyFragment,
                    Bundle().apply { putString("language", lang.name) }
                )


            }

            container.addView(item)
        }

        return view
    }

}
