package body

import app.farm.Human
import java.util.function.Supplier

/** Body widths of the humans, in world units. */
class BodySpec(private val widths: Map<Human, Float>) {
    fun getValue(h: Human): Float = widths.getValue(h)

    companion object {
        val DEFAULT: Supplier<BodySpec> = Supplier { BodySpec(mapOf(Human.GRANDPA to 60f, Human.GRANDMA to 50f)) }
    }
}
