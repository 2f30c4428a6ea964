package rs.core.file

import json.JsonParser
import java.io.FileInputStream
import kotlinx.serialization.json.JsonObject
import platform.AppContext
import rs.core.RsError
import rs.core.task.Task

/**
 * Reads a JSON file when started: "assets://name" from the app's assets, any other path from disk.
 * Subclasses read elsewhere by overriding doRun. Reading happens at once, so the task finishes on
 * the thread that started it.
 */
open class FileTask(private val path: String? = null) : Task() {
    var data: JsonObject? = null
        private set

    override fun doStart() = doRun()

    protected open fun doRun() {
        val p = checkNotNull(path)
        val json = try {
            JsonParser.parse(if (p.startsWith(ASSETS)) AppContext.context().assets.open(p.removePrefix(ASSETS)) else FileInputStream(p))
        } catch (e: Exception) {
            errorFinish(RsError("file", "$p: $e"))
            return
        }
        finishWithData(json)
    }

    fun finishWithData(data: JsonObject?) {
        this.data = data
        done()
    }

    private companion object {
        const val ASSETS = "assets://"
    }
}
