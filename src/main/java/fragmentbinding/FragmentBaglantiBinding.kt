package fragmentbinding

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of fragment_baglanti that BaglantiFragment keeps. */
class FragmentBaglantiBinding(
    val root: ConstraintLayout,
    val btnSave: Button,
    val ipAdres: EditText,
    val spinnerModel: Spinner,
    val ipPort: EditText
)
