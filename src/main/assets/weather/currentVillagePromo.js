{"time": 0, "temperature": 21, "sky": "partlyCloudy", "precipitation": "none", "wind": 2}
