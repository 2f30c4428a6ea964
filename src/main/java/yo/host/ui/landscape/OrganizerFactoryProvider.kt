/*
 * Supplies the factory the organizer fragment builds its model with, listing every landscape of
 * YoModel.landscapeManager by id, title and category.
 */
package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import yo.lib.mp.model.YoModel

object OrganizerFactoryProvider {
    /** Builds the organizer's model over the app's landscape list. */
    fun getFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // The cast assumes callers ask for LandscapeOrganizerViewModel.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LandscapeOrganizerViewModel(YoModel.landscapeManager.list.map { LandscapeItem(it.id, it.manifest.title, it.manifest.category) }) as T
    }
}
