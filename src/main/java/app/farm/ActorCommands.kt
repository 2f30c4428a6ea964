package app.farm

/** The enter and clear-up steps of the grandpa scenes, under the names they queue them by. */
object ActorCommands {
    class WaitTask(door: Int) : ActorHelper.EnterCmd(door)
    class SitTask(door: Int) : ActorHelper.EnterCmd(door)
    class ClearTask : DirectionalSpineActor.ReleaseAction()
}
