package searchcontext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import platform.SearchPlatform

/** What a search screen runs in: its activity, and the platform that answers its searches. */
class SearchContext(@JvmField val activity: FragmentActivity, @JvmField val platform: SearchPlatform) {
    /**
     * Closes the screen whose fragment [isScreen] picks, wherever the activity holds it: its
     * fragment manager's back stack is popped (hosts add the screen with addToBackStack), or,
     * with no back stack, the fragment is removed.
     */
    fun close(isScreen: (Fragment) -> Boolean) {
        val fragment = find(activity.supportFragmentManager, isScreen) ?: return
        val manager = fragment.parentFragmentManager
        if (manager.backStackEntryCount > 0) manager.popBackStack() else manager.beginTransaction().remove(fragment).commit()
    }

    private fun find(manager: FragmentManager, isScreen: (Fragment) -> Boolean): Fragment? =
        manager.fragments.firstOrNull(isScreen) ?: manager.fragments.firstNotNullOfOrNull { find(it.childFragmentManager, isScreen) }
}
