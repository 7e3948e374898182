/*
 * Defines an operation labelled "update edition" whose visit does nothing, so executing its vertex
 * changes nothing.
 */
package oracle.opatchauto.oms.executionframework.oms;

import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;

public class UpdateEditionVisitor extends OperationErrorHandler implements NodeExecuteVisitor
{
  public UpdateEditionVisitor(String name)
  {
    super("update edition");
  }

  @Override
  public void visit(Object vertex, Object context)
  {  
  }
}
