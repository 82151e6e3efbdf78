/*
 * Robolectric tests of the cloud settings screen BulutFragment and the Wi-Fi settings screen
 * WifiFragment. The board is either a stub process or an in-process HttpServer that gives one
 * fixed answer. Each test points the app at the board's port through useBoard, opens the screen,
 * presses read or save, and waits with idleUntil for the toast that the background request
 * produces. @After stops whichever board the test started.
 */
package com.example.remotta_rxx

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.example.remotta_rxx.TestSupport.context
import com.example.remotta_rxx.TestSupport.idle
import com.example.remotta_rxx.TestSupport.idleUntil
import com.example.remotta_rxx.TestSupport.launch
import com.example.remotta_rxx.TestSupport.open
import com.example.remotta_rxx.TestSupport.prefs
import com.example.remotta_rxx.TestSupport.startStub
import com.example.remotta_rxx.TestSupport.useBoard
import com.example.remotta_rxx.ui.bulut.BulutFragment
import com.example.remotta_rxx.ui.wifi.WifiFragment
import androidx.fragment.app.Fragment
import wifi.config.ConfigSyncRunnable
import wifi.config.StatusRunnable
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BoardSettingsTest {
    /**
     * Set by startBoard so that stop() can end the stub process.
     */
    private var board: Process? = null
    /**
     * Set by failingBoard, and only the latest server is kept for stop() to shut down.
     */
    private var server: HttpServer? = null

    @After fun stop() {
        board?.destroy()
        server?.stop(0)
    }

    /**
     * startStub returns the process and its port; the process is kept for cleanup and the port is
     * returned.
     */
    private fun startBoard(): Int = startStub("BoardStub").let { (p, port) -> board = p; port }

    /** A board that answers every call with [code] and [body] (500 and none by default). */
    private fun failingBoard(code: Int = 500, body: String = ""): Int {
        // Port 0 lets the system pick a free port, which is read back from address.port.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.toByteArray().size.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        s.start()
        server = s
        return s.address.port
    }

    /**
     * Waits until at least one toast exists and the latest toast has exactly this text.
     */
    private fun toastSeen(text: String) = idleUntil { ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast() == text }

    private fun openBulut(port: Int): BulutFragment {
        useBoard(port)
        // useBoard runs before launch, so the new activity and screen use the given port.
        return open(launch(), R.id.nav_bulut)
    }

    private fun openWifi(port: Int): WifiFragment {
        useBoard(port)
        return open(launch(), R.id.nav_wifi)
    }

    @Test fun cloudSettingsAreReadFromAndWrittenToTheBoard() {
        val port = startBoard()
        // Seeds the stub's cloud settings first, so the read button has known values to load.
        http("http://127.0.0.1:$port/cloudset", "POST",
            """{"cloud_modu":1,"baglanti_adresi":"http://127.0.0.1:1/","kullanici_adi":"alice","kullanici_sifresi":"secret"}""")
        val f = openBulut(port)
        // firstButton reads from the board, so checkBox1 follows cloud_modu 1 and textBox2 gets
        // kullanici_adi.
        f.requireView().findViewById<View>(R.id.firstButton).performClick()
        toastSeen(context.getString(R.string.cloud_bilgileri_kaydedildi_denetleyici_ile_senkronize_etmek_icin_lutfen_sifirla_tusuna_bir_kez_basin))
        assertTrue(f.checkBox1.isChecked)
        assertEquals("alice", f.textBox2.text.toString())

        f.checkBox1.isChecked = false
        f.textBox2.setText("bob")
        // secondButton writes the edited values back, with the unchecked box sent as cloud_modu 0,
        // and also stores them in RemoteSettings.
        f.requireView().findViewById<View>(R.id.secondButton).performClick()
        toastSeen(context.getString(R.string.pro_features_soon))
        assertEquals(
            """{"cloud_modu":0,"baglanti_adresi":"http://127.0.0.1:1/","kullanici_adi":"bob","kullanici_sifresi":"secret"}""",
            http("http://127.0.0.1:$port/cloudget")
        )
        val saved = prefs("RemoteSettings")
        assertEquals(0, saved.getInt("bulut_enable", -1))
        assertEquals("http://127.0.0.1:1/", saved.getString("bulut_adres", null))
        assertEquals("bob", saved.getString("bulut_kullanici_adi", null))
        assertEquals("secret", saved.getString("bulut_kullanici_sifresi", null))
    }

    /**
     * A 500 from the board shows Error: 500 for both buttons, and a closed port shows the connect
     * failure.
     */
    @Test fun cloudSettingsErrorsAreShown() {
        val f = openBulut(failingBoard())
        f.requireView().findViewById<View>(R.id.firstButton).performClick()
        toastSeen("Error: 500")
        f.requireView().findViewById<View>(R.id.secondButton).performClick()
        // Two toasts in all, because the read and the write each report the same 500.
        idleUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Error: 500", ShadowToast.getTextOfLatestToast())

        // freePort gives a port with nothing listening, so the connection itself fails.
        val g = openBulut(TestSupport.freePort())
        g.requireView().findViewById<View>(R.id.firstButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast().startsWith("Error: Failed to connect") }

        // A 200 whose body lacks the settings is an error too, not a crash of the callback thread
        server?.stop(0)
        // The first server is stopped before this one replaces it, because server keeps only the
        // latest.
        val h = openBulut(failingBoard(200, "{}"))
        h.requireView().findViewById<View>(R.id.firstButton).performClick()
        // The missing settings surface as a NullPointerException in the error toast's text.
        idleUntil { ShadowToast.getTextOfLatestToast().startsWith("Error: java.lang.NullPointerException") }
    }

    /**
     * Read fills the fields from the stub, including its port and model 7. Save asks for
     * confirmation, sends the edited fields and closes the app.
     */
    @Test fun wifiSettingsAreReadAndSavedAndTheAppCloses() {
        val port = startBoard()
        val f = openWifi(port)
        val b = f.binding!!
        f.requireView().findViewById<View>(R.id.readButton).performClick()
        toastSeen(context.getString(R.string.senkron_tamam))
        assertEquals("board", b.ssidName.text.toString())
        assertEquals(port.toString(), b.port.text.toString())
        assertEquals("7", b.model.text.toString())

        b.ssidName.setText("home")
        // The status check below expects this & to appear exactly as typed in the stub's stored
        // status text.
        b.ssidPassword.setText("p&ss")
        b.connectionMode.isChecked = true
        f.requireView().findViewById<View>(R.id.saveButton).performClick()
        idle()
        // The save button first opens a confirmation dialog whose positive button carries the
        // cihaz_setting_kaydet text.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(context.getString(R.string.cihaz_setting_kaydet), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val activity = f.requireActivity()
        // After a successful save the activity finishes and the setting_restart_cihaz toast shows.
        idleUntil { activity.isFinishing && ShadowToast.getTextOfLatestToast() == context.getString(R.string.setting_restart_cihaz) }
        val status = http("http://127.0.0.1:$port/status")
        // status echoes the form as the stub received it: fields in order from ssid_adı, with
        // connection_mode_bit 1 from the checked switch.
        assertTrue(status, status.startsWith("ssid_adı=home&ssid_şifresi=p&ss&") && status.contains("connection_mode_bit=1"))
    }

    /**
     * The negative button must dismiss the dialog, keep the activity running and leave the board's
     * status unchanged.
     */
    @Test fun cancelSendsNothing() {
        val port = startBoard()
        val before = http("http://127.0.0.1:$port/status")
        val f = openWifi(port)
        f.binding!!.ssidName.setText("home")
        f.requireView().findViewById<Button>(R.id.saveButton).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // The real sleep gives any stray request on another thread time to reach the stub before
        // status is compared.
        Thread.sleep(300)
        idle()
        assertTrue(!dialog.isShowing && !f.requireActivity().isFinishing)
        assertEquals(before, http("http://127.0.0.1:$port/status"))
    }

    @Test fun wifiErrorsAreShown() {
        val f = openWifi(failingBoard())
        f.requireView().findViewById<View>(R.id.readButton).performClick()
        toastSeen(context.getString(R.string.status_failed))

        // The board's failure status on save is shown as such
        f.requireView().findViewById<View>(R.id.saveButton).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // With the failing board, save reports setting_restart_uygulama instead of the success
        // text.
        toastSeen(context.getString(R.string.setting_restart_uygulama))

        val g = openWifi(TestSupport.freePort())
        g.requireView().findViewById<View>(R.id.readButton).performClick()
        // A refused connection puts the exception's message into the toast.
        idleUntil { ShadowToast.getTextOfLatestToast().contains("Connection refused") }

        // A request that fails after the user left the screen ends quietly
        open<Fragment>(g.requireActivity() as MainActivity, R.id.nav_gallery)
        // After navigating away, the fragment is detached, so activity is null.
        assertNull(g.activity)
        // Running both callbacks directly on the detached fragment must return without throwing.
        StatusRunnable(g, 2).run()
        ConfigSyncRunnable(g, "{}").run()
    }
}
