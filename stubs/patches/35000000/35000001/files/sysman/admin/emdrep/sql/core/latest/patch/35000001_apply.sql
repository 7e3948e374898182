-- Stand-in sample payload of sub-patch 35000001: the repository SQL its RCU artifact applies
-- (emctl applypatch repos).
UPDATE mgmt_parameters SET parameter_value = parameter_value WHERE parameter_name = 'EM_PATCHING_UPGRADE_IN_PROGRESS';
