package yo.lib.mp.model.ui

/**
 * What the landscape organizer ends with: the picked landscape, whether it differs from the one
 * the organizer opened with, and whether the organizer's list was edited (so it must be rebuilt).
 */
class LandscapeOrganizerResult(
    val landscapeId: String?,
    val isLandscapeModified: Boolean,
    val isInvalidated: Boolean,
)
