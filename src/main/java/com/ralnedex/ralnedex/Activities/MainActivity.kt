/*
 * Shows pages of one web portal in a single WebView, framed by a toolbar, a side drawer and a
 * bottom navigation bar. Both menus map the same three item ids to the same loader methods, so
 * either control opens the same page. Each loader turns on JavaScript and app cache, starts the
 * load, stops the refresh spinner and installs a plain WebViewClient. Every view field is lateinit
 * and filled in onCreate, so onCreate must run before any loader or back handling.
 */
package com.ralnedex.ralnedex.Activities

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebViewClient
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralnedex.ralnedex.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import android.webkit.WebView

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var toolbar: Toolbar
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var webView: WebView
    lateinit var bottomNavigationView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        toolbar = findViewById(R.id.toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        refreshLayout = findViewById(R.id.refreshLayout)
        webView = findViewById(R.id.webview)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        // Blanked before setSupportActionBar so the toolbar shows no title text.
        toolbar.title = ""
        setSupportActionBar(toolbar)

        val actionBarDrawerToggle = ActionBarDrawerToggle(
            this@MainActivity,
            drawerLayout,
            toolbar,
            R.string.open,
            R.string.close
        )
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // syncState matches the drawer icon to the drawer's current open or closed state,
        // including after a restore.
        actionBarDrawerToggle.syncState()

        loadUrlHome()
        // A pull always reloads the home page rather than the current one; after opening the about
        // page, a swipe down returns to home.
        refreshLayout.setOnRefreshListener { loadUrlHome() }

        navigationView.setNavigationItemSelectedListener(this)

        // Returning true marks the tapped item as selected; an unmatched id falls through to false
        // and the selection stays unchanged.
        bottomNavigationView.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.home -> {
                    loadUrlHome()
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.about -> {
                    loadUrlAboutUs()
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.services -> {
                    loadUrlServices()
                    return@setOnNavigationItemSelectedListener true
                }
            }
            false
        }
    }

    /**
     * The drawer closes only when one of the three ids matched, but true is returned for any item,
     * so every drawer item is shown as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.home) {
            loadUrlHome()
            drawerLayout.closeDrawers()
        }

        if (menuItem.itemId == R.id.about) {
            loadUrlAboutUs()
            drawerLayout.closeDrawers()
        }

        if (menuItem.itemId == R.id.services) {
            loadUrlServices()
            drawerLayout.closeDrawers()
        }

        return true
    }

    private fun loadUrlHome() {
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://portal.example/index.php?mobile=1")
        webView.settings.setAppCacheEnabled(true)
        // The spinner stops as soon as the load is started, not when the page finishes.
        refreshLayout.isRefreshing = false
        // A default WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser.
        webView.webViewClient = WebViewClient()
    }

    private fun loadUrlLogin() {
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://portal.example/dashboard/login.aspx")
        webView.settings.setAppCacheEnabled(true)
        refreshLayout.isRefreshing = false
        webView.webViewClient = WebViewClient()
    }

    private fun loadUrlServices() {
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://portal.example/other.php")
        webView.settings.setAppCacheEnabled(true)
        refreshLayout.isRefreshing = false
        webView.webViewClient = WebViewClient()
    }

    private fun loadUrlAboutUs() {
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://portal.example/about.php")
        webView.settings.setAppCacheEnabled(true)
        refreshLayout.isRefreshing = false
        webView.webViewClient = WebViewClient()
    }

    override fun onBackPressed() {
        // Back steps through the WebView's own history first; the activity's default back action
        // runs only once no earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
