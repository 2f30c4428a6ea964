/*
 * Checks the in-app update controller end to end. It covers the dialog for a downloaded flexible
 * update, how update sessions react to result codes and to an offer that changes mid-download, an
 * immediate update resumed after the activity is recreated, and the forced-update dialog that
 * opens the store page. Each test sets the offered update through StoreAppUpdater.offerUpdate and
 * reads the outcome from dialogs, toasts and started activities through Robolectric shadows.
 */
package app.controller

import android.app.Activity
import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rs.core.RsError
import stubs.StoreAppUpdater
import yo.app.Launch
import yo.app.MainActivity

@RunWith(RobolectricTestRunner::class)
class AppUpdateControllerTest {
    /**
     * Null when no alert dialog has been shown.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    @Test
    fun flexibleUpdateFromTheStart() {
        // The offer is set before Launch.main so the controller finds it while starting.
        StoreAppUpdater.offerUpdate(5)
        Launch.main()
        val dialog = dialog()!!
        assertTrue(shadowOf(dialog).message.endsWith(" update has just been downloaded."))
        val restart = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("RESTART", restart.text)
        restart.performClick()
        // Idling lets the restart finish before the toast is read.
        Launch.idle(100)
        assertEquals("App update complete ok", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun statesAndResultCodes() {
        val main = Launch.main()
        val controller = main.appUpdateController
        assertNull("no update offered, nothing shown", dialog())
        val errors = ArrayList<RsError>()
        // A cancelled immediate update starts again and then completes: only the cancel is an error.
        StoreAppUpdater.offerUpdate(6)
        controller.startUpdateSession(1) { errors.add(it) }
        // RESULT_CANCELED is 0, which is why the toast reads resultCode=0.
        controller.onUpdateComplete(Activity.RESULT_CANCELED)
        assertEquals("App update error, resultCode=0", ShadowToast.getTextOfLatestToast())
        Launch.idle(100)
        assertEquals("App update complete ok", ShadowToast.getTextOfLatestToast())
        assertEquals(1, errors.size)
        // The offer changes during the download: state 5 reports the error through the callback.
        StoreAppUpdater.offerUpdate(8)
        controller.startUpdateSession(0) { errors.add(it) }
        // Changing the offer while the session runs is what makes it end at state 5.
        StoreAppUpdater.offerUpdate(9)
        Launch.idle(100)
        assertEquals(2, errors.size)
        assertNull(dialog())
        // A session with no callback ends at state 5 all the same.
        StoreAppUpdater.offerUpdate(10)
        controller.startUpdateSession(0, null)
        StoreAppUpdater.offerUpdate(11)
        Launch.idle(100)
        // The count stays at 2 because the session had no callback to report through.
        assertEquals(2, errors.size)
        // Other codes toast the error; a cancelled flexible update is not restarted.
        controller.startUpdateSession(0) { errors.add(it) }
        // Any other code only toasts; the session is not started again.
        controller.onUpdateComplete(1)
        assertEquals("App update error, resultCode=1", ShadowToast.getTextOfLatestToast())
        controller.startUpdateSession(0) { errors.add(it) }
        controller.onUpdateComplete(Activity.RESULT_CANCELED)
        // After idling, the latest toast is still the error, so the cancelled flexible session did
        // not restart.
        Launch.idle(100)
        assertEquals("App update error, resultCode=0", ShadowToast.getTextOfLatestToast())
    }

    /** An immediate update interrupted by the activity going away is resumed on the next resume. */
    @Test
    fun interruptedImmediateUpdateResumes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        StoreAppUpdater.offerUpdate(7)
        (activity.get().supportFragmentManager.findFragmentByTag("main") as MainFragment).appUpdateController.startUpdateSession(1) {}
        // Recreating drops the running session; the next resume picks the update up again.
        activity.recreate()
        Launch.idle(100)
        assertEquals("App update complete ok", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forcedUpdateDialogOpensTheStore() {
        val main = Launch.main()
        AppUpdateController.showUpdateDialog(main)
        val dialog = dialog()!!
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("market://details?id=yo.app", shadowOf(main.requireActivity()).nextStartedActivity.dataString)
        // The dialog cannot be cancelled and stays open after the store opens, so the app cannot
        // be used past it.
        assertTrue(dialog.isShowing)
    }
}
