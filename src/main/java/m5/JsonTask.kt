/*
 * Runs a FileTask and finishes with its error, or, on success, hands its data to applyJson before
 * done().
 */
package m5

import kotlinx.serialization.json.JsonObject
import rs.core.file.FileTask
import rs.core.task.Task

/** Loads a JSON document through [loadTask]; on success applyJson gets it before the finish. */
open class JsonTask(private val loadTask: FileTask) : Task() {
    constructor(path: String) : this(FileTask(path))

    @JvmField
    var json: JsonObject? = null

    fun getJson(): JsonObject? = json

    override fun doStart() {
        loadTask.onFinishSignal.once { onLoaded() }
        loadTask.start()
    }

    private fun onLoaded() {
        val error = loadTask.error
        if (error != null) {
            errorFinish(error)
            return
        }
        applyJson(loadTask.data)
        done()
    }

    /**
     * Subclasses override this to read the data; the default stores it, possibly null, in json.
     */
    protected open fun applyJson(obj: JsonObject?) {
        json = obj
    }
}
