package locationstate

/** What a location search ended with: the chosen id and whether it changed or was renamed. */
class LocationChangeState {
    var locationId: String? = null
    var locationChanged = false
    var locationRenamed = false
}
