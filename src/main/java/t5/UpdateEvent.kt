package t5

/** One frame of a scene; the scene's ticker holds the frame's milliseconds. */
class UpdateEvent
