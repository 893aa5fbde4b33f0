package com.obnefen.cashearn

import org.apache.commons.net.ntp.NTPUDPClient
import java.io.IOException
import java.net.InetAddress

/**
 * Asks an NTP server for the time over UDP; the protocol is commons-net's.
 */
class SntpClient {
    private var ntpTime = 0L

    fun requestTime(host: String, timeout: Int): Boolean {
        val client = NTPUDPClient()
        client.setDefaultTimeout(timeout)
        return try {
            client.open()
            ntpTime = client.getTime(InetAddress.getByName(host)).message.transmitTimeStamp.time
            true
        } catch (e: IOException) {
            false
        } finally {
            client.close()
        }
    }

    fun getNtpTime(): Long = ntpTime
}
