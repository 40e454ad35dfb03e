-- Quran text of every verse: Arabic (Uthmani) and Chinese (Muhammad Makin); the rows are made at build time by
-- data/make_databases.py from the npm package quran-json 3.1.2 (CC-BY-SA 4.0).
-- section_id numbers every verse of the Quran in order, so chapter 1 section_id 1 is the Bismillah.
CREATE TABLE sections (chapter_id INTEGER, section_id INTEGER PRIMARY KEY, section_number INTEGER, text TEXT, text_cn TEXT);
