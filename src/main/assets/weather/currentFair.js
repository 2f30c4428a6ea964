{"time": 0, "temperature": 14, "sky": "partlyCloudy", "precipitation": "none", "wind": 3}
