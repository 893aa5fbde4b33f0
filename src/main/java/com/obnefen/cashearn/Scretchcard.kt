/*
 * Runs a scratch-card screen that adds a random 0.1 or 0.2 to the signed-in user's "Points" value
 * in Firebase Realtime Database and shows rewarded video ads around it. onCreate first sets up the
 * ad and starts loading it. It then keeps the shared totalpoint in step with the database through
 * a value listener. Finally it wires a scratch listener that writes totalpoint plus the prize and
 * then stores scretchcard + 1 as the user's "Scratchcard" value. The ad callbacks request a new ad
 * after one closes, completes or fails to load. When scretchcard is 3 or more, the card is
 * replaced by the completemoretask layout.
 */
package com.obnefen.cashearn

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import `in`.myinnos.androidscratchcard.ScratchCard

/**
 * Activity that is also its own rewarded-video listener, so mRvid's events come back to the
 * overrides below.
 */
class Scretchcard : AppCompatActivity(), RewardedVideoAdListener {
    /**
     * Requests a fresh ad once one is dismissed, so mRvid has one loading for the next show call.
     */
    override fun onRewardedVideoAdClosed() {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewardedVideoCompleted() {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoStarted() {

    }

    /**
     * Retries the load straight away with the same request; the error code p0 is not read.
     */
    override fun onRewardedVideoAdFailedToLoad(p0: Int) {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewarded(p0: RewardItem?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scretchcard)

        // mRvid is file-level state, so the instance set here is the one the scratch listener and
        // callbacks use; the listener is attached before the first load so load events reach this
        // activity.
        MobileAds.initialize(this,getString(R.string.pub_id))
        mRvid = MobileAds.getRewardedVideoAdInstance(this)
        mRvid.rewardedVideoAdListener = this
        loadRewardedVideoAd()
        // The non-cancelable dialog stays up until the points read returns or is cancelled, or
        // until the else branch dismisses it.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait page is loading....")
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The card is offered only while scretchcard is below 3; e.g. 2 shows the card, 3 takes
        // the else branch.
        if (scretchcard < 3 ){
            // If the ad is not ready yet, another load is requested instead of showing it.
            if (mRvid.isLoaded){
                mRvid.show()
            }else{
                loadRewardedVideoAd()
            }
            val dbref = FirebaseDatabase.getInstance().getReference("Users")
            val user = FirebaseAuth.getInstance()
            val point = dbref.child(user.uid.toString()).child("Points")
            // addValueEventListener fires with the current value and again on every later change,
            // so totalpoint also picks up the writes made below.
            point.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    progressDialog.dismiss()
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Converts the stored value through its text form, so the node must hold
                    // something parseable as a number.
                    totalpoint = snapshot.value.toString().toDouble()
                    progressDialog.dismiss()
                }
            })
            val mScratchCard = findViewById<ScratchCard>(R.id.scratchCard)
            mScratchCard.setOnScratchListener(object : ScratchCard.OnScratchListener {
                override fun onScratch(scratchCard: ScratchCard?, visiblePercent: Float) {
                    // visiblePercent is a fraction here: more than 0.3 means over 30% of the card
                    // is scratched off.
                    if (visiblePercent > 0.3) {
                        mRvid.show()
                        // Prize is 0.2 or 0.1 with equal odds.
                        val random = arrayOf(0.2, 0.1).random()
                        // A GONE view gets no touches, so hiding the card stops further scratch
                        // events from re-entering this block.
                        mScratchCard.visibility = View.GONE
                        // The new total is totalpoint plus the prize, e.g. 1.5 + 0.2 = 1.7; the
                        // Scratchcard value is written only after the points write succeeds.
                        point.setValue(totalpoint + random).addOnSuccessListener {
                            dbref.child(user.uid.toString()).child("Scratchcard")
                                .setValue(scretchcard + 1)
                        }
                        val textView: TextView = findViewById(R.id.textView)
                        textView.text = "You Won! $random"
                        if (mRvid.isLoaded) {
                            mRvid.show()
                        } else {
                            loadRewardedVideoAd()
                        }

                        Toast.makeText(
                            this@Scretchcard,
                            "Congratulation got " + random + " token.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }else{
            // The else branch makes no database read, so the dialog must be closed here.
            progressDialog.dismiss()
            setContentView(R.layout.completemoretask)
        }
    }

    /**
     * Loads into mRvid with the rewarded_id unit; readiness is reported through the listener
     * callbacks.
     */
    private fun loadRewardedVideoAd() {
        mRvid.loadAd(getString(R.string.rewarded_id),AdRequest.Builder().build())
    }
}
