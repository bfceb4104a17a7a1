package ca.zalnobex.onestoryaday.ui.main

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.ui.login.LoginRegisterActivity
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {

    // The app bar configuration entails configuring what nav items are top-level destinations, as
    // well as the navigation drawer layout. We want each of Home, My Account, FAQ, and Contact Us
    // to be top-level.
    private val appBarConfiguration by lazy {
        val topLevelNavItems = setOf(
                R.id.home_nav_item,
                R.id.my_account_nav_item,
                R.id.faq_nav_item,
                R.id.contact_us_nav_item
        )
        // This lookup relies on the lazy initialisation: the first use comes in onCreate after
        // setContentView, when the drawer view exists.
        val drawerLayout = findViewById<DrawerLayout>(R.id.main_drawer_layout)

        // The fallback returning false reports that nothing handled the up action, so
        // onSupportNavigateUp falls through to super.
        AppBarConfiguration.Builder(topLevelNavItems)
                .setDrawerLayout(drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set the toolbar as the activity main toolbar
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        // This must come before setupActionBarWithNavController, which drives the title and up
        // button of this action bar.
        setSupportActionBar(toolbar)

        // Link the nav controller to the activity
        val navController = findNavController(R.id.main_fragment)
        setupActionBarWithNavController(navController, appBarConfiguration)

        val navView = findViewById<NavigationView>(R.id.main_navigation_view)
        navView.setupWithNavController(navController)

        findViewById<Button>(R.id.logout_button).setOnClickListener {
            ApplicationSingleton.getInstance(this).logout()
            showLoginActivity()
        }

        // Checking to see whether auto-login is enabled or disabled. If disabled, we have to prompt
        // the user as to whether or not they would like to enable it,
        // Runs on every onCreate, so the prompt appears on each creation while auto-login stays
        // off.
        if (!ApplicationSingleton.getInstance(this).sessionLogger.isAutoLogin()) AutoLoginDialog().show(supportFragmentManager, AutoLoginDialog.TAG)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Navigate up with the nav controller of R.id.main_fragment, falling back to the default
        // behaviour
        val navController = findNavController(R.id.main_fragment)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    private fun showLoginActivity() {
        val intent = Intent(this, LoginRegisterActivity::class.java)
        startActivity(intent)
        // finish removes this activity from the back stack, so Back from the login screen does not
        // return here after logout.
        finish()
    }


}
