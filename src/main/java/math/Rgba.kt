/*
 * Keeps a colour's red, green, blue and alpha as four floats.
 */
package math

class Rgba(r: Float, g: Float, b: Float, a: Float) {
    val components = floatArrayOf(r, g, b, a)
}
