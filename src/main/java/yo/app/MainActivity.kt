package yo.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.controller.MainFragment
import fragment.BaseFragment

/** Hosts the main screen and routes back presses and the update flow's result to it. */
class MainActivity : AppCompatActivity() {
    private val mainFragment: MainFragment
        get() = supportFragmentManager.findFragmentByTag(MAIN) as MainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = MainFragment()
            // The primary navigation fragment's back stack (the search) pops on back.
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, MAIN)
                .setPrimaryNavigationFragment(fragment).commitNow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The store's update flow is started with this activity.
        if (requestCode == 18) mainFragment.appUpdateController.onUpdateComplete(resultCode)
    }

    /** The organizer first (hiding it consumes the press), then the visible screen, else the default. */
    override fun onBackPressed() {
        val main = mainFragment
        val organizerShown = main.isOrganizerVisible()
        if (main.organizerController.onBackPressed() || organizerShown) return
        val screen = main.childFragmentManager.findFragmentById(R.id.search_container) as? BaseFragment
        if (screen != null && screen.isVisible && screen.onBackPressed()) return
        super.onBackPressed()
    }

    private companion object {
        const val MAIN = "main"
    }
}
