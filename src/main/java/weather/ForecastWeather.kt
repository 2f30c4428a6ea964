package weather

/** The forecast: {"start": ms, "stepHours", "items": [{"temperature", "sky", "precipitation"}]}. */
class ForecastWeather : WeatherRecord()
