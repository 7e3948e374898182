// Stand-in for the OPatch SDK's OPatchPatchPrereq: the prerequisite checks whose results an analysis report carries.
package oracle.opatch.opatchsdk;

public enum OPatchPatchPrereq
{
    /** files the operation writes must be writable (not held by a running program) */
    CHECK_ACTIVE_FILES_AND_EXECUTABLES,
    /** Windows services running from the Oracle home (can't be told on other systems) */
    CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME,
    /** the prerequisite patches of each patch are installed or given with it */
    CHECK_PREREQ_PATCHES,
    /** every patch given is installed already: nothing to do */
    CHECK_IF_ALL_NO_OPERATION_PATCHES,
    /** some of the patches given are installed already */
    CHECK_IF_SOME_NO_OPERATION_PATCHES
}
