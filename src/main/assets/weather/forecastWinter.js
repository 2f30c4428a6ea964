{"start": 0, "stepHours": 6, "items": [
  {"temperature": -9, "sky": "overcast", "precipitation": "snow"},
  {"temperature": -4, "sky": "overcast", "precipitation": "snow"},
  {"temperature": -2, "sky": "partlyCloudy", "precipitation": "none"},
  {"temperature": -7, "sky": "clear", "precipitation": "none"}
]}
