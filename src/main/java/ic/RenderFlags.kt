package ic

/** Flags the renderer reads when it draws a landscape. */
object RenderFlags {
    /** Draw the winter look. */
    var winter = false
}
