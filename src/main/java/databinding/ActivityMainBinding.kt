package databinding

import androidx.drawerlayout.widget.DrawerLayout
import appbar.AppBarMainBinding
import com.google.android.material.navigation.NavigationView

/** The views of activity_main, bound by hand in MainActivity. */
class ActivityMainBinding(
    val root: DrawerLayout,
    val appBarMain: AppBarMainBinding,
    val drawerLayout: DrawerLayout,
    val navView: NavigationView
)
