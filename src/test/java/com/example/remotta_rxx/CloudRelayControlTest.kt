/*
 * Robolectric tests of the cloud relay page RelayControlBulutFragment against a CloudStub process
 * that accepts one fixed user name and password. states() talks to the stub directly, either
 * storing a digit string through data_in or reading the stored states as JSON, so tests can seed
 * and check the cloud apart from the app. openCloudPage accepts the disclaimer, writes cloud mode,
 * address, credentials and model 7 into RemoteSettings, then launches the app and opens the page.
 */
package com.example.remotta_rxx

import com.example.remotta_rxx.TestSupport.context
import com.example.remotta_rxx.TestSupport.dest
import com.example.remotta_rxx.TestSupport.idleUntil
import com.example.remotta_rxx.TestSupport.launch
import com.example.remotta_rxx.TestSupport.menuItem
import com.example.remotta_rxx.TestSupport.open
import com.example.remotta_rxx.TestSupport.prefs
import com.example.remotta_rxx.TestSupport.startStub
import com.example.remotta_rxx.ui.relaycontrolbulut.RelayControlBulutFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CloudRelayControlTest {
    private var cloud: Process? = null
    private var port = 0

    @After fun stop() { cloud?.destroy() }

    private fun startCloud() {
        // The second argument is the credential pair that the stub accepts.
        val (p, cloudPort) = startStub("CloudStub", "alice:secret")
        cloud = p
        port = cloudPort
    }

    /**
     * Without data this only reads. With data, the digits are stored first, so 10000001 turns
     * relays 1 and 8 on.
     */
    private fun states(data: String? = null) = http(
        "http://127.0.0.1:$port/rxx/user.php", "POST",
        "user_name=alice&user_password=secret" + (data?.let { "&data_in=$it" } ?: "")
    )

    /**
     * enabled 0 turns cloud mode off, and password lets a test send a wrong one.
     */
    private fun openCloudPage(address: String, password: String = "secret", enabled: Int = 1): RelayControlBulutFragment {
        prefs("AppPrefs").edit().putBoolean("disclaimerAccepted", true).commit()
        prefs("RemoteSettings").edit().putInt("bulut_enable", enabled).putString("bulut_adres", address)
            .putString("bulut_kullanici_adi", "alice").putString("bulut_kullanici_sifresi", password)
            .putString("model", "7").commit()
        return open(launch(), R.id.nav_relay_bulut)
    }

    @Test fun syncsAndSwipesThroughTheCloud() {
        startCloud()
        states("10000001")
        val f = openCloudPage("http://127.0.0.1:$port/")
        // Opening the page syncs at once, so the seeded 10000001 shows up as indexes 0 and 7 set
        // to 1.
        idleUntil { f.relayStates[0] == 1.toByte() && f.relayStates[7] == 1.toByte() }
        // With model 7 and English, relay images use the ecommerce_english drawable.
        assertEquals(R.drawable.ecommerce_english, shadowOf(f.imgRelay1.drawable).createdFromResId)

        // A swipe from y 10 to y 200 turns relay 2 on, and the stub then reports relay2 as 1.
        f.imgRelay2.swipe(10f, 200f)
        idleUntil { states().contains("\"relay2\":1") }
        // The same swipe on allOffImage sets all eight relays to 0.
        f.allOffImage.swipe(10f, 200f)
        idleUntil { states() == (1..8).joinToString(",", "{", "}") { "\"relay$it\":0" } }

        // The sync item reads what another client stored
        states("01000000")
        // action_cloud_settings reads the cloud again and picks up the 01000000 that another
        // client stored.
        menuItem(f.requireActivity(), R.id.action_cloud_settings)
        idleUntil { f.relayStates[1] == 1.toByte() }

        // action_system_settings navigates to the nav_bulut settings screen.
        menuItem(f.requireActivity(), R.id.action_system_settings)
        assertEquals(R.id.nav_bulut, dest(f.requireActivity()))
    }

    /**
     * With bulut_enable 0 the page shows the notconfigured dialog, even though nothing listens at
     * the address.
     */
    @Test fun cloudModeOffShowsNotConfigured() {
        openCloudPage("http://127.0.0.1:${TestSupport.freePort()}/", enabled = 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(context.getString(R.string.notconfigured), shadowOf(dialog).title.toString())
    }

    /**
     * Wrong credentials fail both the opening sync and a later swipe with connection_error_title,
     * and the stored 11111111 stays all on.
     */
    @Test fun wrongPasswordShowsTheErrorAndChangesNothing() {
        startCloud()
        states("11111111")
        val f = openCloudPage("http://127.0.0.1:$port/", password = "wrong")
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.connection_error_title) }
        // Clearing the toasts makes the next wait prove that the swipe produced its own error.
        ShadowToast.reset()
        f.imgRelay1.swipe(200f, 10f)
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.connection_error_title) }
        assertEquals((1..8).joinToString(",", "{", "}") { "\"relay$it\":1" }, states())
    }

    /**
     * A port with nothing listening gives the same connection error when the page opens.
     */
    @Test fun unreachableCloudShowsTheError() {
        openCloudPage("http://127.0.0.1:${TestSupport.freePort()}/")
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.connection_error_title) }
    }
}
