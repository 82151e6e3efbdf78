/*
 * Wraps Reader.readText, which reads every character and leaves the reader open.
 */
package util

import java.io.Reader

object StreamUtils {
    // Reads the reader to its end
    fun readAll(reader: Reader): String = reader.readText()
}
