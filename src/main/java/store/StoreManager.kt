package store

/** The app's link to the store it is distributed through (see [Store]). */
object StoreManager
