package yo.lib.mp.model.ui

/**
 * What the landscape organizer ends with: the picked landscape, whether its item was changed in
 * the organizer (so the shown one must be reloaded), and whether the organizer's list was edited
 * (so it must be rebuilt).
 */
class LandscapeOrganizerResult(
    val landscapeId: String,
    val isLandscapeModified: Boolean,
    val isInvalidated: Boolean,
)
