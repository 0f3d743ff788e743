-- Source of src/main/res/raw/bank, the bank database that DataBaseHelper_OnlineBank.createBankDb
-- copies to bank.db. Rebuild with:
--   rm -f src/main/res/raw/bank && sqlite3 src/main/res/raw/bank < build-support/bank.sql
-- (or python3: sqlite3.connect(path).executescript(open('build-support/bank.sql').read())).
-- Tables and columns are the ones UserDao and OlineRentsDao query. Bank codes are the banks'
-- 3-digit CNAPS codes; branch codes follow the 12-digit CNAPS pattern (bank code, 4-digit city
-- code, serial) as sample entries.

-- Card BIN -> system bank (UserDao.getBankNameByBin, getBankName; OlineRentsDao.getBankCode)
CREATE TABLE Pay_SysBank (Sys_BankId INTEGER PRIMARY KEY, BankName TEXT NOT NULL);
CREATE TABLE BankCode (Id INTEGER PRIMARY KEY, Sys_BankId INTEGER NOT NULL, BankCode TEXT NOT NULL);
CREATE TABLE BankInfo (Id INTEGER PRIMARY KEY, Bin TEXT NOT NULL, Sys_BankId INTEGER NOT NULL);

INSERT INTO Pay_SysBank VALUES
 (1,'中国工商银行'),(2,'中国农业银行'),(3,'中国银行'),(4,'中国建设银行'),(5,'交通银行'),
 (6,'中信银行'),(7,'中国民生银行'),(8,'招商银行'),(9,'兴业银行'),(10,'上海浦东发展银行'),
 (11,'中国邮政储蓄银行');
INSERT INTO BankCode (Sys_BankId, BankCode) VALUES
 (1,'102'),(2,'103'),(3,'104'),(4,'105'),(5,'301'),(6,'302'),(7,'305'),(8,'308'),(9,'309'),
 (10,'310'),(11,'403');
INSERT INTO BankInfo (Bin, Sys_BankId) VALUES
 ('622202',1),('622208',1),('622848',2),('622845',2),('621661',3),('621700',4),('436742',4),
 ('622262',5),('622690',6),('622622',7),('622588',8),('622580',8),('622909',9),('622521',10),
 ('621799',11),('622188',11);

-- Provinces (ParentCode -1), their cities and some districts
CREATE TABLE Area (Id INTEGER PRIMARY KEY, AreaCode TEXT NOT NULL, ParentCode TEXT NOT NULL,
                   AreaName TEXT NOT NULL, SortNo INTEGER NOT NULL DEFAULT 0);
INSERT INTO Area VALUES
 (1,'110000','-1','北京市',1),(2,'310000','-1','上海市',2),(3,'320000','-1','江苏省',3),
 (4,'330000','-1','浙江省',4),(5,'440000','-1','广东省',5),
 (11,'110100','110000','北京市',1),
 (21,'310100','310000','上海市',1),
 (31,'320100','320000','南京市',1),(32,'320500','320000','苏州市',2),
 (41,'330100','330000','杭州市',1),(42,'330200','330000','宁波市',2),
 (51,'440100','440000','广州市',1),(52,'440300','440000','深圳市',2),
 (111,'110105','110100','朝阳区',1),(112,'110108','110100','海淀区',2),
 (211,'310104','310100','徐汇区',1),(212,'310115','310100','浦东新区',2),
 (411,'330106','330100','西湖区',1),(511,'440106','440100','天河区',1),
 (521,'440305','440300','南山区',1);

-- Branches of a city (AreaId = the city's Area.Id)
CREATE TABLE AreaBankCode (Id INTEGER PRIMARY KEY, AreaId INTEGER NOT NULL, AreaBankCode TEXT NOT NULL,
                           BranchName TEXT NOT NULL, Province TEXT NOT NULL, City TEXT NOT NULL);
INSERT INTO AreaBankCode (AreaId, AreaBankCode, BranchName, Province, City) VALUES
 (11,'102100000048','中国工商银行股份有限公司北京海淀支行','北京市','北京市'),
 (11,'102100000072','中国工商银行股份有限公司北京朝阳支行','北京市','北京市'),
 (11,'105100000025','中国建设银行股份有限公司北京海淀支行','北京市','北京市'),
 (11,'308100005019','招商银行股份有限公司北京分行','北京市','北京市'),
 (21,'102290000013','中国工商银行股份有限公司上海市徐汇支行','上海市','上海市'),
 (21,'103290000011','中国农业银行股份有限公司上海浦东分行','上海市','上海市'),
 (21,'301290000007','交通银行股份有限公司上海市分行','上海市','上海市'),
 (31,'104301000012','中国银行股份有限公司南京新街口支行','江苏省','南京市'),
 (32,'105305000019','中国建设银行股份有限公司苏州分行','江苏省','苏州市'),
 (41,'102331000019','中国工商银行股份有限公司杭州西湖支行','浙江省','杭州市'),
 (41,'309331000013','兴业银行股份有限公司杭州分行','浙江省','杭州市'),
 (42,'403332000017','中国邮政储蓄银行股份有限公司宁波市分行','浙江省','宁波市'),
 (51,'102581000011','中国工商银行股份有限公司广州天河支行','广东省','广州市'),
 (51,'305581000014','中国民生银行股份有限公司广州分行','广东省','广州市'),
 (52,'308584000013','招商银行股份有限公司深圳分行','广东省','深圳市'),
 (52,'310584000016','上海浦东发展银行股份有限公司深圳分行','广东省','深圳市'),
 (52,'302584000012','中信银行股份有限公司深圳分行','广东省','深圳市');

-- xUtils opens bank.db with DbVersion 6 (DataBaseHelper_OnlineBank); the same version here keeps
-- it from treating the copied file as an older schema.
PRAGMA user_version = 6;
