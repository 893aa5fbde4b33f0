/*
 * Robolectric tests of signing in, password reset, sign-up with referral codes and the profile
 * screen, run against the app's Firebase Auth and database through TestApp's helpers. Each test
 * starts signed out and uses fresh random emails and device ids, so records left by earlier runs
 * don't collide. Results are read from the toasts shown, the activity started next, the signed-in
 * uid and the values under Users, ReferralCodelist and Devicelist.
 */
package com.obnefen.cashearn

import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.obnefen.cashearn.TestApp.click
import com.obnefen.cashearn.TestApp.next
import com.obnefen.cashearn.TestApp.type
import com.obnefen.cashearn.TestApp.value
import com.obnefen.cashearn.fragments.firstcount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val email = "${UUID.randomUUID()}@example.com"

    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Creates the account and signs out again, so the login screen opens signed out with this
     * test's email already typed.
     */
    private fun loginScreen(): LoginSignup {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        FirebaseAuth.getInstance().signOut()
        return TestApp.launch().also { type(it, R.id.et_login_email, email) }
    }

    @Test
    fun logsInWithTheRightPasswordOnly() {
        val screen = loginScreen()
        type(screen, R.id.et_login_password, "secret")
        click(screen, R.id.btn_login)
        assertEquals("Login failed: The email address or the password is wrong.", ShadowToast.getTextOfLatestToast())
        // A five-letter password must neither open the home screen nor sign anyone in.
        type(screen, R.id.et_login_password, "secre")
        click(screen, R.id.btn_login)
        assertNull(next(screen))
        assertNull(FirebaseAuth.getInstance().uid)

        // Only the right password starts MainActivity and finishes the login screen.
        type(screen, R.id.et_login_password, "secret1")
        click(screen, R.id.btn_login)
        assertEquals(MainActivity::class.java.name, next(screen))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun sendsThePasswordResetMail() {
        val screen = loginScreen()
        click(screen, R.id.forgetpassword)
        assertEquals("Check your email to get password reset link", ShadowToast.getTextOfLatestToast())
        type(screen, R.id.et_login_email, "nobody@example.com")
        click(screen, R.id.forgetpassword)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to send password reset link"))
        // An address in this form gets the prompt to enter an email rather than the failure toast.
        type(screen, R.id.et_login_email, "a@b")
        click(screen, R.id.forgetpassword)
        assertEquals("Enter your email and try again.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Clicks sign-up with performClick and no idle, so that with leave set the form's fragment is
     * popped before the main looper runs whatever the click queued; a null device gives the phone
     * no device id.
     */
    private fun signUp(device: String?, name: String, email: String, code: String, leave: Boolean = false): LoginSignup {
        FirebaseAuth.getInstance().signOut()
        val screen = TestApp.launch()
        shadowOf(screen.getSystemService(TelephonyManager::class.java)).setDeviceId(device)
        click(screen, R.id.createaccount)
        type(screen, R.id.et_signup_name, name)
        type(screen, R.id.et_signup_email, email)
        type(screen, R.id.et_signup_password, "secret1")
        type(screen, R.id.et_signup_confirmpassword, "secret1")
        type(screen, R.id.referral_code_signup, code)
        screen.findViewById<View>(R.id.btn_signup).performClick()
        if (leave) screen.supportFragmentManager.popBackStackImmediate()
        TestApp.idle()
        return screen
    }

    @Test
    fun signsUpWithAReferralCode() {
        firstcount = true
        val device = UUID.randomUUID().toString()
        assertEquals(MainActivity::class.java.name, next(signUp(device, "Alice Smith", email, "NOCODE00")))
        val referrer = FirebaseAuth.getInstance().uid!!
        // The code is the first four letters of the name with spaces left out, then the first four
        // characters of the uid: Alice Smith gives Alic, and Bob Brown below gives BobB, not Bob
        // followed by a space.
        val code = "Alic" + referrer.take(4)
        assertEquals(code, value("Users/$referrer/Referralcode"))

        val secondEmail = "${UUID.randomUUID()}@example.com"
        val secondDevice = UUID.randomUUID().toString()
        assertEquals(MainActivity::class.java.name, next(signUp(secondDevice, "Bob Brown", secondEmail, code)))
        val uid = FirebaseAuth.getInstance().uid!!
        val secondCode = "BobB" + uid.take(4)
        // A sign-up with a valid code starts the newcomer at 3 points, while the referrer reads 6
        // and lists the newcomer's code under key 1 of Refferlist.
        assertEquals(mapOf("Email" to secondEmail, "Name" to "Bob Brown", "Points" to 3L, "Referralcode" to secondCode,
            "Referredby" to code, "Scratchcard" to 0L, "Taskcounter" to 0L, "Taskdone" to 0L), value("Users/$uid"))
        assertEquals(uid, value("ReferralCodelist/$secondCode"))
        assertEquals(secondEmail, value("Devicelist/$secondDevice"))
        assertEquals(6L, value("Users/$referrer/Points"))
        assertEquals(mapOf("1" to secondCode), value("Users/$referrer/Refferlist"))

        signUp(UUID.randomUUID().toString(), "Dave Green", secondEmail, code)
        assertEquals("Signup Failed: The email address is already in use by another account.", ShadowToast.getTextOfLatestToast())
        // A phone with no device id can still sign up.
        assertEquals(MainActivity::class.java.name, next(signUp(null, "Erin Black", "${UUID.randomUUID()}@example.com", code)))
        val leftEmail = "${UUID.randomUUID()}@example.com"
        // Leaving the form before the looper runs stops the move to MainActivity, yet the Users
        // record is still written.
        assertNull(next(signUp(UUID.randomUUID().toString(), "Fred Gray", leftEmail, code, leave = true)))
        assertEquals(leftEmail, value("Users/${FirebaseAuth.getInstance().uid}/Email"))

        signUp(device, "Carol White", "${UUID.randomUUID()}@example.com", code)
        assertEquals("This device already registered with $email", ShadowToast.getTextOfLatestToast())
        // Al is rejected on the name field, and nobody is left signed in.
        val short = signUp(UUID.randomUUID().toString(), "Al", "${UUID.randomUUID()}@example.com", code)
        assertEquals("Name is too short", short.findViewById<EditText>(R.id.et_signup_name).error)
        assertNull(FirebaseAuth.getInstance().uid)
    }

    @Test
    fun profileShowsTheUserInvitesAndLogsOut() {
        val main = TestApp.openMain("Email" to email, "Name" to "Pat Jones", "Refferlist" to mapOf("1" to "AAAA1111", "2" to "BBBB2222"))
        click(main, R.id.refer)
        // TestApp.newUser writes the code as Name plus the first four characters of the uid; the
        // profile must show that code and count two Refferlist entries.
        val code = "Name" + FirebaseAuth.getInstance().uid!!.take(4)
        assertEquals(listOf(email, "Pat Jones", "Total Referrals :2", "Reffer Code: $code"),
            listOf(R.id.tv_user_email, R.id.tv_name, R.id.tv_user_total_reffer, R.id.tv_refercode).map { main.findViewById<TextView>(it).text.toString() })

        click(main, R.id.btn_invite)
        val invite = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, invite.action)
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))

        // Going back and reopening the profile after a third entry is added shows the count read
        // anew.
        main.supportFragmentManager.popBackStackImmediate()
        TestApp.set("Users/${FirebaseAuth.getInstance().uid}/Refferlist/3", "CCCC3333")
        click(main, R.id.refer)
        assertEquals("Total Referrals :3", main.findViewById<TextView>(R.id.tv_user_total_reffer).text.toString())

        click(main, R.id.btn_logout)
        assertNull(FirebaseAuth.getInstance().uid)
        assertEquals(LoginSignup::class.java.name, next(main))
    }
}
