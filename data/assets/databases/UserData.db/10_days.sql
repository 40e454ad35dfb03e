-- One row per calendar day with the user's prayer records (PrayerTimeSaveUserPrayHelper,
-- PrayerTimeCheckPrayerHelper, StatisticsPrayerRecordLoader). <prayer>_start: local timestamp
-- yyyy-MM-dd'T'HH:mm:ssZZZZZ, NULL = not started; <prayer>_duration: seconds, 0 = not finished.
CREATE TABLE days (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    year INTEGER NOT NULL,
    month INTEGER NOT NULL,
    day INTEGER NOT NULL,
    timezone TEXT,
    latitude REAL,
    longitude REAL,
    altitude REAL,
    fajr_start TEXT,
    dhuhr_start TEXT,
    asr_start TEXT,
    maghrib_start TEXT,
    isha_start TEXT,
    fajr_duration INTEGER DEFAULT 0,
    dhuhr_duration INTEGER DEFAULT 0,
    asr_duration INTEGER DEFAULT 0,
    maghrib_duration INTEGER DEFAULT 0,
    isha_duration INTEGER DEFAULT 0
);
CREATE INDEX days_date ON days (year, month, day);
