-- The reader's own bookmarks (one per page), verse notes and word-quiz results (one row per verse); empty at install.
CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, page_number INTEGER, brief TEXT, date TEXT);
CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_number INTEGER, section_number INTEGER, section_id INTEGER, page_number INTEGER, note TEXT, date TEXT);
CREATE TABLE studies (chapter_number INTEGER, section_number INTEGER, date TEXT, last_correct_rate REAL, best_correct_rate REAL, PRIMARY KEY (chapter_number, section_number));
