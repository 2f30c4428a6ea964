package ie

import app.location.LocationController
import app.location.PendingDelta

/** The scenes' name for the controller's pending delta. */
val LocationController.pendingDelta: PendingDelta get() = getPendingDelta()
