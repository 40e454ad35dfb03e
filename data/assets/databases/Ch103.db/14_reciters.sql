-- Reciters whose page audio the audio server offers, numbered from 1 (folder reciter_NNN).
CREATE TABLE reciters (reciter_number INTEGER PRIMARY KEY, name TEXT);
INSERT INTO reciters VALUES
(1,'Mishary Rashid Alafasy'),
(2,'Abdul Basit Abdus Samad'),
(3,'Mahmoud Khalil Al-Husary'),
(4,'Saad Al-Ghamdi');
