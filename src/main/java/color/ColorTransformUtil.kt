package color

import math.Rgba

/** A color transform is a FloatArray(8): [rMul, gMul, bMul, aMul, rAdd, gAdd, bAdd, aAdd]. */
object ColorTransformUtil {
    /** RGB multiplied by m, alpha kept, nothing added; 1f gives the identity. */
    fun createTransform(m: Float): FloatArray = floatArrayOf(m, m, m, 1f, 0f, 0f, 0f, 0f)

    fun copy(t: FloatArray): FloatArray = t.copyOf()

    /** A new transform whose multipliers are scaled by c. */
    fun multiply(t: FloatArray, c: Rgba): FloatArray {
        val r = t.copyOf()
        for (i in 0..3) r[i] *= c.components[i]
        return r
    }
}
