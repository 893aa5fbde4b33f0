/*
 * Lets the user watch rewarded videos as daily tasks. Each finished video adds one to the day's
 * Taskdone count and 0.2 to Points in the user's Users record. onViewCreated prepares the ad
 * instance and starts a load, a live listener shows the count, and the button plays a video only
 * while the shared taskdone is below counttask. Every close, failed load or completion loads the
 * next video, so one is ready for the next tap.
 */
package com.obnefen.cashearn

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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

class TaskFragment : Fragment(), RewardedVideoAdListener {

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdClosed() {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoCompleted() {
        // The new values come from the shared taskdone and totalpoints rather than from a read of
        // the record; with totalpoints at 1.0 and taskdone at 0, the record becomes Points 1.2 and
        // Taskdone 1.
        val dbref = FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().uid.toString())
        dbref.child("Taskdone").setValue(taskdone + 1)
        dbref.child("Points").setValue(totalpoints + 0.2).addOnSuccessListener {
            Toast.makeText(activity!!, "Task done, you got .2 credit.", Toast.LENGTH_LONG).show()
        }
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoStarted() {
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoAdLoaded() {
    }

    override fun onRewarded(p0: RewardItem?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MobileAds.initialize(activity!!, getString(R.string.pub_id))
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity!!)
        // The listener is set before the first load so that the load and play callbacks reach this
        // fragment.
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()
        val progress: TextView = view.findViewById(R.id.task_progress)
        FirebaseDatabase.getInstance().getReference("Users").child(FirebaseAuth.getInstance().uid.toString())
            .child("Taskdone").listenWhileViewed(this, object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    progress.text = "Tasks done today: ${snapshot.value} of $counttask"
                }
            })
        view.findViewById<Button>(R.id.btn_task).setOnClickListener {
            // With counttask at 35, taps play a video for taskdone 0 to 34 and only show the toast
            // from 35 on.
            if (taskdone < counttask) {
                mRewardedVideoAd.show()
            } else {
                Toast.makeText(activity!!, "Today's tasks are done, come back tomorrow.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_id), AdRequest.Builder().build())
    }
}
