/*
 * Acts as the entry screen: it starts a background network time request, sends an already
 * signed-in user straight to the main screen, and otherwise shows the login fragment once
 * phone-state permission is held. If the permission is missing, onCreate requests it, and
 * onRequestPermissionsResult opens the fragment or shows a toast. The fetched time lands in
 * file-level shared variables.
 */
package com.obnefen.cashearn

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.obnefen.cashearn.fragments.Loginfrag

import java.util.Calendar

class LoginSignup : AppCompatActivity() {


    @SuppressLint("SimpleDateFormat", "MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loginsignup)
       // Runs before the sign-in check, so the time request still starts when this activity
       // finishes at once.
       gettime()
        val auth = FirebaseAuth.getInstance()
        // With no signed-in user, uid is null and toString() yields "null", four characters, so
        // this test fails; a real uid passes.
        if (auth.uid.toString().length>5){
            startActivity(Intent(this,MainActivity::class.java))
            // finish plus return keep this screen off the back stack and skip the permission flow.
            finish()
            return
        }
if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED){
    openFragment(Loginfrag())
}else{
    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE),0)
}
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the request is cancelled, which falls through to the toast.
        if (grantResults.isNotEmpty() && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            openFragment(Loginfrag())
        }else{
            Toast.makeText(this,"With Out Permission , U can't continute with application",Toast.LENGTH_LONG).show()
        }

    }

    fun openFragment(fragment: Fragment){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.loginsignupframe, fragment)
        // Each replacement is pushed on the back stack, so Back undoes it.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun setUpToolbar() {
        supportActionBar!!.hide()
    }

    // Fetches the current time from an NTP server in the background
    fun gettime() {
        Thread(Runnable {
            try {
                val client = SntpClient()
                if (client.requestTime("time.google.com",30000)) {
                    val newTime = client.getNtpTime()
                    // The shared values are written from this background thread; both are volatile, so
                    // a reader that sees gettime true sees cmiliseconds too.
                    cmiliseconds = newTime.toString()
                    gettime = true
                    Log.d("kestrel", "$newTime....newTime")
                    val timerequested = Calendar.getInstance()

                        try {
                            timerequested.setTimeInMillis(newTime)
                            val standardDateTime= GMTtoEST().ReturnMeEst(timerequested.time)
                            val istTime = "$standardDateTime  IST"
                        } catch (e: Exception) {
                        }

                }
            } catch (e: Exception) {
                // On any failure the shared flag stays false and the time string keeps its
                // previous value.
                e.printStackTrace()
            }
        }).start()
    }
}
