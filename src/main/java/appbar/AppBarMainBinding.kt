package appbar

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The views of the app bar include (app_bar_main), bound by hand in MainActivity. */
class AppBarMainBinding(val root: CoordinatorLayout, val fab: FloatingActionButton, val toolbar: Toolbar)
