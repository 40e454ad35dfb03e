-- The user's tafsir bookmarks and notes. note_id is the paragraph's id in the section_notes table
-- named by note_table_postfix ("_zhhans_1", "" or "_en_1"); date is yyyy-MM-dd'T'HH:mm:ssZZZZZ.
CREATE TABLE note_bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, page_number INTEGER, brief TEXT, date TEXT, note_table_postfix TEXT, note_id INTEGER, chapter_number INTEGER, section_number INTEGER);
CREATE TABLE note_notes (id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_number INTEGER, section_number INTEGER, section_id INTEGER, page_number INTEGER, note TEXT, date TEXT, note_table_postfix TEXT, note_id INTEGER);
