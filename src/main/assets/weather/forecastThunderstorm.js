{"start": 0, "stepHours": 6, "items": [
  {"temperature": 17, "sky": "overcast", "precipitation": "rain"},
  {"temperature": 21, "sky": "overcast", "precipitation": "rain"},
  {"temperature": 23, "sky": "partlyCloudy", "precipitation": "none"},
  {"temperature": 16, "sky": "clear", "precipitation": "none"}
]}
