/*
 * Checks locale loading: on a device set to Russian the launch ends with Russian loaded and no
 * init task left, while a German default locale makes LocaleInitTask succeed with English. It also
 * checks that a LocaleLoadTask without a provider and a de load task from LocaleManager both end
 * with an error.
 */
package locale

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class LocaleInitTaskTest {
    /** A Russian device: the start loads Russian over English and translates with it. */
    @Test
    @Config(qualifiers = "ru")
    fun startLoadsDeviceLanguage() {
        Launch.main()
        assertNull(LocaleSettings.initTask)
        assertEquals("ru", LocaleSettings.getLanguage())
        assertEquals("Удалить", LocaleSettings.translate("Delete"))
        // An unknown key comes back unchanged.
        assertEquals("no such key", LocaleSettings.getString("no such key"))
    }

    @Test
    fun fallbackAndErrors() {
        // The default locale is JVM-wide, so it is restored in finally even when an assertion
        // fails.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMAN)
            val task = LocaleInitTask()
            task.start()
            assertTrue(task.isSuccess)
            assertEquals("en", LocaleSettings.getLanguage())
            assertEquals("Undo", LocaleSettings.translate("Undo"))
        } finally {
            Locale.setDefault(saved)
        }
        val noProvider = LocaleLoadTask("en", null).apply { start() }
        assertNotNull(noProvider.error)
        val unknown = LocaleManager.createLoadTask("de").apply { start() }
        assertNotNull(unknown.error)
    }
}
