package common

typealias DebugFlags = debug.DebugFlags
