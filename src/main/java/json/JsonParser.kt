package json

import android.app.Activity
import android.graphics.Point
import android.view.inputmethod.InputMethodManager
import java.io.InputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

object JsonParser {
    /** Parses a JSON document and closes the stream; a document that is not an object gives null. */
    fun parse(input: InputStream): JsonObject? = input.use { Json.parseToJsonElement(it.reader().readText()) as? JsonObject }

    /** The display's width and height in pixels. */
    fun getDisplaySize(activity: Activity): Point =
        activity.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /** Hides the keyboard of the focused view, which then loses focus. */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        activity.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }
}
