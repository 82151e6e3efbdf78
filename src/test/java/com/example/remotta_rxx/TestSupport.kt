package com.example.remotta_rxx

import android.content.Context
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests: preferences, starting the app, the drawer, and the stand-ins in stubs/. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The board's address as the connection screen stores it, and the disclaimer already accepted. */
    fun useBoard(port: Int, model: String = "7") {
        prefs("RemoteSettings").edit().putString("baglanti_ip", "127.0.0.1")
            .putString("baglanti_port", port.toString()).putString("model", model).commit()
        prefs("AppPrefs").edit().putBoolean("disclaimerAccepted", true).commit()
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
            idle()
            Thread.sleep(20)
        }
    }

    fun current(a: MainActivity): Fragment {
        val host = a.supportFragmentManager.findFragmentById(R.id.dest_nav_host_fragment_content_main) as NavHostFragment
        idle()
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Opens a screen by its drawer item, as a user does. */
    fun <T : Fragment> open(a: MainActivity, item: Int): T {
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
        @Suppress("UNCHECKED_CAST")
        return current(a) as T
    }

    /** The id of the destination on screen. */
    fun dest(a: android.app.Activity) = a.findNavController(R.id.dest_nav_host_fragment_content_main).currentDestination!!.id

    /** Picks an item of the toolbar's menu, as a tap on it does. */
    fun menuItem(a: android.app.Activity, item: Int) {
        a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(item, 0)
        idle()
    }

    fun freePort(): Int = ServerSocket(0).use { it.localPort }

    /** Starts stubs/NAME.java as its README says, and waits until it listens. */
    fun startStub(name: String, vararg args: String): Pair<Process, Int> {
        val port = freePort()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val p = ProcessBuilder(listOf(java, "stubs/$name.java", port.toString()) + args)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        val end = System.currentTimeMillis() + 30000
        while (true) {
            try {
                Socket("127.0.0.1", port).close()
                return p to port
            } catch (e: Exception) {
                check(p.isAlive && System.currentTimeMillis() < end) { "stubs/$name.java did not start" }
                Thread.sleep(100)
            }
        }
    }
}

/** A swipe on a view from x0 to x1, as a finger makes it. */
fun android.view.View.swipe(x0: Float, x1: Float) {
    val t = android.os.SystemClock.uptimeMillis()
    dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, 10f, 0))
    dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x1, 12f, 0))
}

/** A plain HTTP call to a stand-in, as a second client sees its state. */
fun http(url: String, method: String = "GET", body: String? = null): String {
    val con = java.net.URL(url).openConnection() as java.net.HttpURLConnection
    con.requestMethod = method
    if (body != null) {
        con.doOutput = true
        con.outputStream.use { it.write(body.toByteArray()) }
    }
    return con.inputStream.bufferedReader().use { it.readText() }
}
