/*
 * Captures the window's stage into a bitmap on the render thread, then saves it as a JPEG file on
 * the main thread and can publish a URI for it. doStart posts the capture to the render thread,
 * and the bitmap then goes to the main thread for saving. Cancellation is checked before and after
 * capture and again before saving. A failed write or URI lookup ends the task through errorFinish.
 */
package app.controller

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import platform.AppContext
import platform.ErrorReporter
import platform.Threads

import java.io.File
import java.io.FileOutputStream

import ke.AppWindow
import ui.BaseTask

import locale.LocaleSettings as Translations

import rs.core.RsError
import rs.core.p
import rs.core.severe

import gl.FrameCapture

/**
 * A path with the cache:// prefix is saved to the cache folder.
 */
class ExportBitmapTask(
    private val window: AppWindow,
    private val path: String,
    private var orientation: Int,
    private var beforeCapture: (() -> Unit)?
) : BaseTask() {

    override fun doStart() {
        window.renderThread().post {
            captureAndSchedule()
        }
    }

    /**
     * Runs on the render thread, and the result is always posted to the main thread, even when it
     * is null.
     */
    private fun captureAndSchedule() {
        if (isCancelled) return
        val bitmap = captureBitmap()
        Threads.main().post {
            saveIfActive(bitmap)
        }
    }

    private fun saveIfActive(bitmap: Bitmap?) {
        if (isCancelled) return
        // captureBitmap returns null only after cancellation, which the check above is meant to
        // catch.
        saveAndShare(checkNotNull(bitmap))
    }

    private fun saveAndShare(bitmap: Bitmap) {
        val context = AppContext.context()
        val file = if (path.startsWith("cache://")) {
            val fileName = path.removePrefix("cache://")
            val root = context.externalCacheDir ?: context.cacheDir
            checkNotNull(root)
            File(root.toString() + "/" + fileName)
        } else {
            File(path)
        }
        if (file.exists()) file.delete()

        val saved = try {
            p("exporting bitmap to ${file.absolutePath}")
            compressToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, file.absolutePath)
            true
        } catch (e: Exception) {
            severe("file save error...\n" + e)
            false
        }
        // The bitmap is recycled whether or not the write succeeded, since nothing uses it
        // afterwards.
        bitmap.recycle()
        if (!saved) {
            errorFinish(RsError("error", Translations.translate("Error")))
            return
        }
        var uri = ""
        if (wantsUri()) {
            // Below API 24 a file URI is used; newer versions need a content URI from
            // FileProvider, which throws IllegalArgumentException for files outside its configured
            // roots.
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file).toString()
            } else {
                try {
                    uri = FileProvider.getUriForFile(
                        context,
                        "yo.app.fileprovider",
                        file).toString()
                } catch (e: IllegalArgumentException) {
                    val s = String.format("file=%s,exists=%b,isFile=%b", file.absolutePath, file.exists(), file.isFile)
                    ErrorReporter.report("Unable to share screenshot", s)
                    errorFinish(RsError("error", Translations.translate("Error")))
                    return
                }
            }
            publishUri(uri)
        }
        done()
    }

    private fun compressToFile(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, path: String) {
        // use closes the stream even when compress throws; the caller catches the exception.
        FileOutputStream(path).use { out ->
            bitmap.compress(format, quality, out)
            out.flush()
        }
    }

    private fun captureBitmap(): Bitmap? {
        // The hook runs on the render thread, before the scene is read.
        beforeCapture?.invoke()
        val scene = window.sceneView()

        if (isCancelled) return null
        val width: Int
        val height: Int
        val stage = scene.stage()
        width = stage.pixelWidth()
        height = stage.pixelHeight()

        // orientation 2 captures a square with the stage width as its side
        val bitmap = FrameCapture.capture(0, 0, width, if (orientation == 2) width else height)
        if (isCancelled) return null

        // JPEG stores no alpha channel.
        bitmap.setHasAlpha(false)
        return bitmap
    }
}
