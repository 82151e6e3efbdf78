/*
 * Checks the first launch. It starts at destLogin with the home text and shows the disclaimer.
 * After the positive button it stores disclaimerAccepted, so a second launch shows no dialog.
 */
package com.example.remotta_rxx

import android.content.DialogInterface
import android.widget.TextView
import androidx.navigation.findNavController
import com.example.remotta_rxx.TestSupport.launch
import com.example.remotta_rxx.TestSupport.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test fun firstRunShowsHomeWithDisclaimerUntilAccepted() {
        val a = launch()
        assertEquals(R.id.destLogin, a.findNavController(R.id.dest_nav_host_fragment_content_main).currentDestination!!.id)
        assertEquals("This is home Fragment", a.findViewById<TextView>(R.id.text_home).text.toString())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals("Teşekkürler! Uygulamayı kullanabilirsiniz.", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs("AppPrefs").getBoolean("disclaimerAccepted", false))
        // Resetting the shadow's dialog record makes the null check prove that the second launch
        // opened no dialog.
        ShadowAlertDialog.reset()
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
