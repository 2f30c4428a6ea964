package app.farm

import scripts.Script

/** Anything in the village that runs as a script and can send village events. */
abstract class Actor : Script() {
    enum class InertiaMode { INERTIA, NO_INERTIA }
}
