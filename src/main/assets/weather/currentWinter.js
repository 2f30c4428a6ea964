{"time": 0, "temperature": -6, "sky": "overcast", "precipitation": "snow", "wind": 3, "alerts": {"provider": "meteoalarm", "items": [{"id": "snow-1", "severity": "moderate", "event": "snow"}]}}
