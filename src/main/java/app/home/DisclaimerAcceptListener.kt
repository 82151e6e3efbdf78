/*
 * Dialog button handler that stores acceptance of the disclaimer in the given preferences and
 * thanks the user with a short Turkish toast.
 */
package app.home

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.Toast
import com.example.remotta_rxx.ui.home.HomeFragment

class DisclaimerAcceptListener(
    val preferences: SharedPreferences,
    val fragment: HomeFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putBoolean("disclaimerAccepted", true).apply()
        Toast.makeText(
            fragment.requireContext(),
            "Teşekkürler! Uygulamayı kullanabilirsiniz.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
