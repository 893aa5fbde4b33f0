@file:JvmName("SignupfragKt")

package com.obnefen.cashearn.fragments

/**
 * A file-level variable, shared by every user of this file for the life of the process.
 */
var firstcount : Boolean =true
