package yc

typealias CatActor = actor.CatActor
