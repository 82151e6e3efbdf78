/*
 * Inflates a layout by resource ID, wraps its root and one required text view in a GalleryBinding,
 * and copies the GalleryViewModel's text LiveData into that view while the view exists. The
 * binding is cleared in onDestroyView, so the fragment holds no view after teardown.
 */
package com.example.remotta_rxx.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import databinding.GalleryBinding
import gallery.GalleryViewModel

class GalleryFragment : Fragment() {

    private var _binding: GalleryBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val galleryViewModel =
            ViewModelProvider(this).get(GalleryViewModel::class.java)

        val view = inflater.inflate(2131492913, container, false)
        // A missing child fails at once, with its resource name in the message, before any binding
        // is created.
        val textGallery = ViewBindings.findChildViewById<TextView>(view, 2131296792)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(2131296792)
            )
        _binding = GalleryBinding(view as ConstraintLayout, textGallery)
        val root: View = binding.root

        val textView: TextView = binding.textGallery
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so textView
        // is never written after onDestroyView.
        galleryViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
