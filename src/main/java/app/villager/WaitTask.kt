package app.villager

/** The wait command, for the behaviours of this package that name it without an import. */
typealias WaitTask = action.WaitTask
