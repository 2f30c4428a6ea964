package spine

typealias CatActor = actor.CatActor
