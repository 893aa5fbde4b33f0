@file:JvmName("LoginSignupKt")

package com.obnefen.cashearn

/**
 * Holds NTP epoch milliseconds as text; it stays empty until gettime is true.
 */
var cmiliseconds = ""
var gettime = false
var firebasedate = ""
