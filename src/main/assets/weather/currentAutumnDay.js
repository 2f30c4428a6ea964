{"time": 0, "temperature": 9, "sky": "overcast", "precipitation": "rain", "wind": 5}
