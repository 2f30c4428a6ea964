{"start": 0, "stepHours": 6, "items": [
  {"temperature": 18, "sky": "clear", "precipitation": "none"},
  {"temperature": 26, "sky": "clear", "precipitation": "none"},
  {"temperature": 28, "sky": "partlyCloudy", "precipitation": "none"},
  {"temperature": 20, "sky": "clear", "precipitation": "none"}
]}
