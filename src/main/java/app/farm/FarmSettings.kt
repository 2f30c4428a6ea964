package app.farm

import java.util.concurrent.atomic.AtomicBoolean

object FarmSettings {
    /** The village shows winter: grandpa's winter scenes run only while it is set. */
    val winterMode = AtomicBoolean(false)
}
