package yo.lib.mp.model.options

import yo.lib.mp.model.YoModel

/** Options of the app's screens, kept in YoModel.options. */
object UiOptions {
    /** Whether the landscape actions panel is shown. */
    var areLandscapeActionsVisible: Boolean
        get() = YoModel.options.getBoolean("landscapeActionsVisible", false)
        set(value) = YoModel.options.setBoolean("landscapeActionsVisible", value)

    object Hud {
        /** Options of the location search screen. */
        object locationSearchController {
            fun isKeyboardVisible(): Boolean = YoModel.options.getBoolean("locationSearchKeyboardVisible", false)

            fun setKeyboardVisible(visible: Boolean) = YoModel.options.setBoolean("locationSearchKeyboardVisible", visible)
        }
    }
}
