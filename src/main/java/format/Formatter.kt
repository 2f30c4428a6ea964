package format

import java.text.NumberFormat

object Formatter {
    /** n written the way the device's locale writes whole numbers. */
    fun format(n: Int): String = NumberFormat.getIntegerInstance().format(n)
}
