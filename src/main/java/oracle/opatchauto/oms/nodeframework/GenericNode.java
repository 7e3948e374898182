/*
 * A graph vertex that copies the given attributes, holds the visitors used to execute and restore
 * it, and tracks whether it has been visited.
 */
package oracle.opatchauto.oms.nodeframework;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.NodeRestoreVisitor;

public class GenericNode extends GraphVertex
{
	private NodeExecuteVisitor nev = null;
	private NodeRestoreVisitor nrv = null;
	private boolean isVisited = false;

	public GenericNode(String key, Attributes attr, NodeExecuteVisitor nev, NodeRestoreVisitor nrv)
	{
	   super(key);
       // Every key and value of attr is copied into the vertex's own table. A null attr or null
       // keys add nothing.
       if(attr!=null)
       {
         Object[] attrKeys = attr.getKeys();
         if(attrKeys != null)
         {
           for(int i=0;i<attrKeys.length;i++)
           {
        	   Object attrValue = attr.getAttribute(attrKeys[i]);
               getAttributes().setAttribute(attrKeys[i],attrValue);
           }
     	}
       }
       // Either visitor may be null, and the getters return them as stored.
       this.nev = nev;
       this.nrv = nrv;
	}

	public NodeExecuteVisitor getExecuteHandle()
	{
		return nev;
	}

	public NodeRestoreVisitor getRestoreHandle()
	{
		return nrv;
	}

	/**
	 * This only ever sets the flag to true; nothing in this class clears it.
	 */
	public void setVisited()
	{
		this.isVisited = true;
	}

	public boolean isVisited()
	{
		return this.isVisited;
	}

}
