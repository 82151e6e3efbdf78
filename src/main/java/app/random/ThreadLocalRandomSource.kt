/*
 * Hands out whatever Random this instance's own RandomHolder yields.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomSource() {
    val holder: RandomHolder = RandomHolder()
    override fun random(): Random {
        return holder.get()
    }
}
