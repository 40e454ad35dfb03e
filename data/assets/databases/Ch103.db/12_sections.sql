-- Uthmani text, words, Latin phonetic (Tanzil transliteration) and word-audio file names of every verse:
-- the rows are made at build time by data/make_databases.py from the npm package quran-json 3.1.2 (CC-BY-SA 4.0).
CREATE TABLE sections (id INTEGER PRIMARY KEY, section_id INTEGER, chapter_number INTEGER, section_number INTEGER, text TEXT, words TEXT, latin_phonetic TEXT, sounds TEXT);
