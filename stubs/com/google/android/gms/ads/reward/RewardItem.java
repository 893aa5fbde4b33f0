// Stand-in for Google Mobile Ads (see MobileAds.java): the reward of a video, of which the app asks nothing.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
