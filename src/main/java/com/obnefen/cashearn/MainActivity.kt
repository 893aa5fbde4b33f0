/*
 * Builds the home screen. Each button either swaps a fragment into the shared container with a
 * back-stack entry or opens the scratch-card activity. On creation it sets up the rewarded video
 * ad and shows a blocking progress dialog. For a signed-in user it attaches live listeners under
 * Users/<uid> that copy the referral code, scratch cards, tasks done, task counter and points into
 * top-level variables. One listener compares the stored date with today's and resets the daily
 * counters when they differ. The dialog closes once the task counter first answers or fails.
 */
package com.obnefen.cashearn

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_main.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Implements the rewarded video listener so it can be passed to setRewardedVideoAdListener, but
 * every callback body is empty, so ad events change nothing here.
 */
class MainActivity : AppCompatActivity(), RewardedVideoAdListener {

    /**
     * Captured when the activity is constructed; each click handler begins its transaction on this
     * manager.
     */
    var fManager = supportFragmentManager
    override fun onRewardedVideoCompleted() {

    }
    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewarded(p0: RewardItem?) {

    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdClosed() {

    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdFailedToLoad(p0: Int) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Sets the shared flag and hides the shortcut itself before opening the offer screen;
        // onResume and onRestart make it visible again.
        shoppingmain.setOnClickListener {
            shopclick = true
            shoppingmain.visibility = View.GONE
            val transactions = fManager.beginTransaction()
            val shoppingfrag = OfferFragment()
            transactions.replace(R.id.fragment, shoppingfrag)
            // Adding the transaction to the back stack lets Back return to the previous fragment
            // instead of leaving the activity.
            transactions.addToBackStack("true")
            transactions.commit()
        }
        MobileAds.initialize(this, getString(R.string.pub_id))
        // Stored in the top-level lateinit variable, which must be assigned here before any code
        // reads it.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // The dialog cannot be cancelled by the user; only the task-counter listener below
        // dismisses it.
        val progress = ProgressDialog(this)
        progress.setTitle("Setting up things....")
        progress.setMessage("Please wait page is loading....")
        progress.setCancelable(false) // disable dismiss by tapping outside of the dialog
        progress.show()

        // When no one is signed in, uid is null and toString() gives "null", which is four
        // characters, so the length test above five treats that case as signed out.
        if (FirebaseAuth.getInstance().uid.toString().length > 5) {
            val users = FirebaseDatabase.getInstance().getReference("Users")

            // addValueEventListener fires once with the current value and again on every later
            // change, so this date check reruns whenever currentdate is written.
            users.child(FirebaseAuth.getInstance().uid.toString()).child("currentdate").addValueEventListener(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {

                }

                override fun onDataChange(datas: DataSnapshot) {
                    val storeddate = datas.value.toString()
                    if (storeddate.length > 2) {
                        firebasedate = storeddate
                        if (firebasedate.length > 2) {
                            val calender = Calendar.getInstance()
                            // Both sides use the same day/month/year pattern, so a plain string
                            // comparison detects a new calendar day; for example, a stored day of
                            // 04 against today's 05 differs and triggers the reset.
                            val dateformat = SimpleDateFormat("dd/MM/yyyy")
                            // Until the network time has arrived there is no today to compare with.
                            calender.setTimeInMillis(cmiliseconds.toLongOrNull() ?: return)
                            // Today's date comes from the shared cmiliseconds value rather than
                            // the device clock.
                            val currentdate = dateformat.format(calender.getTime())

                            if (currentdate.length > 2 && FirebaseAuth.getInstance().uid.toString().length > 5) {

                                // On a new day the counter is set to 35 first. The date, scratch
                                // cards and tasks done are updated only after that write succeeds,
                                // so a failed first write leaves the old date and the check
                                // repeats on the next change or launch.
                                if (currentdate != firebasedate
                                ) {
                                    val database = FirebaseDatabase.getInstance().getReference("Users");
                                    database.child(FirebaseAuth.getInstance().uid!!).child("Taskcounter").setValue(35).addOnSuccessListener {
                                        // Writing currentdate fires this listener again, but the
                                        // dates then match, so the reset does not repeat.
                                        database.child(FirebaseAuth.getInstance().uid!!).child("currentdate").setValue(currentdate)
                                        database.child(FirebaseAuth.getInstance().uid!!).child("Scratchcard").setValue(0)
                                        database.child(FirebaseAuth.getInstance().uid!!).child("Taskdone").setValue(0)
                                    }
                                }

                            }
                        }
                    }
                }
            })
        }

        if (FirebaseAuth.getInstance().uid.toString().length > 5) {
            val users = FirebaseDatabase.getInstance().getReference("Users")

            users.child(FirebaseAuth.getInstance().uid.toString()).child("Referralcode").addValueEventListener(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {

                }
                override fun onDataChange(datas: DataSnapshot) {
                    // A missing node is stored as the text "null", since value is converted with
                    // toString().
                    referralcode = datas.value.toString()
                }
            })
            val gettaskdata = FirebaseDatabase.getInstance().getReference("Users")
            gettaskdata.child(FirebaseAuth.getInstance().uid.toString()).child("Scratchcard").addValueEventListener(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {

                }

                override fun onDataChange(datas: DataSnapshot) {
                    // The node is parsed with toInt, so it must hold a whole number written as
                    // text that toInt accepts.
                    scretchcard = datas.value.toString().toInt()

                }


            })
            gettaskdata.child(FirebaseAuth.getInstance().uid.toString()).child("Taskdone").addValueEventListener(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {

                }

                override fun onDataChange(datas: DataSnapshot) {
                    taskdone = datas.value.toString().toInt()

                }


            })

            val gettaskcounter = FirebaseDatabase.getInstance().getReference("Users")
            gettaskcounter.child(FirebaseAuth.getInstance().uid!!).child("Taskcounter").addValueEventListener(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    progress.dismiss()
                }
                // The dialog is closed on the first data or on cancellation, whichever comes
                // first.
                override fun onDataChange(datas: DataSnapshot) {
                    counttask = datas.value.toString().toInt()
                    progress.dismiss()
                }

            })
            if(FirebaseAuth.getInstance().uid.toString().length>5)
            {
                val walletgetpoints = FirebaseDatabase.getInstance().getReference("Users")

                walletgetpoints.child(FirebaseAuth.getInstance().uid!!).child("Points").addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Parsed as a Double, so fractional point balances are kept.
                        totalpoints = snapshot.value.toString().toDouble()
                    }

                    override fun onCancelled(p0: DatabaseError) {
                        // This is the only listener that tells the user about a failure; the
                        // others leave onCancelled empty or only close the dialog.
                        Toast.makeText(this@MainActivity, "Unable to load wallet balance", Toast.LENGTH_SHORT).show()

                    }

                })
            }


        }
        today_task.setOnClickListener {
            val transactions = fManager.beginTransaction()
            val TodayTaskFrag = TaskFragment()
            transactions.replace(R.id.fragment, TodayTaskFrag)
            transactions.addToBackStack("true")
            transactions.commit()
        }
        video.setOnClickListener {
            val transactions = fManager.beginTransaction()
            val VideoFrag = VideoFragment()
            transactions.replace(R.id.fragment, VideoFrag)
            transactions.addToBackStack("true")
            transactions.commit()
        }
        redeem.setOnClickListener {
            val transactions = fManager.beginTransaction()
            val RedeemFrag = RedeemFragment()
            transactions.replace(R.id.fragment, RedeemFrag)
            transactions.addToBackStack("true")
            transactions.commit()
        }
        refer.setOnClickListener {
            val transactions = fManager.beginTransaction()
            val profilefrag = ProfileFrag()
            transactions.replace(R.id.fragment, profilefrag)
            transactions.addToBackStack("true")
            transactions.commit()
        }

        offer.setOnClickListener {
            val transactions = fManager.beginTransaction()
            val shoppingfrag = OfferFragment()
            transactions.replace(R.id.fragment, shoppingfrag)
            transactions.addToBackStack("true")
            transactions.commit()
        }
        // Unlike the other buttons, this starts a separate activity instead of replacing a
        // fragment, so no fragment back-stack entry is added.
        wheel.setOnClickListener {
            val intent = Intent(this, Scretchcard::class.java)
            startActivity(intent)
        }
    }

    /**
     * Restores the shortcut hidden by its click handler whenever the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        shoppingmain.visibility= View.VISIBLE
    }

    override fun onRestart() {
        super.onRestart()
        // onResume always follows onRestart, so this sets the same visibility slightly earlier.
        shoppingmain.visibility= View.VISIBLE
    }

}
