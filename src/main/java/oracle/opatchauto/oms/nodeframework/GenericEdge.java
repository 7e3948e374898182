/*
 * A graph edge that carries a copy of the given attributes and orders itself against other edges
 * by its DEPENDENCY_LINK_NUMBER attribute.
 */
package oracle.opatchauto.oms.nodeframework;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.Vertex;

public class GenericEdge extends GraphEdge implements Comparable
{

   public GenericEdge(Vertex v0, Vertex v1, String key, Attributes attr)
   {
     super(v0,v1,key);
     // Each key and value of attr is copied into the edge's own table. A null attr or a null key
     // array adds nothing.
     if(attr!=null)
     {
       Object[] attrKeys = attr.getKeys();
       if(attrKeys != null)
        {
           for(int i=0;i<attrKeys.length;i++)
    	   {
      		Object attrValue = attr.getAttribute(attrKeys[i]);
               getAttributes().setAttribute(attrKeys[i], attrValue);
    	   }
        }
     }
   }

   // Orders edges by their dependency link number
   public int compareTo(Object p)
   {
       // Both edges need an Integer under DEPENDENCY_LINK_NUMBER, as set by
       // AttributeMap.setDependencyLinkNumber. For numbers 2 and 5 this returns -1, so sorting
       // puts the edge numbered 2 first. An object that is not a GenericEdge compares as 0.
       if (p instanceof GenericEdge)
       {
    	   Integer edgeNumber1 = (Integer) this.getAttributes().getAttribute("DEPENDENCY_LINK_NUMBER");
    	   GenericEdge incomingEdge = (GenericEdge)p;
    	   Integer edgeNumber2 = (Integer) incomingEdge.getAttributes().getAttribute("DEPENDENCY_LINK_NUMBER");

    	   if (edgeNumber1.intValue() < edgeNumber2.intValue())
    		   return -1;
    	   else if (edgeNumber1.intValue() > edgeNumber2.intValue())
    	    	return 1;
    	   else
    	    	return 0;
       }
       else
           return 0;
    }
}
