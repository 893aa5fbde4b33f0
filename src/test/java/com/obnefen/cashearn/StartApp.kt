/*
 * Runs the app's launcher screen once in Robolectric and dumps it as text and as a PNG. NATIVE
 * graphics mode makes draw() paint real pixels into the bitmap. The permission is granted before
 * setup and the device id is set after it. The main looper is then run before the views are read,
 * so that queued work has updated them.
 */
package com.obnefen.cashearn

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The README's start command, not a test: starts the manifest's launcher activity in Robolectric on a phone
 * that granted READ_PHONE_STATE and has a device id, prints what the screen shows and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The activity class comes from the manifest's launch intent, so the command follows
        // whichever activity is declared as launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setDeviceId("358240051111110")
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        fun show(view: View) {
            if (view.visibility != View.VISIBLE) return
            // EditText is tested before TextView because it is a TextView too; invisible views are
            // skipped together with all their children.
            when (view) {
                is EditText -> println("[${view.hint}] ${view.text}")
                is TextView -> println(view.text)
                is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it)) }
            }
        }
        show(screen)
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        FileOutputStream("target/screen.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen is drawn in target/screen.png")
    }
}
