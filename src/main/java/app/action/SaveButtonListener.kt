/*
 * Handles clicks on the relay-names screen. Kind 0 joins the eight relay fields into one
 * comma-separated string and writes it to nameplate.dat in the activity's files directory. It then
 * shows the save message and has a UiTaskRunnable of kind 0 hide it 5000 ms later.
 */
package app.action

import com.example.remotta_rxx.ui.outputnames.OutputNamesFragment
import java.io.File

class SaveButtonListener(val fragment: OutputNamesFragment, val kind: Int) : android.view.View.OnClickListener {
    // kind 0 saves the relay names, any other kind navigates back
    override fun onClick(view: android.view.View?) {
        if (kind == 0) {
            val namesList = listOf(
                fragment.txtRelay1.text.toString(),
                fragment.txtRelay2.text.toString(),
                fragment.txtRelay3.text.toString(),
                fragment.txtRelay4.text.toString(),
                fragment.txtRelay5.text.toString(),
                fragment.txtRelay6.text.toString(),
                fragment.txtRelay7.text.toString(),
                fragment.txtRelay8.text.toString()
            )
            val namesString = namesList.joinToString(",")
            val file = File(fragment.requireActivity().filesDir, "nameplate.dat")

            // writeText replaces any earlier file contents, so only the latest eight names are
            // kept.
            file.writeText(namesString)
            
            fragment.txtSaveMessage.visibility = android.view.View.VISIBLE
            // The main looper runs the hiding step on the UI thread.
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(UiTaskRunnable(0, fragment), 5000)
        } else {
            fragment.requireActivity().onBackPressed()
        }
    }
}
