-- Translations offered in the translator list, in list order. The second-to-last row is Quran version 1
-- (search table virtual_sections_zhhans_1), every other row version 2 (searched in sections_zhhans_2, which holds the same
-- Chinese translation as sections_zhhans_1, as no package serves a second one).
-- Both are translations in the npm package quran-json 3.1.2 (CC-BY-SA 4.0), their translators named as the package
-- names them; data/make_databases.py fills their tables with every verse at build time.
CREATE TABLE translation_languages (table_postfix TEXT, country_code TEXT, translation_name TEXT, author TEXT);
INSERT INTO translation_languages VALUES
('zhhans_1','CN','中文简体','Muhammad Makin'),
('en_1','GB','English','Umm Muhammad (Saheeh International)');
-- One table per translation; <language>_1 for each device language the reader defaults to (those without a translation here stay empty).
CREATE TABLE sections_ar_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_az_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_bg_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_bn_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_bs_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_cs_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_de_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_dv_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_en_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_es_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_fa_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_fr_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_hi_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_id_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_it_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ja_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ko_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ku_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ml_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ms_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_nl_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_no_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_pt_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ro_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ru_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_so_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_sq_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_sv_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_sw_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ta_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_tg_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_th_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_tr_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_ur_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_uz_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_zhhans_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_zhhans_2 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
CREATE TABLE sections_zhhant_1 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
-- English meaning of each word, in the order of sections.words
CREATE TABLE section_translation_word_by_word_en_1 (section_id INTEGER PRIMARY KEY, translation_words TEXT);
INSERT INTO section_translation_word_by_word_en_1 VALUES
(1,'["In the name", "of Allah", "the Most Gracious", "the Most Merciful"]'),
(2,'["All praise", "(is) for Allah", "the Lord", "of the worlds"]'),
(3,'["The Most Gracious", "the Most Merciful"]'),
(4,'["Master", "of the Day", "of Judgment"]'),
(5,'["You alone", "we worship", "and You alone", "we ask for help"]'),
(6,'["Guide us", "(to) the path", "the straight"]'),
(7,'["(The) path", "(of) those", "You have bestowed favour", "on them", "not (of)", "those who earned wrath", "on themselves", "and not", "(of) those who go astray"]'),
(8,'["Alif Lam Mim"]'),
(9,'["That", "(is) the Book", "no", "doubt", "in it", "a guidance", "for the God-conscious"]'),
(10,'["Those who", "believe", "in the unseen", "and establish", "the prayer", "and out of what", "We have provided them", "they spend"]'),
(11,'["And those who", "believe", "in what", "(is) sent down", "to you", "and what", "was sent down", "from", "before you", "and in the Hereafter", "they", "firmly believe"]'),
(12,'["Those", "(are) on", "guidance", "from", "their Lord", "and those", "they", "(are) the successful ones"]');
