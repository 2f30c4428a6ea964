package app.farm

/** The village as its actors see it: the landscape and its context. */
class LandscapeView(private val landscape: VillageLandscape, private val context: LandscapeContext) {
    fun getLandscape(): VillageLandscape = landscape

    fun getContext(): LandscapeContext = context
}
