package sprite

/** A sprite picture by id; the placeholder art is a box of width x height units. */
class SpriteAsset(val id: String) {
    val width = 32f
    val height = 24f
}
