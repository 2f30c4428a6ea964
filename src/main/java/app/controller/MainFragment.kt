/*
 * Hosts the landscape window and wires the bar's buttons to the landscape organizer, the location
 * search, sharing and two debug tools. The controllers are made in onCreate and outlive the view;
 * the window is made in onViewCreated and disposed in onDestroyView, so anything using it must run
 * between the two. An update check runs only on a first creation. Overlays call onBeforeWindowOpen
 * and onAfterWindowClosed to switch the landscape's touches off and back on.
 */
package app.controller

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.shots.ShotController
import debug.DebugFlags
import ie.WeatherSceneController
import ke.AppWindow
import rs.core.log
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult
import yo.location.ui.mp.search.LocationSearchFragment

/**
 * The main screen: the selected location's landscape, a bar with the user's actions, and the
 * containers of the landscape organizer and the location search, which open over it.
 */
class MainFragment : Fragment() {
    lateinit var organizerController: LandscapeOrganizerController
    lateinit var appUpdateController: AppUpdateController
    /**
     * Set in onViewCreated; reading it before then throws.
     */
    lateinit var window: AppWindow
        private set
    /**
     * Made on the first tap and dropped with the view, so a new view builds fresh ones around its
     * new window.
     */
    private var shots: ShotController? = null
    private var promo: WeatherSceneController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organizerController = LandscapeOrganizerController(this)
        appUpdateController = AppUpdateController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        window = AppWindow(requireActivity())
        // The window's view goes into the container before start runs.
        view.findViewById<ViewGroup>(R.id.landscape_container).addView(window.getView())
        window.start()
        view.findViewById<View>(R.id.button_landscapes).setOnClickListener { organizerController.openOrganizer(null) { applyOrganizerResult(it) } }
        view.findViewById<View>(R.id.button_locations).setOnClickListener { openSearch() }
        view.findViewById<View>(R.id.button_share).setOnClickListener { share() }
        val shotsButton = view.findViewById<View>(R.id.button_shots)
        val promoButton = view.findViewById<View>(R.id.button_promo)
        // Outside debug, these buttons keep the visibility the layout gives them.
        if (DebugFlags.isDebug) {
            shotsButton.visibility = View.VISIBLE
            promoButton.visibility = View.VISIBLE
        }
        shotsButton.setOnClickListener { (shots ?: ShotController(window).also { shots = it }).showMenu() }
        // Each tap starts the promo's next scene.
        promoButton.setOnClickListener { (promo ?: WeatherSceneController(window).also { promo = it }).tick() }
        // The bundle is null only on a first creation, so a recreated screen does not check again.
        if (savedInstanceState == null) checkForUpdate()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Tells the organizer controller only when there was saved state to restore.
        if (savedInstanceState != null) organizerController.onRestored()
    }

    override fun onResume() {
        super.onResume()
        // Restoring comes before applying, so a restored pending result can be applied in the same
        // resume.
        organizerController.restoreIfPending()
        organizerController.applyPending()
        // Registered on each resume.
        appUpdateController.registerFinishCallback()
    }

    override fun onDestroyView() {
        organizerController.onDestroyView()
        // The tools hold the window, so they are dropped before it is disposed.
        shots = null
        promo = null
        window.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        appUpdateController.dispose()
        super.onDestroy()
    }

    /**
     * Null when the container holds no fragment, which counts as not visible.
     */
    fun isOrganizerVisible(): Boolean = childFragmentManager.findFragmentById(R.id.landscape_organizer_container)?.isVisible == true

    /** The resumed, interactive screen. */
    fun isActive(): Boolean = isResumed && !isRemoving

    /** An overlay opens over the landscape: the landscape stops taking touches. */
    fun onBeforeWindowOpen() {
        window.getView().isEnabled = false
    }

    fun onAfterWindowClosed() {
        window.getView().isEnabled = true
    }

    fun onAfterActivityClosed() = onAfterWindowClosed()

    private fun applyOrganizerResult(result: LandscapeOrganizerResult) {
        val id = result.landscapeId
        // The chosen landscape is stored for the selected location first, so the landscape opened
        // next is the one stored.
        YoModel.landscapeManager.setLandscapeIdForLocationId(YoModel.locationManager.getSelectedLocation().getId(), id)
        window.openLandscape(id, result.isLandscapeModified)
    }

    /** Asks the store for a background (flexible) update; a remote flag forces an update instead. */
    private fun checkForUpdate() {
        // When the remote flag is set, the dialog is shown and no flexible session starts.
        if (YoModel.remoteConfig.getBoolean("force_update")) AppUpdateController.showUpdateDialog(this)
        else appUpdateController.startUpdateSession(0) { log("update session ended: $it") }
    }

    private fun openSearch() {
        // The search fragment is put on the back stack, so Back closes it.
        childFragmentManager.beginTransaction()
            .replace(R.id.search_container, LocationSearchFragment.newInstance(false, false))
            .addToBackStack(null)
            .commit()
    }

    /** Saves the current frame to the cache and hands it on to a share chooser. */
    private fun share() {
        // Orientation 1: the whole frame (2 would crop a square).
        val task = ExportBitmapTask(window, "cache://share.jpg", 1, null)
        // The callback below reads task.uri, which this flag asks the task to provide.
        task.uriRequested = true
        task.setOnFinishCallbackFun {
            val uri = task.uri
            // On failure or a null uri nothing is shown.
            if (task.isSuccess && uri != null) {
                val send = Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(send, null))
            }
        }
        // Started only after the callback is set, so the finish cannot be missed.
        task.start()
    }
}
