/*
 * Hosts the navigation drawer and toolbar: onCreate inflates the layout, finds each child view by
 * numeric ID and wraps them in binding objects. It then checks the language stored in the
 * LanguageSettings preferences and, if the locale differs, applies it and restarts itself. Finally
 * the nav host's controller is wired to both the action bar and the drawer, using the
 * appBarConfiguration field that onSupportNavigateUp also reads.
 */
package com.example.remotta_rxx

import appbar.AppBarMainBinding
import databinding.ActivityMainBinding
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.viewbinding.ViewBindings
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Assigned at the end of onCreate; being lateinit, it must be set before any up navigation
     * reads it.
     */
    lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and bind its views by hand
        val view = layoutInflater.inflate(2131492892, null, false)
        // The app bar is found first because the button and toolbar are searched inside it, not in
        // the whole layout; any missing view aborts creation with its resource name in the
        // message.
        val appBarView = ViewBindings.findChildViewById<View>(view, 2131296349)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296349))
        val fab = ViewBindings.findChildViewById<FloatingActionButton>(appBarView, 2131296468)
            ?: throw NullPointerException("Missing required view with ID: " + appBarView.resources.getResourceName(2131296468))
        val toolbar = ViewBindings.findChildViewById<Toolbar>(appBarView, 2131296819)
            ?: throw NullPointerException("Missing required view with ID: " + appBarView.resources.getResourceName(2131296819))
        // The app bar root has to be a CoordinatorLayout
        appBarView as CoordinatorLayout
        val appBarMain = AppBarMainBinding(appBarView, fab, toolbar)
        // The root view is itself the drawer, so the same object fills both the first and third
        // binding arguments, read later as binding.root and binding.drawerLayout.
        val rootLayout = view as DrawerLayout
        val navigationView = ViewBindings.findChildViewById<NavigationView>(view, 2131296632)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296632))
        binding = ActivityMainBinding(rootLayout, appBarMain, rootLayout, navigationView)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarMain.toolbar)

        binding.appBarMain.fab.visibility = View.GONE

        val sharedPreferences = getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE)
        // A missing key yields "English", so on a first launch the stored name maps to
        // Locale("en").
        val language = sharedPreferences.getString("selected_language", "English")

        if (language != null) {
            // Only these five names map to a language code; any other stored string, e.g.
            // "Español", falls back to whatever Locale.getDefault() currently returns.
            val locale = when (language) {
                "English" -> Locale("en")
                "Deutsch" -> Locale("de")
                "Français" -> Locale("fr")
                "Italiano" -> Locale("it")
                "Türkçe" -> Locale("tr")
                else -> Locale.getDefault()
            }
            // Locale equality includes the country, so a configuration locale of en_US does not
            // equal Locale("en") and also enters this branch.
            if (resources.configuration.locale != locale) {

                Locale.setDefault(locale)
                val config = Configuration()
                config.setLocale(locale)
                resources.updateConfiguration(config, resources.displayMetrics)

                // SharedPreferences'i tekrar kaydedin
                val saveSharedPreferences = getSharedPreferences("LanguageSettings", Context.MODE_PRIVATE)
                val editor = saveSharedPreferences.edit()
                editor.putString("selected_language", language)
                editor.apply()

                // A new instance is started so that views and strings are inflated again under the
                // new locale.
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                finish()
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        val navController = findNavController(R.id.dest_nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_baglanti,
                R.id.nav_tus_tasarimi,
                R.id.nav_rf_kodlari,
                R.id.nav_ir_kodlari,
                R.id.nav_hakkinda,
                R.id.nav_dokumanlar,
                R.id.destLogin
            )
        )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()
        // Destinations in the set above show the drawer icon instead of an up arrow; the fallback
        // listener returning false reports up navigation as not handled when the controller cannot
        // go up.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    // The toolbar's button opens the drawer on a top-level destination and goes up elsewhere
    override fun onSupportNavigateUp(): Boolean {
        // If the controller cannot navigate up, the activity's default handling is tried next.
        return findNavController(R.id.dest_nav_host_fragment_content_main).navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Nothing is inflated, so the options menu stays empty even though it is allowed to show.
        return true
    }

}
