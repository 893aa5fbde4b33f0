/*
 * Shared time state, filled in by the LoginSignup background fetch.
 */
@file:JvmName("LoginSignupKt")

package com.obnefen.cashearn

@Volatile
var cmiliseconds = ""
@Volatile
var gettime = false
var firebasedate = ""
