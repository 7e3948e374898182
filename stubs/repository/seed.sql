-- Stand-in for the Enterprise Manager repository database: seed rows of a single-OMS site (domain GCDomain,
-- OMS EMGC_OMS1 on this machine) as the stand-in OMS home describes it. No OMS edition is recorded yet.
INSERT INTO em_swlib_storage_plugins (name, java_classname, is_read_only)
  VALUES ('OmsSharedFileSystem', 'oracle.sysman.swlib.impl.storage.plugin.OMSStoragePluginImpl', 0);
INSERT INTO em_swlib_storage_plugins (name, java_classname, is_read_only)
  VALUES ('OmsAgentFileSystem', 'oracle.sysman.swlib.impl.storage.plugin.AGENTStoragePluginImpl', 1);
INSERT INTO em_swlib_oms_locations (name, location, status, disabled)
  VALUES ('swlib1', '/u01/swlib', 0, 0);

INSERT INTO em_mtm_em_info (domain_name, server_name, host_name, status, application_type)
  VALUES ('GCDomain', 'EMGC_OMS1', 'localhost', 'OMSUP', 'pbs');
INSERT INTO em_mtm_em_info (domain_name, server_name, host_name, status, application_type)
  VALUES ('GCDomain', 'EMGC_OMS1', 'localhost', 'OMSUP', 'console');

-- one finished deployment procedure (status 5): no procedure is active
INSERT INTO mgmt_job_type_info (job_type_id, job_type, major_version, minor_version2)
  VALUES ('JT1', 'PluginDeploy', 13, 5);
INSERT INTO mgmt_job (job_id, job_name, job_owner) VALUES ('J1', 'PLUGIN_DEPLOY_1', 'SYSMAN');
INSERT INTO mgmt_job_exec_summary (execution_id, job_id, job_type_id) VALUES ('E1', 'J1', 'JT1');
INSERT INTO em_paf_executions (execution_guid, parent_execution_guid) VALUES ('E1', NULL);
INSERT INTO em_paf_states (execution_guid, state_type, status) VALUES ('E1', 0, 5);

-- patching session parameters: jobs run, no upgrade, no lock, no request; 10 job queue processes to give back
INSERT INTO mgmt_parameters (parameter_name, parameter_value) VALUES ('EM_PATCHING_JOBS_SUSPENDED', '0');
INSERT INTO mgmt_parameters (parameter_name, parameter_value) VALUES ('EM_PATCHING_UPGRADE_IN_PROGRESS', '0');
INSERT INTO mgmt_parameters (parameter_name, parameter_value) VALUES ('EM_PATCHING_LCM_LOCK', NULL);
INSERT INTO mgmt_parameters (parameter_name, parameter_value) VALUES ('EM_PATCHING_ADD_OMS_REQUEST', NULL);
INSERT INTO mgmt_parameters (parameter_name, parameter_value) VALUES ('EM_PATCHING_JOB_QUEUE_PROCESSES', '10');

-- the OMS and its host
INSERT INTO mgmt_targets (target_name, target_type, host_name, blackout_status)
  VALUES ('localhost:4889_Management_Service', 'oracle_oms', 'localhost', 0);
INSERT INTO mgmt_targets (target_name, target_type, host_name, blackout_status)
  VALUES ('localhost', 'host', 'localhost', 0);

-- the database: 10 job queue processes, only the base edition, which is the default
INSERT INTO v$parameter (name, value) VALUES ('job_queue_processes', '10');
INSERT INTO dba_editions (edition_name) VALUES ('ORA$BASE');
INSERT INTO database_properties (property_name, property_value) VALUES ('DEFAULT_EDITION', 'ORA$BASE');
