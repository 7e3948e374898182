-- Stand-in for the Enterprise Manager repository database (SYSMAN schema): the tables OMSPatcher queries,
-- with the columns it uses. Run by the stand-in oracle.jdbc.driver.OracleDriver, as SYS, when it creates a
-- fresh repository database (H2, MODE=Oracle); seed.sql then fills it.
ALTER USER SYS SET PASSWORD 'sys_pwd1';
CREATE USER SYSMAN PASSWORD 'sysman_pwd1' ADMIN;

-- editions of the OMSs (updateedition, NZDT)
CREATE TABLE em_oms_edition_info_e (
  oms_domain   VARCHAR2(256) PRIMARY KEY,
  prev_edition VARCHAR2(128),
  curr_edition VARCHAR2(128)
);

-- software library storage (SwlibPrerequisite)
CREATE TABLE em_swlib_storage_plugins (
  name           VARCHAR2(256) PRIMARY KEY,
  java_classname VARCHAR2(512) NOT NULL,
  is_read_only   NUMBER(1) DEFAULT 0 NOT NULL
);
CREATE TABLE em_swlib_oms_locations (
  name     VARCHAR2(256) PRIMARY KEY,
  location VARCHAR2(1024),
  status   NUMBER(2) DEFAULT 0 NOT NULL,
  disabled NUMBER(1) DEFAULT 0 NOT NULL
);
CREATE TABLE em_swlib_agt_locations (
  name        VARCHAR2(256) PRIMARY KEY,
  location    VARCHAR2(1024),
  status      NUMBER(2) DEFAULT 0 NOT NULL,
  is_external NUMBER(1) DEFAULT 0 NOT NULL
);

-- OMS instances of the site (StandByOMSStatusPrerequisites, the GCDomain product driver)
CREATE TABLE em_mtm_em_info (
  domain_name      VARCHAR2(256) NOT NULL,
  server_name      VARCHAR2(256) NOT NULL,
  host_name        VARCHAR2(256) NOT NULL,
  status           VARCHAR2(32)  NOT NULL,
  application_type VARCHAR2(32)  NOT NULL
);

-- jobs and procedures (ProceduresPrerequisite)
CREATE TABLE mgmt_job_type_info (
  job_type_id    VARCHAR2(32) PRIMARY KEY,
  job_type       VARCHAR2(128) NOT NULL,
  major_version  NUMBER NOT NULL,
  minor_version2 NUMBER NOT NULL
);
CREATE TABLE mgmt_job (
  job_id    VARCHAR2(32) PRIMARY KEY,
  job_name  VARCHAR2(256) NOT NULL,
  job_owner VARCHAR2(256) NOT NULL
);
CREATE TABLE mgmt_job_exec_summary (
  execution_id VARCHAR2(32) PRIMARY KEY,
  job_id       VARCHAR2(32) NOT NULL,
  job_type_id  VARCHAR2(32) NOT NULL
);
CREATE TABLE em_paf_executions (
  execution_guid        VARCHAR2(32) PRIMARY KEY,
  parent_execution_guid VARCHAR2(32)
);
CREATE TABLE em_paf_states (
  execution_guid VARCHAR2(32) NOT NULL,
  state_type     NUMBER NOT NULL,
  status         NUMBER NOT NULL
);

-- parameters of the patching session (repository steps of the execution graph: job suspension, upgrade flag,
-- lifecycle lock, additional-OMS request, the job queue processes to give back)
CREATE TABLE mgmt_parameters (
  parameter_name  VARCHAR2(64) PRIMARY KEY,
  parameter_value VARCHAR2(4000)
);

-- targets of the site (blackout of the local host's targets during patching)
CREATE TABLE mgmt_targets (
  target_name     VARCHAR2(256) NOT NULL,
  target_type     VARCHAR2(64)  NOT NULL,
  host_name       VARCHAR2(256) NOT NULL,
  blackout_status NUMBER(1) DEFAULT 0 NOT NULL
);

-- the database's own views that the stand-in driver keeps for the statements H2 can't run: system parameters
-- (ALTER SYSTEM SET), editions (CREATE EDITION) and the default edition (ALTER DATABASE DEFAULT EDITION)
CREATE TABLE v$parameter (
  name  VARCHAR2(80) PRIMARY KEY,
  value VARCHAR2(4000)
);
CREATE TABLE dba_editions (
  edition_name VARCHAR2(128) PRIMARY KEY
);
CREATE TABLE database_properties (
  property_name  VARCHAR2(128) PRIMARY KEY,
  property_value VARCHAR2(4000)
);
