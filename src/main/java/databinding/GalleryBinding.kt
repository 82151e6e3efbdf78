package databinding

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** A layout whose root is a ConstraintLayout holding one text view. */
class GalleryBinding(val root: ConstraintLayout, val textGallery: TextView)
