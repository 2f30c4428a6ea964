package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** A screen of the app: builds its view in [doCreateView] and may take the back press. */
abstract class BaseFragment : Fragment() {
    var logTag: String = "BaseFragment"

    abstract fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        doCreateView(inflater, container, savedInstanceState)

    /** Whether the host shows its toolbar over this screen. */
    open fun isToolbarVisible(): Boolean = true

    /** Called by the host on back; true when this screen consumed it. */
    open fun onBackPressed(): Boolean = false
}
