/*
 * Robolectric tests that drive the activities against Backend's local server. signIn starts that
 * server and writes the same private "data" preferences that Login fills, and launch builds an
 * activity through its whole start-up. await pumps the main looper until Volley's answers have
 * been delivered. The tests cover the dashboard, a refused session, banners, refresh, drawer and
 * options navigation, Support, the UPI top-up and its web history, and sign-in itself.
 * Backend.page is global to the JVM, so the test that sets it clears it in a finally block.
 */
package com.dranovo.sam

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import backend.Backend
import cn.pedant.SweetAlert.SweetAlertDialog
import com.denzcoskun.imageslider.ImageSlider
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)

/**
 * Missing keys read as null: a user never signed in gives three nulls, while one signed out gives
 * the three empty strings written over them.
 */
fun user() = listOf("username", "password", "user_type").map { prefs().getString(it, null) }

/**
 * The defaults follow Backend's data, so signIn("ravi") stores password "ravi@123" and type
 * Retailer; commit writes before returning.
 */
fun signIn(username: String, password: String = "$username@123", type: String = "Retailer") {
    Backend.start()
    prefs().edit().putString("username", username).putString("password", password).putString("user_type", type).commit()
}

inline fun <reified T : Activity> launch(): T = Robolectric.buildActivity(T::class.java).setup().get()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int) = findViewById<View>(id).visibility

/**
 * nextStartedActivity removes the intent it returns, so each call yields the next intent started,
 * or null when none is left.
 */
fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

