/*
 * Holds user data shared across screens, filled by MainActivity's database listeners and ad setup.
 */
@file:JvmName("MainActivityKt")

package com.obnefen.cashearn

import com.google.android.gms.ads.reward.RewardedVideoAd

var counttask = 0;
lateinit var mRewardedVideoAd: RewardedVideoAd
var referralcode = "";
var scretchcard = 0;
var taskdone = 0;

var shopclick = false
var totalpoints = 0.0
