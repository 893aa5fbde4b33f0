/*
 * Top-level state shared by screens: the rewarded ad and a points total.
 */
@file:JvmName("ScretchcardKt")

package com.obnefen.cashearn

import com.google.android.gms.ads.reward.RewardedVideoAd

lateinit var mRvid: RewardedVideoAd
var totalpoint: Double = 0.0
