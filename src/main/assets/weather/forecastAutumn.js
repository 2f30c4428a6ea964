{"start": 0, "stepHours": 6, "items": [
  {"temperature": 6, "sky": "overcast", "precipitation": "rain"},
  {"temperature": 10, "sky": "overcast", "precipitation": "rain"},
  {"temperature": 11, "sky": "partlyCloudy", "precipitation": "none"},
  {"temperature": 7, "sky": "overcast", "precipitation": "none"}
]}
