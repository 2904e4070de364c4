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
import common.app.base.crash.CrashChecker
import common.app.base.service.ServiceStarter
import app.core.AppSettings
import common.app.base.util.CmsStatus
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
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer)
        } else if (navController.currentDestination?.id == R.id.autoDroidFragment) {
            finishAndRemoveTask()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The toolbar is hidden in landscape and shown again in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (findViewById<View>(R.id.toolbar) as Toolbar).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.toolbar) as Toolbar).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this activity is not the task root, finish() only marks it finishing, so the rest
        // of onCreate still runs and builds the views.
        if (!isTaskRoot) {
            finish()
        }

        // The theme has to be applied before setContentView so the inflated views take the dark
        // style.
        if (AppSettings.instance.isDarkTheme()) {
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

        // The only top-level destination is autoDroidFragment, so every other screen shows an up
        // arrow, and the false fallback leaves up handling to onSupportNavigateUp.
        appBarConfiguration = AppBarConfiguration(topLevelDestinations, drawerLayout) { false }
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)

        NavigationUI.setupWithNavController(drawer, navController)

        if (AppSettings.instance.getPreferences().getBoolean("PREF_IS_FIRST_OPEN", true)) {
            navController.navigate(R.id.aboutFragment)
        }

        CrashChecker.checkAndSaveCrash()
    }

    override fun onStart() {
        super.onStart()

        // The service is only started once PREF_IS_FIRST_OPEN is false, the same flag that sends
        // onCreate to the about screen while it is unset or true.
        if (!AutoDroidService.isRunning() && !AppSettings.instance.getPreferences().getBoolean("PREF_IS_FIRST_OPEN", true)) {
            ServiceStarter.instance.start(this, false)
        }


        // CmsStatus is reset and then attached to this activity and cmsTV on every start, so it
        // never keeps a view from an earlier instance.
        CmsStatus.instance.reset()

        CmsStatus.instance.attach(this)
        CmsStatus.instance.bindView(cmsTV)
        CmsStatus.instance.load()
        CmsStatus.instance.refresh()
        CmsStatus.instance.start()
    }
}
