DROP TABLE IF EXISTS Product, System;
CREATE TABLE Product (id INT PRIMARY KEY, curentVersion VARCHAR(50), setupTime DATETIME, updateTime DATETIME, serialNo VARCHAR(50));
CREATE TABLE System (id INT PRIMARY KEY, systemUrl VARCHAR(200), startDate DATETIME);
INSERT INTO Product (id, curentVersion) VALUES (1, '1.0');
INSERT INTO System (id, systemUrl) VALUES (1, 'http://127.0.0.1:8080/oa'), (2, 'http://127.0.0.1:8080/tc'), (3, 'http://127.0.0.1:8080/cpm'),
	(4, 'http://127.0.0.1:8080/hr'), (7, 'http://127.0.0.1:8080/help'), (1000, 'http://127.0.0.1:8080/cc');
