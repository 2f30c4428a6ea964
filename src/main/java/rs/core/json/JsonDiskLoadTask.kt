package rs.core.json

import m5.JsonTask

/** Loads a JSON file from disk or, for "assets://" paths, from the app's assets. */
class JsonDiskLoadTask(path: String) : JsonTask(path)
