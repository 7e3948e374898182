/*
 * Visitor subtype with no added methods, used for node restore handles.
 */
package oracle.opatchauto.oms.executionframework;

import oracle.opatchauto.core.graphlibrary.Visitor;

public interface NodeRestoreVisitor extends Visitor
{
}
