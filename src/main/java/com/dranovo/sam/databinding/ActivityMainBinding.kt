/*
 * Inflates the main layout without a parent and wraps it; the root must be a DrawerLayout or the
 * cast throws, and the toolbar is looked up by id once, at inflation. drawerLayout returns that
 * same root rather than a separate view.
 */
package com.dranovo.sam.databinding

import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.dranovo.sam.R

// View binding of res/layout/activity_main.xml, as the build would generate it.
class ActivityMainBinding(val root: DrawerLayout, val appBarMain: AppBarMainBinding) {
    val drawerLayout: DrawerLayout get() = root

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout
            return ActivityMainBinding(root, AppBarMainBinding(root.findViewById(R.id.toolbar)))
        }
    }
}

class AppBarMainBinding(val toolbar: Toolbar)