// Lets Volley's answers arrive until done() holds.
fun await(done: () -> Boolean) {
    // Each of up to 500 rounds advances the looper clock 20 ms and runs due tasks, then sleeps 20
    // ms of real time so Volley's network threads can post their results; giving up takes about
    // 500 × 40 ms = 20 s.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
    fail("no answer in time")
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test fun dashboardShowsTheUsersBalancesAndContact() {
        signIn("ravi")
        val a = launch<MainActivity>()
        await { a.text(R.id.main_bal).isNotEmpty() }
        val header = a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(listOf("Main: 1520.50", "Aeps: 310.00", "9876500001", "ravi@shop.example"),
            listOf(a.text(R.id.main_bal), a.text(R.id.Bank_bal)) + listOf(R.id.mobile, R.id.email).map { header.findViewById<TextView>(it).text.toString() })
        assertEquals(View.INVISIBLE, a.shown(R.id.progress_bar))
    }

    @Test fun refusedSessionIsEmptiedAndLoginStarts() {
        // Password "wrong" makes user_info.php answer error 1, which must end the session.
        signIn("ravi", "wrong")
        val a = launch<MainActivity>()
        await { a.started() == Login::class.java.name }
        assertEquals(listOf("", "", ""), user())
    }

    @Test fun bannersShowOneSlideEach() {
        signIn("ravi")
        val a = launch<MainActivity>()
        await { a.shown(R.id.balanceView) == View.VISIBLE }
        assertEquals(2, a.findViewById<ImageSlider>(R.id.image_slider).childCount)
    }

    @Test fun refreshRestartsWithItsOwnIntent() {
        val a = launch<MainActivity>()
        a.findViewById<View>(R.id.refreshOperator).performClick()
        assertTrue(a.isFinishing)
        // filterEquals compares action, data, type, class and categories but ignores extras, so
        // the restart must use an intent equal to the activity's own in those fields.
        assertTrue(a.intent.filterEquals(shadowOf(a).nextStartedActivity))
    }

    // Run as a distributor, who reaches Slab Commission too.
    @Test fun drawerEntriesStartTheirScreens() {
        signIn("meena", type = "Distributor")
        val a = launch<MainActivity>()
        val menu = a.findViewById<NavigationView>(R.id.nav_view).menu
        mapOf(R.id.recharge_history to RechargeHistory::class, R.id.ledger_history to LedgerHistory::class,
            R.id.payment_request to PaymentRequest::class, R.id.payment_history to PaymentHistory::class,
            R.id.Dispute_History to DisputeHistory::class, R.id.my_commission to MyCommission::class,
            R.id.slab_commission to SlabCommission::class, R.id.bank_details to BankDetails::class,
            R.id.support_btn to Support::class).forEach { (id, screen) ->
            assertTrue(menu.performIdentifierAction(id, 0))
            assertEquals(screen.java.name, a.started())
        }
    }

    @Test fun logoutEmptiesTheUserAndStartsLogin() {
        signIn("ravi")
        val a = launch<MainActivity>()
        a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.logout_btn, 0)
        assertEquals(listOf("", "", ""), user())
        assertEquals(Login::class.java.name, a.started())
    }

    @Test fun optionsStartTheirScreens() {
        val a = launch<MainActivity>()
        mapOf(R.id.change_password to ChangePassword::class, R.id.change_pin to ChangePin::class,
            R.id.view_profile to Profle::class, R.id.privacy_policy to PrivacyPolicy::class,
            R.id.refund_policy to RefundPolicy::class, R.id.term_conditions to Term::class,
            R.id.pricing to Priceing::class).forEach { (id, screen) ->
            assertTrue(a.onOptionsItemSelected(RoboMenuItem(id)))
            assertEquals(screen.java.name, a.started())
        }
    }

    @Test fun toolbarNavigationOpensTheDrawer() {
        val a = launch<MainActivity>()
        assertTrue(a.onSupportNavigateUp())
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // computeScroll stands for the frames Robolectric does not draw.
        await { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
    }

    @Test fun supportShowsTheContact() {
        signIn("ravi")
        val a = launch<Support>()
        await { a.shown(R.id.layout) == View.VISIBLE }
        assertEquals(View.GONE, a.shown(R.id.progress_bar))
        assertEquals(listOf("9100000000", "9100000000", "help@dranovo.example", "14 Market Road, Pune"),
            listOf(R.id.mobnumber, R.id.whatssap, R.id.email, R.id.address).map { a.text(it) })
    }

    private fun topUp(password: String): Upi {
        signIn("ravi", password)
        val a = launch<Upi>()
        // Spinner position 2 is the amount that shows up as amount=1500 in the payment URL checked
        // in topUpLoadsThePaymentPageOfTheAmount.
        a.findViewById<Spinner>(R.id.edit_amount).setSelection(2)
        a.findViewById<View>(R.id.btn_UPIProceed).performClick()
        // The form is hidden as soon as Proceed is pressed, before any answer comes back.
        assertEquals(View.GONE, a.shown(R.id.layout))
        return a
    }

    @Test fun topUpLoadsThePaymentPageOfTheAmount() {
        val web = shadowOf(topUp("ravi@123").findViewById<WebView>(R.id.webView))
        await { web.lastLoadedUrl != null }
        // The order number is matched only as digits because Backend's counter keeps counting
        // across every test in the JVM.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex("https://payments.example/.*order=\\d+&amount=1500")))
    }

    @Test fun refusedTopUpShowsTheFormAgain() {
        // A wrong password makes tez_upi.php answer status false, after which the form must come
        // back with the bar gone.
        val a = topUp("wrong")
        await { a.shown(R.id.layout) == View.VISIBLE }
        assertEquals(View.GONE, a.shown(R.id.progress_bar))
    }

    @Test fun errorPageEndsTheWait() {
        Backend.page = "<h1>Error</h1>"
        try {
            // The login is sent too, so its request also gets the error page, but only the Upi and
            // Support forms are awaited.
            login("meena@123")
            val a = topUp("ravi@123")
            val b = launch<Support>()
            await { a.shown(R.id.layout) == View.VISIBLE && b.shown(R.id.layout) == View.VISIBLE }
        } finally { Backend.page = null }
    }

    @Test fun backGoesBackOnePageThenCloses() {
        val a = launch<Upi>()
        val web = a.findViewById<WebView>(R.id.webView)
        // Three pages are pushed, leaving c as the current one with a and b behind it.
        for (page in "abc") shadowOf(web).pushEntryToHistory("https://payments.example/$page")
        a.onBackPressed()
        assertEquals("https://payments.example/b", web.url)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        // The second Back reaches a; the third has no page left to go back to, so the activity
        // closes.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    private fun login(password: String): Login {
        Backend.start()
        val a = launch<Login>()
        a.findViewById<EditText>(R.id.username).setText("meena")
        a.findViewById<EditText>(R.id.password).setText(password)
        a.findViewById<View>(R.id.btn_login).performClick()
        return a
    }

    @Test fun knownUserSignsIn() {
        val a = login("meena@123")
        await { a.isFinishing }
        assertEquals(listOf("meena", "meena@123", "Distributor"), user())
        assertEquals(MainActivity::class.java.name, a.started())
    }

    @Test fun wrongPasswordIsRefused() {
        login("wrong")
        // Only the dialog is awaited; the preferences stay untouched, hence nulls rather than
        // empty strings.
        await { ShadowDialog.getLatestDialog() is SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing }
        assertEquals(listOf(null, null, null), user())
    }
}
