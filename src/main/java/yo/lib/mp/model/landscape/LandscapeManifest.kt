package yo.lib.mp.model.landscape

/**
 * What a landscape declares: its title and category (as the organizer lists it), the user actions
 * it offers (null: none) and its parallax, how much its near layers move against the far ones
 * (0 for a flat picture, as all the placeholder landscapes are).
 */
class LandscapeManifest(val title: String, val category: String, val actions: List<String>?, val parallax: Float = 0f)
