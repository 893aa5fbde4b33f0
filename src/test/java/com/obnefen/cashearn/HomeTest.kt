/*
 * Robolectric tests of the home screen and the screens its tiles open, each starting from
 * TestApp.openMain with a new signed-in user whose Users record is changed by the given pairs.
 * They check that shared globals follow the record, that the day's counters reset when the stored
 * date is old, and how tasks, videos, offers, redemption and scratch cards change the record and
 * the screen. Database values are read back with TestApp.value after the main looper has run.
 */
package com.obnefen.cashearn

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.obnefen.cashearn.TestApp.click
import com.obnefen.cashearn.TestApp.follow
import com.obnefen.cashearn.TestApp.next
import com.obnefen.cashearn.TestApp.openMain
import com.obnefen.cashearn.TestApp.type
import com.obnefen.cashearn.TestApp.value
import `in`.myinnos.androidscratchcard.ScratchCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private fun user() = "Users/" + FirebaseAuth.getInstance().uid

    @Test
    fun keepsTheUserStateCurrent() {
        // The latest dialog must not be showing, and the shared globals must mirror the record;
        // Points set to the integer 9 reads back as 9.0 in totalpoints.
        openMain("Points" to 7.5, "Scratchcard" to 1, "Taskdone" to 2, "Taskcounter" to 30)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(7.5, 1, 2, 30, "Name" + FirebaseAuth.getInstance().uid!!.take(4)),
            listOf(totalpoints, scretchcard, taskdone, counttask, referralcode))
        TestApp.set("${user()}/Points", 9)
        TestApp.set("${user()}/Taskdone", 3)
        assertEquals(listOf(9.0, 3), listOf(totalpoints, taskdone))
    }

    @Test
    fun resetsTheTasksOncePerDay() {
        // A stored date other than today resets Taskcounter to 35, Scratchcard and Taskdone to 0
        // and stores today's date; the second user, already on today's date, keeps 3 and 3.
        openMain("currentdate" to "01/01/2000", "Taskcounter" to 3, "Scratchcard" to 2, "Taskdone" to 3)
        assertEquals(listOf(35L, 0L, 0L, TestApp.today), listOf("Taskcounter", "Scratchcard", "Taskdone", "currentdate").map { value("${user()}/$it") })
        openMain("Taskcounter" to 3, "Taskdone" to 3)
        assertEquals(listOf(3L, 3L), listOf("Taskcounter", "Taskdone").map { value("${user()}/$it") })

        TestApp.newUser("currentdate" to "01/01/2000")
        // With gettime cleared and cmiliseconds emptied after the launch, the home screen has no
        // network time and must leave the old date alone; the last line puts the network time
        // back.
        gettime = false
        val login = TestApp.launch()
        cmiliseconds = ""
        follow(login, MainActivity::class.java)
        assertEquals("01/01/2000", value("${user()}/currentdate"))
        cmiliseconds = TestApp.ntpTime.toString()
    }

    @Test
    fun tilesOpenTheirScreens() {
        val main = openMain()
        val fragments = main.supportFragmentManager
        for ((tile, screen) in listOf(R.id.today_task to TaskFragment::class.java, R.id.video to VideoFragment::class.java,
                R.id.redeem to RedeemFragment::class.java, R.id.refer to ProfileFrag::class.java, R.id.offer to OfferFragment::class.java)) {
            // Popping before each click leaves only the tile's fragment in R.id.fragment.
            fragments.popBackStackImmediate()
            click(main, tile)
            assertEquals(screen, fragments.findFragmentById(R.id.fragment)!!.javaClass)
        }
        fragments.popBackStackImmediate()
        click(main, R.id.shoppingmain)
        assertEquals(OfferFragment::class.java, fragments.findFragmentById(R.id.fragment)!!.javaClass)
        assertEquals(View.GONE, main.findViewById<View>(R.id.shoppingmain).visibility)
        click(main, R.id.wheel)
        assertEquals(Scretchcard::class.java.name, next(main))
    }

    @Test
    fun todaysTaskPlaysVideosUntilTheDayIsDone() {
        val main = openMain("Points" to 1)
        click(main, R.id.today_task)
        click(main, R.id.btn_task)
        assertEquals(1L, value("${user()}/Taskdone"))
        // Points are compared with a 1e-9 tolerance because 1 plus 0.2 in floating point need not
        // be exactly 1.2.
        assertEquals(1.2, value("${user()}/Points") as Double, 1e-9)
        assertEquals("Tasks done today: 1 of 35", main.findViewById<TextView>(R.id.task_progress).text)

        // At 35 of 35 the button only shows the toast, and Points stay at 1.2.
        TestApp.set("${user()}/Taskdone", 35)
        click(main, R.id.btn_task)
        assertEquals("Today's tasks are done, come back tomorrow.", ShadowToast.getTextOfLatestToast())
        assertEquals(1.2, value("${user()}/Points") as Double, 1e-9)
    }

    @Test
    fun listsOffersAndShopping() {
        TestApp.set("Offers", mapOf("a" to mapOf("Name" to "Alpha", "Link" to "https://example.com/a"),
            "b" to mapOf("Name" to "Beta", "Link" to "https://example.com/b")))
        TestApp.set("Shopping", mapOf("c" to mapOf("Name" to "Cart", "Link" to "https://example.com/c")))
        val main = openMain()
        fun names() = main.findViewById<ListView>(R.id.offer_list).adapter.let { list -> (0 until list.count).map { list.getItem(it) } }
        click(main, R.id.offer)
        // Offers come in key order, a before b, and shoppingmain switches the same list to the
        // Shopping node.
        assertEquals(listOf("Alpha", "Beta"), names())
        main.supportFragmentManager.popBackStackImmediate()
        click(main, R.id.shoppingmain)
        assertEquals(listOf("Cart"), names())

        main.findViewById<ListView>(R.id.offer_list).performItemClick(null, 0, 0)
        val link = shadowOf(main).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.com/c"), listOf(link.action, link.dataString))
    }

    @Test
    fun videoGivesCredit() {
        val main = openMain("Points" to 2)
        click(main, R.id.video)
        click(main, R.id.videoad1)
        assertEquals(2.2, value("${user()}/Points") as Double, 1e-9)
        assertEquals("You got .2 credit.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun redeemsEnoughPointsToAMatchingPhone() {
        val main = openMain("Points" to 150)
        click(main, R.id.redeem)
        assertEquals("150.0", main.findViewById<TextView>(R.id.balance_count).text)
        val spinner = main.findViewById<Spinner>(R.id.spinner)
        // Each case must be refused with its toast and leave Points at 150 with no
        // Withdrawalhistory: the re-entered number differs, spinner position 0 is chosen, or
        // position 5 asks for more than the balance.
        for ((phone, amount, toast) in listOf(Triple("9876543211", 2, "Phone Number Doesn't match"),
                Triple("9876543210", 0, "Select valid amount first."), Triple("9876543210", 5, "You don't have enough token."))) {
            type(main, R.id.phone_input, "9876543210")
            type(main, R.id.rephone_input, phone)
            spinner.setSelection(amount)
            click(main, R.id.btn_paytm_withdraw)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(listOf(150L, null), listOf(value("${user()}/Points"), value("${user()}/Withdrawalhistory")))
        }
        // Position 2 takes 100, leaving 50, and records the withdrawal as entry 1 marked Pending;
        // the balance text then follows later changes to Points.
        spinner.setSelection(2)
        click(main, R.id.btn_paytm_withdraw)
        assertEquals(50L, value("${user()}/Points"))
        val withdrawal = value("${user()}/Withdrawalhistory/1") as Map<*, *>
        assertEquals(listOf(100L, "9876543210", "Pending"), listOf("Amount", "MobileNumber", "Status").map { withdrawal[it] })
        assertTrue(withdrawal["Date"].toString().isNotEmpty())
        TestApp.set("${user()}/Points", 80)
        assertEquals("80.0", main.findViewById<TextView>(R.id.balance_count).text)
    }

    /**
     * Sends one ACTION_DOWN at the first x, y pair and one ACTION_MOVE for each pair after it, all
     * with the same time, then runs the looper.
     */
    private fun drag(card: View, vararg points: Float) {
        val time = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points[0], points[1], 0))
        for (i in 2 until points.size step 2) {
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0))
        }
        TestApp.idle()
    }

    @Test
    fun scratchCardsPayUntilThreeADay() {
        // Two cards used leaves one for the day; a short stroke along one row must pay nothing and
        // leave the card showing.
        val main = openMain("Points" to 1, "Scratchcard" to 2)
        click(main, R.id.wheel)
        val scratch = follow(main, Scretchcard::class.java)
        val card = scratch.findViewById<ScratchCard>(R.id.scratchCard)
        drag(card, 0f, 0f, 20f, 0f)
        assertEquals(listOf(1L, 2L, View.VISIBLE), listOf(value("${user()}/Points"), value("${user()}/Scratchcard"), card.visibility))

        // Zigzagging across three rows out to x 250 reveals enough to pay: the won amount is
        // Points minus the starting 1 and must be 0.1 or 0.2, the count rises to 3 and the card is
        // hidden.
        drag(card, 0f, 24f, 250f, 24f, 250f, 72f, 0f, 72f, 0f, 120f, 250f, 120f)
        val won = (value("${user()}/Points") as Double) - 1
        val prize = listOf(0.1, 0.2).single { Math.abs(it - won) < 1e-9 }
        assertEquals(listOf(3L, View.GONE, "You Won! $prize"),
            listOf(value("${user()}/Scratchcard"), card.visibility, scratch.findViewById<TextView>(R.id.textView).text.toString()))

        // With three used, the scratch screen opens without the card.
        click(main, R.id.wheel)
        assertNull(follow(main, Scretchcard::class.java).findViewById<View>(R.id.scratchCard))
    }
}
