package random

/** Picks random indices, avoiding the last `memory` picks whenever there are more than that many. */
class IndexPicker(private val memory: Int) {
    private val recent = ArrayDeque<Int>()

    fun nextIndex(n: Int): Int {
        val free = (0 until n).filter { n <= memory || it !in recent }
        val i = free.random()
        recent.addLast(i)
        while (recent.size > memory) recent.removeFirst()
        return i
    }
}
