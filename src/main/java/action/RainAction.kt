package action

/** The short look at the rain. */
class RainAction : PlayAnimationAction("rain/look")
