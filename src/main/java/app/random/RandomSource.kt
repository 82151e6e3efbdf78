/*
 * An abstract supplier of a Random; each subclass decides which instance a call returns.
 */
package app.random

import java.util.Random

abstract class RandomSource {
    abstract fun random(): Random
}
