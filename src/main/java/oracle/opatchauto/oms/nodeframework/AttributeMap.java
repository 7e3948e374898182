/*
 * Builds the attribute tables handed to graph nodes and edges, with one static factory per kind of
 * node. Each call returns a fresh ArrayTableAttributes filled under the string keys declared here,
 * and most also store the core home under SET_CORE_HOME. Code that reads a node's attributes must
 * use these same keys.
 */
package oracle.opatchauto.oms.nodeframework;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.core.graphlibrary.ArrayTableAttributes;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;

public class AttributeMap
{

public static final String OMS_PATCH_OH              = "OMS_PATCH_OH";
public static final String PATCH_LOCATIONS           = "PATCH_LOCATIONS";
public static final String SET_CORE_HOME             = "SET_CORE_HOME";
public static final String PATCH_OH_MAP              = "PATCH_OH_MAP";
public static final String PATCH_IDS                 = "PATCH_IDS";
public static final String OH_COMPONENT              = "ohComp";
public static final String OH_VERSION                = "ohVersion";
public static final String ROLLBACK_PATCH_OH_MAP     = "ROLLBACK_PATCH_OH_MAP";
public static final String ALL_APPLY_NODES           = "ALL_APPLY_NODES";
public static final String ALL_ROLLBACK_NODES        = "ALL_ROLLBACK_NODES";
public static final String ACTION_TYPE               = "ACTION_TYPE";
public static final String NO_RESTORE                = "NO_RESTORE";
public static final String DEPENDENCY_LINK_NUMBER    = "DEPENDENCY_LINK_NUMBER";



    public static Attributes setSubmitAutomationNodes(String coreOH)
    {
    	Attributes attr = new ArrayTableAttributes();
    	attr.setAttribute(SET_CORE_HOME, coreOH);
    	return attr;
    }

    /**
     * apply chooses the key: ALL_APPLY_NODES when true and ALL_ROLLBACK_NODES when false, never
     * both. Arrays.asList gives a fixed-size list backed by nodes, so later writes into that array
     * show through the attribute.
     */
    public static Attributes setPatchNodes(GraphVertex[] nodes, String coreOH, boolean apply)
    {
        Attributes attr = new ArrayTableAttributes();
        List<GraphVertex> list = Arrays.asList(nodes);

    	if (apply)
    		attr.setAttribute(ALL_APPLY_NODES, list);
    	else
    		attr.setAttribute(ALL_ROLLBACK_NODES, list);

    	attr.setAttribute(SET_CORE_HOME, coreOH);

    	return attr;
    }
 /* Sets the oracleHome, for a node and a list of patch locations to be applied on that oracle home */
public static Attributes setPatchApplyAttr(OPatchPatch[] po, String applyOH, String coreOH)
  {
	Attributes attr = new ArrayTableAttributes();
	attr.setAttribute(OMS_PATCH_OH, applyOH);

	// Locations keep the order of po, so two patches give a list of their two paths in that order.
	// An empty po gives an empty list.
	String[] pLoc = new String[po.length];

	for (int i = 0; i < pLoc.length; i++ )
		pLoc[i] = po[i].getPatchLocation();

	List<String> list = Arrays.asList(pLoc);
	attr.setAttribute(PATCH_LOCATIONS, list);
	attr.setAttribute(SET_CORE_HOME, coreOH);

	return attr;
}

   /* Sets the oracleHome, for a node and a list of patch id's to be rolled back from that oracle home */
public static Attributes setPatchRollbackAttr(String[] pid, String rollbackOH, String coreOH)
   {
	 Attributes attr = new ArrayTableAttributes();
	 attr.setAttribute(OMS_PATCH_OH, rollbackOH);

	 // The list is backed by pid, so writes into that array later change the stored IDs.
	 List<String> list = Arrays.asList(pid);
	 attr.setAttribute(PATCH_IDS, list);
	 attr.setAttribute(SET_CORE_HOME, coreOH);
	 return attr;
   }

/**
 * The map of home to patch IDs is passed to setAttribute as given; no copy is made here.
 */
public static Attributes setPatchRollbackPrereqAttr(HashMap<String, LinkedList<String>> m, String coreOH)
  {
	 Attributes attr = new ArrayTableAttributes();
	 attr.setAttribute(ROLLBACK_PATCH_OH_MAP, m);
	 attr.setAttribute(SET_CORE_HOME, coreOH);
	 return attr;
  }

public static Attributes setPatchPrereqAttr(OracleHomePatchMap map, String coreOH)
  {
	Attributes attr = new ArrayTableAttributes();
	attr.setAttribute(PATCH_OH_MAP, map);
	attr.setAttribute(SET_CORE_HOME, coreOH);
	return attr;
  }

/**
 * Returns an empty table, the same as setEmpty.
 */
public static Attributes setRestoreIgnore()
  {
	return new ArrayTableAttributes();
  }

  /**
   * GenericEdge.compareTo reads this number to order edges.
   */
  public static Attributes setDependencyLinkNumber(Integer number)
  {
	Attributes attr = new ArrayTableAttributes();
	attr.setAttribute(DEPENDENCY_LINK_NUMBER, number);
	return attr;
  }

public static Attributes setEmpty()
{
	return new ArrayTableAttributes();
}
}
