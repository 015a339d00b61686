-- PostgreSQL schema of the tables the programs read and write (the Oracle stand-in in
-- stubs/oracle/jdbc/driver hands their JDBC calls to this database).
-- Load as role sn into database sn:  psql -h 127.0.0.1 -U sn -d sn -f db/schema.sql
-- Safe to load again: existing tables and rows stay.
SET client_min_messages TO warning;
CREATE SCHEMA IF NOT EXISTS snprot;

-- Unqualified names (MQINIDAT in SN_CreateIni, BLOBTEST) resolve in snprot, as they would in
-- the user's own schema on Oracle.
ALTER ROLE sn SET search_path TO snprot, public;

-- Protocol table: [PROTOKOLLIERUNG] SCHEMA.TABELLENNAME (SN_Protokollierung)
CREATE TABLE IF NOT EXISTS snprot.protokoll (
  Archivname         varchar(90),
  Datum              varchar(8),
  Uhrzeit            varchar(8),
  Nachrichtentyp     integer,
  Absender           varchar(20),
  Empfaenger         varchar(20),
  Ordnungsnummer     varchar(50),
  Status             smallint,
  Statusbeschreibung varchar(255),
  Verfahren          varchar(4),
  Laenge             integer,
  IPAdresse          varchar(20),
  Erstellung         varchar(30),
  Dauer              bigint,
  FachlichAbsender   varchar(30),
  FachlichEmpfaenger varchar(30),
  Artanfr            varchar(2),
  Release            varchar(4),
  Anzahl             integer,
  SenderDLPNR        varchar(30),
  EmpfaengerDLPNR    varchar(30),
  AbrechnungVunr     varchar(20)
);

-- Mail hash table: oracleSchema.oracleTabelle (ForwardMail)
CREATE TABLE IF NOT EXISTS snprot.mailhash (
  Hashwert varchar(50),
  Datum    varchar(20),
  Betreff  varchar(90)
);

-- MQ statistics table: property tabelle, schema set per session (SN_Statistikdatenausleser)
CREATE TABLE IF NOT EXISTS snprot.mqstatistik (
  QMGRNAME     varchar(48),
  START_DATE   timestamp,
  END_DATE     timestamp,
  QNAME        varchar(48),
  AVGQ_TIME_NP bigint,
  AVGQ_TIME_P  bigint,
  PUTS_NP      integer,
  PUTS_P       integer,
  PUTS_FAILED  integer,
  PUT1S_NP     integer,
  PUT1S_P      integer,
  PUT1S_FAILED integer,
  PUTBYTES_NP  bigint,
  PUTBYTES_P   bigint,
  GETS_NP      integer,
  GETS_P       integer,
  GETS_FAILED  integer,
  GETBYTES_NP  bigint,
  GETBYTES_P   bigint
);
-- databases created while these columns were integer
ALTER TABLE snprot.mqstatistik ALTER AVGQ_TIME_NP TYPE bigint, ALTER AVGQ_TIME_P TYPE bigint,
  ALTER PUTBYTES_NP TYPE bigint, ALTER PUTBYTES_P TYPE bigint, ALTER GETBYTES_NP TYPE bigint, ALTER GETBYTES_P TYPE bigint;

-- Stored parameter files (GetInidat reads columns 3 and 4 by position, SN_CreateIni by name;
-- column 1 is read by neither)
CREATE TABLE IF NOT EXISTS snprot.mqinidat (
  id          integer,
  system      varchar(10),
  dateiname   varchar(255),
  dateiinhalt bytea
);

-- Participants (GetNewWerte reads columns 3, 4, 5 and 7 by position; columns 2 and 6 are read
-- by no program)
CREATE TABLE IF NOT EXISTS snprot.mqteilnehmer (
  system     varchar(10),
  id         integer,
  service    varchar(10),
  partnertyp varchar(1),
  partnernr  varchar(20),
  kurzname   varchar(30),
  name       varchar(90)
);

-- Partner addresses: [ADRESSDATEN] TABELLENNAME (SN_PartnerSelektion)
CREATE TABLE IF NOT EXISTS snprot.adressdaten (
  personen_id varchar(20),
  vunr        varchar(20),
  kurzbez     varchar(30),
  name1       varchar(60),
  name2       varchar(60),
  name3       varchar(60),
  strasse     varchar(60),
  plz         varchar(10),
  ort         varchar(60),
  land        varchar(30),
  postfach    varchar(20),
  plz_pfgk    varchar(10),
  ort_pfgk    varchar(60),
  telefon1    varchar(30),
  telefon2    varchar(30),
  telefax1    varchar(30),
  telefax2    varchar(30)
);

-- File test table (TestFileInDbSchreiben: INSERT INTO BLOBTEST VALUES(name, content))
CREATE TABLE IF NOT EXISTS snprot.blobtest (
  dateiname   varchar(255),
  dateiinhalt bytea
);
