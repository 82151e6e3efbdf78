/*
 * Robolectric tests of the local relay page RelayControlFragment against a BoardStub process or an
 * in-process HttpServer. openRelayPage stores the board's port and model through useBoard and
 * opens the page, which reads the relays at once. Tests then swipe relay images and read the
 * stub's relays endpoint to see what was sent. @After ends the stub process.
 */
package com.example.remotta_rxx

import android.view.View
import android.widget.ImageView
import com.example.remotta_rxx.TestSupport.context
import com.example.remotta_rxx.TestSupport.idle
import com.example.remotta_rxx.TestSupport.idleUntil
import com.example.remotta_rxx.TestSupport.dest
import com.example.remotta_rxx.TestSupport.launch
import com.example.remotta_rxx.TestSupport.menuItem
import com.example.remotta_rxx.TestSupport.open
import com.example.remotta_rxx.TestSupport.startStub
import com.example.remotta_rxx.TestSupport.useBoard
import com.example.remotta_rxx.ui.relaycontrol.RelayControlFragment
import app.relay.RelayBackgroundTask
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RelayControlTest {
    private var board: Process? = null

    @After fun stop() { board?.destroy() }

    /**
     * model defaults to "7". With "3", the test below expects the row at linLayouts index 3
     * visible and the one at index 4 gone.
     */
    private fun openRelayPage(port: Int, model: String = "7"): RelayControlFragment {
        useBoard(port, model)
        return open(launch(), R.id.nav_relay)
    }

    /**
     * Returns the resource id the image's drawable was created from, to tell on images from off
     * images.
     */
    private fun drawable(v: ImageView) = shadowOf(v.drawable).createdFromResId

    @Test fun swipesDriveTheBoard() {
        val (p, port) = startStub("BoardStub")
        board = p
        // Seeds relay 1 on before the page opens, so the first read shows it.
        http("http://127.0.0.1:$port/setrelays", "POST", """{"relay1":1,"relay2":0,"relay3":0,"relay4":0,"relay5":0,"relay6":0,"relay7":0,"relay8":0}""")
        File(context.filesDir, "nameplate.dat").writeText("Pump,Light,Fan,D,E,F,G,H")
        val f = openRelayPage(port, "3")
        idleUntil { f.relayStates[0] == 1.toByte() }
        assertEquals(R.drawable.toggle_on_en, drawable(f.imgRelay1))
        assertEquals("Pump", f.txtRelay1Name.text.toString())
        assertEquals(View.VISIBLE, f.linLayouts[3].visibility)
        assertEquals(View.GONE, f.linLayouts[4].visibility)

        // A swipe from y 10 to y 200 turns a relay on, and one from y 200 to y 10 turns it off.
        f.imgRelay3.swipe(10f, 200f)
        idleUntil { http("http://127.0.0.1:$port/relays").contains("\"relay3\":1") }
        assertEquals(R.drawable.toggle_on_en, drawable(f.imgRelay3))
        f.imgRelay1.swipe(200f, 10f)
        idleUntil { http("http://127.0.0.1:$port/relays").contains("\"relay1\":0") }

        // The all-on and all-off images set all eight relays in one send.
        f.allOnImage.swipe(10f, 200f)
        idleUntil { http("http://127.0.0.1:$port/relays") == (1..8).joinToString(",", "{", "}") { "\"relay$it\":1" } }
        f.allOffImage.swipe(200f, 10f)
        idleUntil { http("http://127.0.0.1:$port/relays") == (1..8).joinToString(",", "{", "}") { "\"relay$it\":0" } }
        // The page's own states must also all be zero after the all-off swipe.
        idleUntil { f.relayStates.all { it == 0.toByte() } }

        // Refresh re-reads what another client set
        http("http://127.0.0.1:$port/setrelays", "POST", (1..8).joinToString(",", "{", "}") { "\"relay$it\":${it % 2}" })
        menuItem(f.requireActivity(), R.id.menuYenile)
        // The seed is it % 2, so relay1 is 1 and relay2 is 0; after menuYenile, indexes 0 and 2
        // must read 1.
        idleUntil { f.relayStates[0] == 1.toByte() && f.relayStates[2] == 1.toByte() }
    }

    /**
     * The settings item leads to nav_baglanti. On both relay pages, btnDeviceSettings opens
     * nav_wifi and btnOutputNames opens nav_outputnames.
     */
    @Test fun settingsItemAndPageButtonsOpenTheirScreens() {
        val f = openRelayPage(TestSupport.freePort())
        val a = f.requireActivity() as MainActivity
        menuItem(a, R.id.settings)
        assertEquals(R.id.nav_baglanti, dest(a))
        for ((page, button, target) in listOf(
            Triple(R.id.nav_relay, R.id.btnDeviceSettings, R.id.nav_wifi),
            Triple(R.id.nav_relay, R.id.btnOutputNames, R.id.nav_outputnames),
            Triple(R.id.nav_relay_bulut, R.id.btnDeviceSettings, R.id.nav_wifi),
            Triple(R.id.nav_relay_bulut, R.id.btnOutputNames, R.id.nav_outputnames)
        )) {
            open<androidx.fragment.app.Fragment>(a, page).requireView().findViewById<View>(button).performClick()
            idle()
            assertEquals(target, dest(a))
        }
    }

    /**
     * With nothing listening on the port, the opening read shows checkcontrol.
     */
    @Test fun unreachableBoardShowsTheError() {
        val port = TestSupport.freePort()
        val f = openRelayPage(port)
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.checkcontrol) }

        // A send that fails after the user left the page ends quietly
        open<androidx.fragment.app.Fragment>(f.requireActivity() as MainActivity, R.id.nav_gallery)
        // A send run directly after the page is gone must finish without throwing.
        RelayBackgroundTask("http://127.0.0.1:$port/setrelays", "{}", f).run()
    }

    /**
     * With bulut_enable 1, the local page shows an info dialog whose message is bulut_modu.
     */
    @Test fun cloudModeShowsTheInfoDialog() {
        TestSupport.prefs("RemoteSettings").edit().putInt("bulut_enable", 1).commit()
        openRelayPage(TestSupport.freePort())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(context.getString(R.string.bulut_modu), shadowOf(dialog).message.toString())
    }

    /**
     * An answer with only relay1 and relay2 counts as an error. checkcontrol shows, and relay 1
     * stays 0 even though the answer has it as 1.
     */
    @Test fun answerMissingARelayKeyShowsTheErrorAndKeepsTheStates() {
        // Port 0 lets the system choose a free port, which is read back through address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/relays") { ex ->
            val body = """{"relay1":1,"relay2":1}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val f = openRelayPage(server.address.port)
            idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.checkcontrol) }
            assertEquals(0.toByte(), f.relayStates[0])
        } finally {
            server.stop(0)
        }
    }
}
