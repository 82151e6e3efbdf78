/*
 * Joins each state byte's decimal text, so [1,0,1] becomes "101".
 */
package encoding

/** The relay states as the cloud's data_in field: one digit a slot, so the text is form-safe as is. */
object PayloadEncoder {
    fun encode(states: ByteArray): String = states.joinToString("") { it.toString() }
}
