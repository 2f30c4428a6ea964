package app.location

/** Location ids: place ids such as "2640729", or "#home" for the home location. */
object LocationIds {
    const val HOME = "#home"

    fun normalize(id: String): String = id.trim()

    /** The id without the "#" mark and stray characters; empty for an invalid id. */
    fun clean(id: String): String = id.filter { it.isLetterOrDigit() }
}
