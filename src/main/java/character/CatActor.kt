package character

typealias CatActor = actor.CatActor
