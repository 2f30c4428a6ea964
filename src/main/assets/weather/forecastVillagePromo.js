{"start": 0, "stepHours": 6, "items": [
  {"temperature": 12, "sky": "clear", "precipitation": "none"},
  {"temperature": 20, "sky": "partlyCloudy", "precipitation": "none"},
  {"temperature": 23, "sky": "clear", "precipitation": "none"},
  {"temperature": 15, "sky": "clear", "precipitation": "none"}
]}
