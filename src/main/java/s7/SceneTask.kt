/*
 * Declares the start and stop pair; Scene ignores repeated calls.
 */
package s7

interface SceneTask {
    fun start()

    fun stop()
}
