// Stand-in for the system model library's EMtargetTypes: the Enterprise Manager target type names the
// model knows (only the OMS type is used here).
package model.common;

public enum EMtargetTypes
{
    oracle_oms;
}
