package server

/** Where the app's servers are; here the local stand-ins (see stubs/). */
object ServerConfig {
    fun getHost(): String = "localhost"
}
