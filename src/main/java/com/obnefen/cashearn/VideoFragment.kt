/*
 * Shows a fragment with four buttons that all play the same rewarded video ad. When a video plays
 * to the end, it writes totalpoints plus 0.2 to the signed-in user's "Points" value in Firebase
 * Realtime Database. onViewCreated initialises the ad SDK, registers this fragment as the listener
 * and starts a load. The closed, completed and failed-to-load callbacks each request the next ad.
 * The written total is only as current as totalpoints.
 */
package com.obnefen.cashearn

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class VideoFragment : Fragment(),RewardedVideoAdListener {

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdClosed() {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoAdOpened() {
    }

    /**
     * Credit is written on completion rather than in onRewarded, e.g. totalpoints 3.0 becomes 3.2;
     * the toast waits for the write to succeed, while the next ad load starts at once.
     */
    override fun onRewardedVideoCompleted() {
        val dbref = FirebaseDatabase.getInstance().getReference("Users")
        val user = FirebaseAuth.getInstance()
        dbref.child(user.uid.toString()).child("Points").setValue(totalpoints+0.2).addOnSuccessListener {
            Toast.makeText(activity!!,"You got .2 credit.",Toast.LENGTH_LONG).show()
        }
        loadRewardedVideoAd()
        
    }

    override fun onRewardedVideoStarted() {
        // Fires when playback begins, warning that credit needs a finished view.
        Toast.makeText(activity!!,"Watch till end to get the credit.",Toast.LENGTH_LONG).show()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode:Int) {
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! needs the fragment to be attached, which holds once its view has been
        // created.
        MobileAds.initialize(activity!!,getString(R.string.pub_id))
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity!!)
        mRewardedVideoAd.rewardedVideoAdListener = this
        loadRewardedVideoAd()
        val videoad1: Button = this.view!!.findViewById(R.id.videoad1)
        // All four buttons call show on the one shared ad instance, so they behave the same.
        videoad1.setOnClickListener {
            mRewardedVideoAd.show()
        }
        val videoad2: Button = this.view!!.findViewById(R.id.videoad2)
        videoad2.setOnClickListener {
            mRewardedVideoAd.show()
        }
        val videoad3: Button = this.view!!.findViewById(R.id.videoad3)
        videoad3.setOnClickListener {
            mRewardedVideoAd.show()
        }
        val videoad4: Button = this.view!!.findViewById(R.id.videoad4)
        videoad4.setOnClickListener {
            mRewardedVideoAd.show()
        }
    }
    /**
     * Uses the same rewarded_id unit as the scratch-card screen.
     */
    private fun loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.rewarded_id),AdRequest.Builder().build())
    }
}
