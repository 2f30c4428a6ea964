package assets

/** Sprite asset ids. */
object Assets {
    const val CARRIAGE = "carriage"
}
