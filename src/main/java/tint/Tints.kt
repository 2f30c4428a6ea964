package tint

import color.ColorTransformUtil

/** Color schemes of street-life pictures. */
enum class Tints(private val brightness: Float) {
    DEFAULT(1f);

    /** The scheme as a color transform. */
    fun create(): FloatArray = ColorTransformUtil.createTransform(brightness)
}
