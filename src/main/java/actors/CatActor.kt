package actors

typealias CatActor = actor.CatActor
