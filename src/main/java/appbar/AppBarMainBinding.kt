package appbar

import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The views of the app bar include (app_bar_main), bound by hand in MainActivity. */
class AppBarMainBinding(val fab: FloatingActionButton, @Suppress("UNUSED_PARAMETER") flags: Int, val toolbar: Toolbar)
