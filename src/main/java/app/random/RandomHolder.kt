/*
 * Creates a Random lazily on each thread's first get, then keeps returning that same instance.
 */
package app.random

import java.util.Random

/** Gives each thread a Random of its own. */
class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
