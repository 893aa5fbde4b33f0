/*
 * Robolectric tests of where the launcher screen sends the user and of the network time it fetches
 * from TestApp's local NTP responder.
 */
package com.obnefen.cashearn

import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageManager.PERMISSION_DENIED
import com.google.firebase.auth.FirebaseAuth
import com.obnefen.cashearn.fragments.Loginfrag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun routesByPermissionAndSignIn() {
        // Signed out with the permission granted, the launcher shows Loginfrag.
        assertTrue(TestApp.launch().supportFragmentManager.findFragmentById(R.id.loginsignupframe) is Loginfrag)

        // Denied the permission, the launcher asks for it; a denied answer shows the toast and
        // leaves the frame empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE)
        val denied = Robolectric.buildActivity(LoginSignup::class.java).setup().get()
        assertEquals(READ_PHONE_STATE, shadowOf(denied).lastRequestedPermission.requestedPermissions[0])
        denied.onRequestPermissionsResult(0, arrayOf(READ_PHONE_STATE), intArrayOf(PERMISSION_DENIED))
        TestApp.idle()
        assertEquals("With Out Permission , U can't continute with application", ShadowToast.getTextOfLatestToast())
        assertNull(denied.supportFragmentManager.findFragmentById(R.id.loginsignupframe))

        // A signed-in user with a current record goes on to MainActivity.
        TestApp.newUser()
        TestApp.follow(TestApp.launch(), MainActivity::class.java)
    }

    @Test
    fun asksTheNetworkTime() {
        // Clearing both first proves that the launch itself sets them from the responder's answer.
        gettime = false
        cmiliseconds = ""
        TestApp.launch()
        assertTrue(gettime)
        assertEquals(TestApp.ntpTime.toString(), cmiliseconds)
        // EST is a fixed offset five hours behind UTC with no daylight shift, so the text reads
        // five hours earlier than the responder's UTC time.
        assertEquals("15/03/2026 07:00:00", GMTtoEST().ReturnMeEst(Date(TestApp.ntpTime)))
    }
}
