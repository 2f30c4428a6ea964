package app.controller

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import gl.FrameCapture
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import platform.AppContext
import yo.app.Launch
import yo.app.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportBitmapTaskTest {
    /** The provider keeps its folders in a static cache, while each test has its own data folder. */
    @Before
    fun clearProviderCache() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** Share: the frame is saved as JPEG in the external cache and sent as a content:// uri. */
    @Test
    fun shareFromTheStart() {
        val main = Launch.main()
        main.requireView().findViewById<android.view.View>(R.id.button_share).performClick()
        Launch.idle(50)
        val chooser = shadowOf(main.requireActivity()).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("content://yo.app.fileprovider/external_cache/share.jpg", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        val saved = BitmapFactory.decodeFile(File(AppContext.context().externalCacheDir, "share.jpg").path)
        val view = main.window.getView()
        assertEquals(view.width to view.height, saved.width to saved.height)
        // the file holds the drawn frame (JPEG keeps each channel within a few steps)
        val frame = FrameCapture.capture(0, 0, view.width, view.height)
        for (p in listOf(5 to 5, 50 to 40, view.width / 2 to view.height - 5)) {
            val a = saved.getPixel(p.first, p.second)
            val b = frame.getPixel(p.first, p.second)
            assertTrue((0..16 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 6 })
        }
    }

    @Test
    fun plainPathOutsidePathAndCancel() {
        val main = Launch.main()
        val context = AppContext.context()
        fun export(file: File, orientation: Int, uri: Boolean) =
            ExportBitmapTask(main.window, file.path, orientation, null).also { it.uriRequested = uri; it.start() }

        // a plain path, orientation 2: a square as wide as the stage; no uri asked
        val plain = File(context.filesDir, "plain.jpg")
        val task = export(plain, 2, false)
        Launch.idle(50)
        val w = main.window.getView().width
        assertTrue(task.isSuccess)
        assertNull(task.uri)
        assertEquals(w to w, BitmapFactory.decodeFile(plain.path).let { it.width to it.height })

        // a path that the provider doesn't cover: saved, but no uri; the task errs
        val outside = File(context.getDir("other", 0), "x.jpg")
        val failed = export(outside, 1, true)
        Launch.idle(50)
        assertTrue(outside.exists())
        assertNull(failed.uri)
        assertEquals("Error", failed.error?.message)
        assertTrue(ShadowLog.getLogsForTag("ErrorLog").any { "Unable to share screenshot" in it.msg })
        // a file that can't be written: the task errs and gives no uri
        val unwritable = export(File(context.cacheDir, "missing/x.jpg"), 1, true)
        Launch.idle(50)
        assertNull(unwritable.uri)
        assertEquals("Error", unwritable.error?.message)

        // a cancel before the capture, and one between the capture and the save
        val early = File(context.cacheDir, "early.jpg")
        export(early, 1, true).cancel()
        Launch.idle(50)
        val late = File(context.cacheDir, "late.jpg")
        val lateTask = export(late, 1, true)
        shadowOf(Looper.getMainLooper()).runOneTask()
        lateTask.cancel()
        Launch.idle(50)
        assertFalse(early.exists() || late.exists())
        assertNull(lateTask.uri)
    }
}
