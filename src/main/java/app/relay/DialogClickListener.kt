/*
 * Dismisses the dialog it is attached to when any of its buttons is pressed, whichever button that
 * is.
 */
package app.relay

import android.content.DialogInterface

/** Closes the dialog: mode 0 is an OK button, 1 a cancel button. */
class DialogClickListener(val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
