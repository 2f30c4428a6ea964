package location

/** Country facts by upper-case ISO 3166 two-letter code, as in the places file. */
object Countries {
    /** Countries that the radar map covers. */
    private val RADAR = setOf(
        "US", "CA", "GB", "IE", "FR", "DE", "NL", "BE", "LU", "CH", "AT", "IT", "ES", "PT", "DK",
        "NO", "SE", "FI", "EE", "LV", "LT", "PL", "SK", "JP", "AU",
    )

    fun isRadarCountry(code: String?): Boolean = code in RADAR
}
