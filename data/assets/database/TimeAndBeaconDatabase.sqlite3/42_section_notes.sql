-- Verse notes; the notes checker adds a chapter's notes from the sync server (INSERT OR REPLACE by _id).
-- Installed with the notes of chapter 1; content is a JSON array of {"t": heading, "c": text}.
CREATE TABLE section_notes (_id TEXT PRIMARY KEY, createdAt TEXT, updatedAt TEXT, section_number INTEGER, section_id INTEGER, chapter_id INTEGER, author TEXT, lan TEXT, summary TEXT, honorific TEXT, title TEXT, content TEXT);
INSERT INTO section_notes VALUES
('a0c1f0d2e3b4a5968778695a','','',0,0,1,'马坚','cn','开端章共七节，是每番礼拜中都要诵读的一章。','又称“经典之母”“七节常诵的”','开端','[]'),
('f34ead07f2e7a92951df43e1','','',1,1,1,'马坚','cn','每一章（第九章除外）都以此句开始',NULL,'奉至仁至慈的真主之名','[{"t":"“泰斯米”","c":"穆斯林做任何正当的事情之前都念诵这句话，以求真主的祝福。"}]'),
('c40e694aedd992d15401c658','','',2,2,1,'马坚','cn','赞颂真主是众世界的主','赞主清净','一切赞颂，全归真主','[{"t":"众世界","c":"指人类、精灵和一切被造之物，真主是它们的养育者。"}]'),
('ecf4e2934233f026a5def54a','','',4,4,1,'马坚','cn','末日审判',NULL,'报应日的主','[{"t":"报应日","c":"即复活之后清算善恶的日子，那一天一切权柄只归真主。"}]'),
('b7b0ef9cec3766aae6f156e5','','',5,5,1,'马坚','cn','认主独一的核心',NULL,'我们只崇拜你，只求你佑助','[{"t":"崇拜与求助","c":"崇拜只归于真主，求助也只求于真主。"}]'),
('10309045b6c51991d1515450','','',6,6,1,'马坚','cn','祈求引导',NULL,'求你引导我们上正路','[{"t":"正路","c":"即伊斯兰之路，先知和义人所走的道路。"}]');
