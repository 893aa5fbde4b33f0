// Stand-in for Google Mobile Ads, an ad service that is not to be had here: a plain stand-in whose
// rewarded videos load on the main thread and play at once, with no network and no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
