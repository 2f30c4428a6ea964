/*
 * Returns a new SpriteAsset on each call; randomInt throws when until <= from.
 */
package sprite

import kotlin.random.Random

object Sprites {
    fun create(id: String): SpriteAsset = SpriteAsset(id)

    /** In [from, until). */
    fun randomInt(from: Int, until: Int): Int = Random.nextInt(from, until)
}
