package yo.lib.mp.model.ad

/** The app's ads side: holds the user's ad-consent state. */
class AdModel {
    @JvmField
    val consentController = ConsentController()
}

/** Stand-in for the ads consent service: no consent is asked here, so none is given unless a test sets it. */
class ConsentController {
    var isPersonalizedAdsEnabled = false
}
