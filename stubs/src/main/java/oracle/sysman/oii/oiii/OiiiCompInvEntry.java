// Stand-in for OUI's OiiiCompInvEntry: the base type of a component entry of a home's inventory.
package oracle.sysman.oii.oiii;

public abstract class OiiiCompInvEntry
{
}
