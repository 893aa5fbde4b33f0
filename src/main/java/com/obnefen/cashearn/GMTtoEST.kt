package com.obnefen.cashearn

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Writes an instant as its date and time in Eastern Standard Time.
 */
class GMTtoEST {
    fun ReturnMeEst(date: Date): String {
        val dateformat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        dateformat.timeZone = TimeZone.getTimeZone("EST")
        return dateformat.format(date)
    }
}
