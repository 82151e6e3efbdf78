/*
 * Builds the setrelays JSON body from a state array, with one key per relay.
 */
package app.relay

import org.json.JSONObject

/** Builds the body of the board's POST /setrelays. */
object RelayStatesJson {
    // The first eight states as {"relay1":0, ..., "relay8":1}
    fun encode(states: ByteArray): String {
        val json = JSONObject()
        // An array with fewer than eight entries throws here, and entries past the eighth are left
        // out.
        for (i in 0 until 8) {
            json.put("relay${i + 1}", states[i].toInt())
        }
        return json.toString()
    }
}
