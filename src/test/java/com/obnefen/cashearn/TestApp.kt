package com.obnefen.cashearn

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.apache.commons.net.ntp.TimeStamp
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.concurrent.thread

/** Drives the app as a user would: the NTP server on this machine, sign-in state, screens and the database. */
object TestApp {
    /** 2026-03-15 12:00 UTC, the time that the NTP responder answers with. */
    const val ntpTime = 1773576000000L
    val today: String = SimpleDateFormat("dd/MM/yyyy").format(Date(ntpTime))

    init {
        val socket = DatagramSocket(123, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            val request = DatagramPacket(ByteArray(48), 48)
            while (true) {
                socket.receive(request)
                val answer = ByteBuffer.wrap(request.data)
                val time = TimeStamp.getNtpTime(ntpTime).ntpValue()
                answer.put(0, 0x1C).put(1, 1).putLong(24, answer.getLong(40)).putLong(32, time).putLong(40, time)
                socket.send(DatagramPacket(request.data, 48, request.socketAddress))
            }
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the launcher activity as a phone that granted READ_PHONE_STATE, and waits for the network time. */
    fun launch(): LoginSignup {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = Robolectric.buildActivity(LoginSignup::class.java).setup().get()
        val end = System.currentTimeMillis() + 10000
        while (!gettime && System.currentTimeMillis() < end) Thread.sleep(10)
        idle()
        return activity
    }

    /** The class name of the activity that [from] started last, if any. */
    fun next(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Opens the activity that [from] started, checking that it is a [type]. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).peekNextStartedActivity()
        assertEquals(type.name, next(from))
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Signs a new account in with today's Users record, changed by [values]. */
    fun newUser(vararg values: Pair<String, Any>): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("${UUID.randomUUID()}@example.com", "secret1")
        val user = mapOf("Points" to 0, "Taskcounter" to 35, "Taskdone" to 0, "Scratchcard" to 0,
            "Referralcode" to "Name" + auth.uid!!.take(4), "currentdate" to today) + values
        FirebaseDatabase.getInstance().getReference("Users").child(auth.uid!!).setValue(user)
        idle()
        return auth.uid!!
    }

    /** A signed-in new user's home screen, reached through the launcher activity. */
    fun openMain(vararg values: Pair<String, Any>): MainActivity {
        newUser(*values)
        return follow(launch(), MainActivity::class.java)
    }

    fun value(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                value = snapshot.value
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })
        idle()
        return value
    }

    fun set(path: String, value: Any) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)
}
