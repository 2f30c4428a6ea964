package weather

/** The weather now: {"time": ms, "temperature": °C, "sky", "precipitation", "wind": m/s}. */
class CurrentWeather : WeatherRecord()
