-- Translations offered in the translator list, in list order. The second-to-last row is Quran version 1
-- (search table virtual_sections_zhhans_1), every other row version 2.
-- Pickthall (1930) and Yusuf Ali (1934): public domain. Ma Zhonggang (Makin, from the quran-json package) and
-- Ma Jian (1981): rights not checked.
CREATE TABLE translation_languages (table_postfix TEXT, country_code TEXT, translation_name TEXT, author TEXT);
INSERT INTO translation_languages VALUES
('en_1','GB','English','Marmaduke Pickthall'),
('en_2','GB','English','Abdullah Yusuf Ali'),
('zhhans_1','CN','中文简体','马仲刚'),
('zhhans_2','CN','中文简体','马坚');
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
INSERT INTO sections_en_1 VALUES
(1,1,'In the name of Allah, the Beneficent, the Merciful.'),
(2,2,'Praise be to Allah, Lord of the Worlds,'),
(3,3,'The Beneficent, the Merciful.'),
(4,4,'Owner of the Day of Judgment,'),
(5,5,'Thee (alone) we worship; Thee (alone) we ask for help.'),
(6,6,'Show us the straight path,'),
(7,7,'The path of those whom Thou hast favoured; Not (the path) of those who earn Thine anger nor of those who go astray.'),
(8,8,'Alif. Lam. Mim.'),
(9,9,'This is the Scripture whereof there is no doubt, a guidance unto those who ward off (evil).'),
(10,10,'Who believe in the Unseen, and establish worship, and spend of that We have bestowed upon them;'),
(11,11,'And who believe in that which is revealed unto thee (Muhammad) and that which was revealed before thee, and are certain of the Hereafter.'),
(12,12,'These depend on guidance from their Lord. These are the successful.');
CREATE TABLE sections_en_2 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
INSERT INTO sections_en_2 VALUES
(1,1,'In the name of Allah, Most Gracious, Most Merciful.'),
(2,2,'Praise be to Allah, the Cherisher and Sustainer of the worlds;'),
(3,3,'Most Gracious, Most Merciful;'),
(4,4,'Master of the Day of Judgment.'),
(5,5,'Thee do we worship, and Thine aid we seek.'),
(6,6,'Show us the straight way,'),
(7,7,'The way of those on whom Thou hast bestowed Thy Grace, those whose (portion) is not wrath, and who go not astray.'),
(8,8,'A. L. M.'),
(9,9,'This is the Book; in it is guidance sure, without doubt, to those who fear Allah;'),
(10,10,'Who believe in the Unseen, are steadfast in prayer, and spend out of what We have provided for them;'),
(11,11,'And who believe in the Revelation sent to thee, and sent before thy time, and (in their hearts) have the assurance of the Hereafter.'),
(12,12,'They are on (true) guidance, from their Lord, and it is these who will prosper.');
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
INSERT INTO sections_zhhans_1 VALUES
(1,1,'奉至仁至慈的安拉之名'),
(2,2,'一切赞颂，全归安拉，养育众世界的主，'),
(3,3,'至仁至慈的主，'),
(4,4,'报应日的主。'),
(5,5,'我们只崇拜你，我们只求你祐助。'),
(6,6,'求你引领我们上正路，'),
(7,7,'你所祐助者的路，不是受谴怒者的路，也不是迷误者的路。'),
(8,8,'艾列弗，俩目，米目。'),
(9,9,'这部经，其中毫无可疑，是敬畏者的向导。'),
(10,10,'他们确信幽玄，谨守拜功，并分舍我所给与他们的。'),
(11,11,'他们确信降示你的经典，和在你以前降示的经典，并且笃信后世。'),
(12,12,'这等人，是遵守他们的主的正道的；这等人，确是成功的。');
CREATE TABLE sections_zhhans_2 (id INTEGER PRIMARY KEY, section_id INTEGER, text TEXT);
INSERT INTO sections_zhhans_2 VALUES
(1,1,'奉至仁至慈的真主之名'),
(2,2,'一切赞颂，全归真主，全世界的主，'),
(3,3,'至仁至慈的主，'),
(4,4,'报应日的主。'),
(5,5,'我们只崇拜你，只求你佑助，'),
(6,6,'求你引导我们上正路，'),
(7,7,'你所佑助者的路，不是受谴怒者的路，也不是迷误者的路。'),
(8,8,'艾列弗，俩目，米目。'),
(9,9,'这部经，其中毫无可疑，是敬畏者的向导。'),
(10,10,'他们是信幽玄的，是谨守拜功的，是分舍我所赐予他们的。'),
(11,11,'他们是信你所受的启示，和在你以前降示的经典的，他们是笃信后世的。'),
(12,12,'这等人，是遵守他们的主的正道的；这等人，确是成功的。');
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
