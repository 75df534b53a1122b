/*
 * Robolectric tests that launch MainActivity from the package's launch intent and check which page
 * its web view shows after bottom-bar taps, drawer items, a pull to refresh and back presses.
 * JUnit builds a new instance for each test, so each test gets its own freshly set-up activity.
 * shown() strips the site prefix so pages compare as short paths, and tap() clicks the nearest
 * clickable view holding a label. Drawer checks run frames() so a slide finishes before its state
 * is read.
 */
package com.ralnedex.ralnedex.Activities

import android.view.*
import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.ralnedex.ralnedex.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val home = "index.php?mobile=1"
    /**
     * Each pair is a label and the page its tap should load; Home comes last, so a loop over them
     * ends on the start page.
     */
    private val taps = listOf("Services" to "other.php", "About" to "about.php", "Home" to home)
    // Started by the manifest's launcher intent.
    private val activity = RuntimeEnvironment.getApplication().run {
        Robolectric.buildActivity(MainActivity::class.java, packageManager.getLaunchIntentForPackage(packageName)).setup().get()
    }
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    private fun shown() = activity.webView.url.removePrefix("https://portal.example/")

    private fun tap(parent: View, text: String) {
        // By its text or its content description.
        val found = ArrayList<View>().also { parent.findViewsWithText(it, text, 3) }
        // found[0] throws if nothing matched, which fails the test.
        generateSequence(found[0]) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    // The drawer slides only while frames are drawn.
    private fun frames() = repeat(3) { ShadowLooper.idleMainLooper(1, SECONDS); drawer.computeScroll() }

    @Test
    fun launchShowsHomePage() {
        println("${activity.title} shows ${activity.webView.url}")
        assertEquals(home, shown())
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertNotNull(activity.webView.webViewClient)
        assertEquals("", activity.supportActionBar!!.title)
    }

    @Test
    fun bottomBarLoadsItsPagesOnly() {
        val bar = activity.bottomNavigationView
        for ((title, page) in taps) { tap(bar, title); assertEquals(page, shown()) }
        // Item 42 has no page, so selecting it should leave Home selected and the page unchanged.
        bar.menu.add(0, 42, 0, "?")
        bar.selectedItemId = 42
        assertEquals(R.id.home, bar.selectedItemId)
        assertEquals(home, shown())
    }

    @Test
    fun toggleOpensDrawerWhoseItemsLoadAndClose() {
        tap(drawer, activity.getString(R.string.open))
        frames()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        nav.menu.add(0, 42, 0, "?")
        // The unknown item should count as handled, yet leave the drawer open and the page on
        // home.
        assertTrue(nav.menu.performIdentifierAction(42, 0))
        assertTrue(drawer.isDrawerOpen(START))
        assertEquals(home, shown())
        for ((title, page) in taps) {
            // Opening without animation makes every tap start from an open drawer.
            drawer.openDrawer(START, false)
            tap(nav, title)
            frames()
            assertEquals(page, shown())
            assertFalse(drawer.isDrawerOpen(START))
        }
    }

    @Test
    fun pullDownLoadsHomePage() {
        val layout = activity.refreshLayout
        tap(activity.bottomNavigationView, "About")
        // Down, two moves and up.
        for ((action, y) in listOf(0 to 10f, 2 to 100f, 2 to 400f, 1 to 400f))
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        assertTrue(layout.isRefreshing)
        // A frame ends the spinner's move on a device; the pull brought it to the front.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(layout.getChildAt(1))
        assertEquals(home, shown())
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun backStepsThroughHistoryThenFinishes() {
        shadowOf(activity.webView).apply { pushEntryToHistory("a"); pushEntryToHistory("b") }
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP, so each call is one full press.
        val back = { for (action in 0..1) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals("a", activity.webView.url)
        assertFalse(activity.isFinishing)
        // With no earlier entry left, back should finish the activity.
        back()
        assertTrue(activity.isFinishing)
    }
}
