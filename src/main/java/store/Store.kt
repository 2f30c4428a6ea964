package store

/** The stores the app is distributed through. */
enum class Store {
    PLAY_STORE
}
