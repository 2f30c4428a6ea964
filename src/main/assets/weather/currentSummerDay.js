{"time": 0, "temperature": 24, "sky": "clear", "precipitation": "none", "wind": 2}
