package rs.core.file

import java.io.File

class Directory(private val path: String) {
    /** Creates the directory and its missing parents. */
    fun create() {
        File(path).mkdirs()
    }
}
