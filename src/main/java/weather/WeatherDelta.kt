package weather

/** Which parts of a location's weather changed; [all] means everything. */
class WeatherDelta {
    var all = false
}
