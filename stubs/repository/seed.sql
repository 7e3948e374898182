-- Stand-in for the Enterprise Manager repository database: seed rows of a single-OMS site (domain GCDomain,
-- OMS EMGC_OMS1 on this machine) as the stand-in OMS home describes it. No edition is recorded yet.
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
