{"time": 0, "temperature": 17, "sky": "clear", "precipitation": "none", "wind": 1}
