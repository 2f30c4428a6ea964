package yo.location.ui.mp.search

import androidx.fragment.app.FragmentActivity

/**
 * Opens a search screen in picker mode over the screen [fragment], in its container and back
 * stack, so back closes the picker first (a screen with no container gets the activity's content
 * instead). The place chosen there goes back to [fragment] (LocationSearchViewModel.onPicked).
 */
class LocationPicker(private val fragment: LocationSearchFragment, private val activity: FragmentActivity) {
    fun open() {
        val picker = LocationSearchFragment.newPickerInstance()
        picker.getViewModel().onResult = { result ->
            LocationSearchFragment.readLocationChange(result).locationId?.let { fragment.getViewModel().onPicked(it) }
        }
        val inContainer = fragment.id != 0
        val manager = if (inContainer) fragment.parentFragmentManager else activity.supportFragmentManager
        manager.beginTransaction()
            .add(if (inContainer) fragment.id else android.R.id.content, picker)
            .addToBackStack(null)
            .commit()
    }
}
