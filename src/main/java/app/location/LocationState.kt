package app.location

/** The view state of a location: invalidate() then apply() redraws it with the location's info. */
class LocationState(private val location: LocationController) {
    private var invalid = false

    fun invalidate() {
        invalid = true
    }

    fun apply() {
        if (!invalid) return
        invalid = false
        location.getThreadController().post {
            location.getPendingDelta().infoChanged = true
            location.publishDelta()
        }
    }
}
