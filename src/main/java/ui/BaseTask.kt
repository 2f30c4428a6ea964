package ui

import rs.core.task.Task

/** A task whose result may be published as a shareable uri. */
abstract class BaseTask : Task() {
    /** The caller asks for a uri of the result. */
    var uriRequested = false
    var uri: String? = null
        private set

    fun wantsUri(): Boolean = uriRequested

    fun publishUri(uri: String) {
        this.uri = uri
    }
}
