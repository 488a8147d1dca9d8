/*
 * Starts the app the way the launcher would: it resolves the package's launch intent and builds
 * that activity. It then waits until that activity starts another screen and builds that screen
 * from the very intent it sent. The title and on-screen texts of each opened activity are printed.
 */
package com.dranovo.sam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The README's start: opens the launcher activity, then the screen it opens, printing each.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun start() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        val main = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        await { shadowOf(main).peekNextStartedActivity() != null }
        open(shadowOf(main).nextStartedActivity)
    }

    private fun open(intent: Intent): Activity {
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(screen, intent).setup().get()
            .also { println("[${it.title}] " + texts(it.window.decorView).joinToString(" | ")) }
    }

    /**
     * Walks the view tree depth first; a shown TextView with empty text contributes its hint
     * instead, and hidden views add nothing.
     */
    private fun texts(v: View): List<CharSequence> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.run { text.ifEmpty { hint } })
}
