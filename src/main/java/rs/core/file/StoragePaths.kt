package rs.core.file

import platform.AppContext

object StoragePaths {
    /** The app's writable root: its external files folder, else its internal one. */
    fun getRoot(): String {
        val context = AppContext.context()
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }
}
