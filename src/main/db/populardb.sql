-- The rule library the app ships as the asset "populardb"; the build turns this file into it.
-- BASE_LIB: cleantype 2 marks a cache rule of an installed package, 1 a residual folder of a
-- package that is not installed. suggesttype 0x100 (256) is CLEAN and 0x200 (512) CAREFUL for
-- cache rules, bits 1 and 2 for residual folders. BASE_LIB_EXTENDS: with daybefore, only files
-- modified within that many days are junk, older ones are kept, and 0 means no age limit; regex
-- bit n-1 makes path segment n a regular expression.
CREATE TABLE BASE_LIB (id INTEGER PRIMARY KEY, pkg TEXT, cleantype INTEGER, path1 TEXT, path2 TEXT,
    path3 TEXT, path4 TEXT, path5 TEXT, path6 TEXT, path7 TEXT, path8 TEXT, suggesttype INTEGER,
    source_type INTEGER);
CREATE TABLE BASE_LIB_EXTENDS (id INTEGER PRIMARY KEY, daybefore INTEGER, regex INTEGER);
CREATE TABLE AD_LIB (id INTEGER PRIMARY KEY, path TEXT);
CREATE TABLE WHITE_LIB (pkg TEXT);
CREATE TABLE VERSION (major TEXT, minor TEXT, build TEXT, "update" INTEGER);

INSERT INTO VERSION VALUES ('1', '0', '1', 20261201);

INSERT INTO BASE_LIB (id, pkg, cleantype, path1, path2, path3, path4, suggesttype, source_type) VALUES
    (1, 'com.facebook.katana', 2, 'Android', 'data', 'com.facebook.katana', 'cache', 256, 0),
    (2, 'com.android.chrome', 2, 'Android', 'data', 'com.android.chrome', 'cache', 256, 0),
    (3, 'com.whatsapp', 2, 'WhatsApp', '.Shared', NULL, NULL, 256, 0),
    (4, 'com.whatsapp', 2, 'WhatsApp', 'Media', 'WhatsApp Images', 'Sent', 512, 0),
    (5, 'com.tencent.mm', 2, 'tencent', 'MicroMsg', '[0-9a-f]{32}', 'image2', 256, 0),
    (6, 'com.instagram.android', 2, 'Android', 'data', 'com.instagram.android', 'cache', 256, 0),
    (7, 'com.UCMobile', 1, 'UCDownloads', 'cache', NULL, NULL, 1, 0),
    (8, 'com.kugou.android', 1, 'kugou', NULL, NULL, NULL, 1, 0),
    (9, 'com.sina.weibo', 1, 'sina', 'weibo', NULL, NULL, 2, 0);

INSERT INTO BASE_LIB_EXTENDS VALUES (5, 0, 4), (6, 7, 0);

INSERT INTO AD_LIB VALUES (1, '.ad_cache'), (2, 'mobvista_data'), (3, 'adnet');

INSERT INTO WHITE_LIB VALUES ('com.android.providers.media');
