package chance

import util.Rng

/** Picks one value at random, each with the chance of its weight. */
class RandomPicker<T>(vararg entries: Pair<Float, T>) {
    private val entries = entries.toList()

    /** The weight-proportional pick; throws when nothing can be picked. */
    fun pick(): T = checkNotNull(pickOrNull()) { "nothing to pick" }

    /** Null when there are no entries or all weights are 0. */
    fun pickOrNull(): T? {
        val total = entries.sumOf { it.first.toDouble() }.toFloat()
        if (total <= 0f) return null
        var r = Rng.nextFloat() * total
        for ((w, v) in entries) {
            if (r < w) return v
            r -= w
        }
        return entries.last { it.first > 0f }.second
    }

    companion object {
        operator fun <T> invoke(entries: Array<Pair<Float, T>>): RandomPicker<T> = RandomPicker(*entries)
    }
}
