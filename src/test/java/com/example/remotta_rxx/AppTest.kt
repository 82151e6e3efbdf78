/*
 * Robolectric tests that launch MainActivity and drive the navigation drawer, the language choice,
 * the first-run disclaimer, the connection settings screen and the output names screen. Each test
 * starts from fresh preferences and files and seeds what it needs through TestSupport. It then
 * checks views, stored preferences, toasts and the next started activity. Tests that must not see
 * the disclaimer dialog call accepted() before launch.
 */
package com.example.remotta_rxx

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.example.remotta_rxx.TestSupport.context
import com.example.remotta_rxx.TestSupport.dest
import com.example.remotta_rxx.TestSupport.idle
import com.example.remotta_rxx.TestSupport.launch
import com.example.remotta_rxx.TestSupport.open
import com.example.remotta_rxx.TestSupport.prefs
import com.example.remotta_rxx.ui.outputnames.OutputNamesFragment
import com.example.remotta_rxx.ui.relaycontrol.RelayControlFragment
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * commit writes synchronously, so the flag is stored before the activity reads it on launch.
     */
    private fun accepted() = prefs("AppPrefs").edit().putBoolean("disclaimerAccepted", true).commit()

    /**
     * Takes the toolbar's first ImageButton child, which the tests press as the navigation button;
     * first throws if the toolbar has none.
     */
    private fun toolbarButton(a: MainActivity) =
        a.findViewById<Toolbar>(R.id.toolbar).let { t -> (0 until t.childCount).map { t.getChildAt(it) }.first { it is ImageButton } }

    @Test fun drawerOpensEveryScreenAndTheToolbarButtonWorks() {
        accepted()
        val a = launch()
        assertFalse(a.isFinishing)
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // With the drawer closed, pressing the button starts opening it.
        toolbarButton(a).performClick()
        // The drawer slides in frame by frame
        repeat(60) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(a.findViewById<View>(R.id.nav_view)))
        // Every drawer destination, plus destLogin, must open and become the current destination.
        for (item in listOf(R.id.nav_relay, R.id.nav_relay_bulut, R.id.nav_baglanti, R.id.nav_bulut, R.id.nav_wifi,
                R.id.nav_outputnames, R.id.nav_lang, R.id.nav_gallery, R.id.destLogin)) {
            open<androidx.fragment.app.Fragment>(a, item)
            assertEquals(item, dest(a))
        }
        open<androidx.fragment.app.Fragment>(a, R.id.nav_gallery)
        assertEquals("This is gallery Fragment", a.findViewById<TextView>(R.id.text_gallery).text.toString())
        // Pressed on the gallery screen, the same button is expected to lead to destLogin rather
        // than open the drawer.
        toolbarButton(a).performClick()
        idle()
        assertEquals(R.id.destLogin, dest(a))
    }

    /**
     * A stored language that differs from the current locale makes the first launch finish and
     * restart MainActivity. The second launch finds the locale already set and stays open.
     */
    @Test fun savedLanguageIsAppliedWithOneRelaunch() {
        accepted()
        prefs("LanguageSettings").edit().putString("selected_language", "Deutsch").commit()
        val first = launch()
        assertTrue(first.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // Deutsch must map to the de locale.
        assertEquals("de", Locale.getDefault().language)
        val second = launch()
        assertFalse(second.isFinishing)
        val relay = open<RelayControlFragment>(second, R.id.nav_relay)
        // The relay images follow the language, so relay 1's off image is the de variant.
        assertEquals(R.drawable.toggle_off_de, shadowOf(relay.imgRelay1.drawable).createdFromResId)
    }

    /**
     * A language name with no mapping leaves the default en locale in place and causes no restart.
     */
    @Test fun unknownLanguageKeepsTheLocale() {
        accepted()
        prefs("LanguageSettings").edit().putString("selected_language", "Klingon").commit()
        assertFalse(launch().isFinishing)
        assertEquals("en", Locale.getDefault().language)
    }

    /**
     * Without accepted(), the disclaimer shows. Its negative button shows the refusal toast,
     * finishes the activity and leaves disclaimerAccepted false.
     */
    @Test fun refusedDisclaimerClosesTheApp() {
        val a = launch()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("Şartları kabul etmeden uygulama kullanılamaz.", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        assertFalse(prefs("AppPrefs").getBoolean("disclaimerAccepted", false))
    }

    /**
     * Saves address, port and model position with btnSave, then leaves and re-enters the screen
     * and expects the fields restored. The model is stored as the position's text, so position 3
     * is stored as "3".
     */
    @Test fun connectionSettingsAreSavedAndRestored() {
        accepted()
        val a = launch()
        open<androidx.fragment.app.Fragment>(a, R.id.nav_baglanti)
        a.findViewById<EditText>(R.id.ipAdres).setText("127.0.0.1")
        a.findViewById<EditText>(R.id.ipPort).setText("8081")
        a.findViewById<Spinner>(R.id.spinnerModel).setSelection(3)
        a.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("3", prefs("RemoteSettings").getString("model", null))
        // Leaving and returning rebuilds the screen's views, so the fields must be filled again
        // when the screen is created.
        open<androidx.fragment.app.Fragment>(a, R.id.nav_gallery)
        open<androidx.fragment.app.Fragment>(a, R.id.nav_baglanti)
        assertEquals("127.0.0.1", a.findViewById<EditText>(R.id.ipAdres).text.toString())
        assertEquals("8081", a.findViewById<EditText>(R.id.ipPort).text.toString())
        assertEquals(3, a.findViewById<Spinner>(R.id.spinnerModel).selectedItemPosition)

        // An empty port is saved too, and then nothing is restored
        a.findViewById<EditText>(R.id.ipPort).setText("")
        a.findViewById<View>(R.id.btnSave).performClick()
        open<androidx.fragment.app.Fragment>(a, R.id.nav_gallery)
        open<androidx.fragment.app.Fragment>(a, R.id.nav_baglanti)
        assertEquals("", a.findViewById<EditText>(R.id.ipAdres).text.toString())
    }

    /**
     * nameplate.dat holds eight comma-separated names. The test edits the first name, saves, and
     * checks both the file and the save message that hides after five seconds. It then goes back
     * and expects the relay page to show the new name.
     */
    @Test fun outputNamesAreLoadedSavedAndShown() {
        accepted()
        File(context.filesDir, "nameplate.dat").writeText("A,B,C,D,E,F,G,H")
        val a = launch()
        open<androidx.fragment.app.Fragment>(a, R.id.nav_relay)
        a.findViewById<View>(R.id.btnOutputNames).performClick()
        val f = TestSupport.current(a) as OutputNamesFragment
        assertEquals("H", f.txtRelay8.text.toString())
        f.txtRelay1.setText("Pump")
        a.findViewById<View>(R.id.saveButton).performClick()
        assertEquals("Pump,B,C,D,E,F,G,H", File(context.filesDir, "nameplate.dat").readText())
        assertEquals(View.VISIBLE, f.txtSaveMessage.visibility)
        // Moving the main looper forward five seconds runs the delayed hide of the save message.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(View.GONE, f.txtSaveMessage.visibility)
        // The relay page shown after going back must carry the edited first name.
        a.findViewById<View>(R.id.backButton).performClick()
        idle()
        assertEquals(R.id.nav_relay, dest(a))
        assertEquals("Pump", (TestSupport.current(a) as RelayControlFragment).txtRelay1Name.text.toString())
    }

    /**
     * Two names are fewer than eight, so the file is ignored and default labels such as Out 1
     * remain.
     */
    @Test fun namesFileWithFewerThanEightNamesIsIgnored() {
        accepted()
        File(context.filesDir, "nameplate.dat").writeText("A,B")
        val f = open<OutputNamesFragment>(launch(), R.id.nav_outputnames)
        assertEquals("Out 1", f.txtRelay1.text.toString())
    }

    /**
     * The list shows five languages in a fixed order. Tapping the first stores Türkçe and finishes
     * the activity. The relaunch it starts sees tr differing from the current locale, so it
     * finishes once more and switches the locale to tr.
     */
    @Test fun languageTapSavesTheChoiceAndRestarts() {
        accepted()
        val a = launch()
        open<androidx.fragment.app.Fragment>(a, R.id.nav_lang)
        val list = a.findViewById<ViewGroup>(R.id.languageContainer)
        assertEquals(listOf("Türkçe", "English", "Deutsch", "Français", "Italiano"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.languageName).text.toString() })
        list.getChildAt(0).performClick()
        idle()
        assertEquals("Türkçe", prefs("LanguageSettings").getString("selected_language", null))
        assertTrue(a.isFinishing)
        val restarted = Robolectric.buildActivity(MainActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertTrue(restarted.isFinishing)
        assertEquals("tr", Locale.getDefault().language)
    }
}
