/*
 * Hosts the app's main screen: a toolbar, a side drawer and a navigation host, with a single
 * top-level destination. onCreate builds the views and links the action bar and drawer to the
 * NavController. The back, up and start handlers then use the fields it sets, so they rely on
 * onCreate having run. Back closes the drawer first, ends the task on the top-level screen, and
 * otherwise uses the default behaviour.
 */
package dc.xyn.auto.main

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import app.core.AppConfig
import app.core.UpdateChecker
import app.log.LogKt
import app.network.AccessibilityHelper
import dc.xyn.auto.R

/**
 * Main activity for the application.
 */
class MainActivity : AppCompatActivity() {

    lateinit var drawer: NavigationView

    lateinit var cmsTV: TextView

    lateinit var drawerLayout: DrawerLayout

    lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var navController: NavController

    override fun onSupportNavigateUp(): Boolean {
        // With the drawer layout in appBarConfiguration, up on the top-level destination opens the
        // drawer; the super call runs only if the controller reports it could not navigate up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer)
        } else if (navController.currentDestination?.id == R.id.autoDroidFragment) {
            // On the top-level screen, back removes the whole task from recents instead of popping
            // the back stack.
            finishAndRemoveTask()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only landscape hides the toolbar; any other orientation value shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (findViewById<View>(R.id.toolbar) as Toolbar).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.toolbar) as Toolbar).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() does not return, so the setup below still runs for an instance that is not the
        // task root.
        if (!isTaskRoot) {
            finish()
        }

        // The theme must be set before setContentView so the inflated views pick it up.
        if (AppConfig.isDarkMode) {
            setTheme(R.style.AppTheme_Dark)
        }

        setContentView(R.layout.activity_main)

        drawerLayout = findViewById(R.id.drawer_layout)

        setSupportActionBar(findViewById(R.id.toolbar))

        drawer = findViewById(R.id.nav_view)
        val headerView = drawer.inflateHeaderView(R.layout.nav_header)
        cmsTV = headerView.findViewById(R.id.tv_cms)

        val version = getString(R.string.app_name) + " v4.1"
        headerView.findViewById<TextView>(R.id.tv_app).text = version

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        val topLevelDestinations = setOf(R.id.autoDroidFragment)

        // The fallback lambda returns false, so an up press that the controller cannot handle
        // passes on to the super call.
        appBarConfiguration = AppBarConfiguration(topLevelDestinations, drawerLayout) { false }
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)

        NavigationUI.setupWithNavController(drawer, navController)

        // A missing preference counts as a first open and shows the about screen.
        if (AppConfig.sharedPrefs.getBoolean("PREF_IS_FIRST_OPEN", true)) {
            navController.navigate(R.id.aboutFragment)
        }

        LogKt.checkAndSaveCrash()
    }

    override fun onStart() {
        super.onStart()

        // Reads the same first-open flag, so the accessibility service request is skipped until
        // that flag is stored as false.
        if (!AutoDroidService.isRunning() && !AppConfig.sharedPrefs.getBoolean("PREF_IS_FIRST_OPEN", true)) {
            AccessibilityHelper.enableAccessibilityService(this, false)
        }


        // The CMS notice is bound to this activity's cmsTV on every start, so it never keeps a
        // view from an earlier instance; the update check runs with this activity for its dialog.
        UpdateChecker.INSTANCE.loadCmsInfo(cmsTV)
        UpdateChecker.INSTANCE.checkUpdate(this)
    }
}
