/*
 * Read-only view over a parsed engineered system bundle.xml: every getter passes straight through
 * to the wrapped SystemPatchBundleXML for ids, bundle type, type version, abstract, subpatch list,
 * fvalue, target system and automation. OPatchEngineeredSystemVariant.getBundleEntity builds it
 * after parsing.
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

import java.util.List;

import model.bundle_xml.Automation;
import model.bundle_xml.Subpatch;
import model.bundle_xml.SystemPatchBundleXML;
import model.bundle_xml.TargetType;
import model.bundle_xml.fvalue;

/**
 * This class represents the bundle.xml entity which is in the system patch package
 */
public class OPatchBundleEntity 
{
	  private SystemPatchBundleXML esysbundle = null;
	  
	  /**
	   * Stores the given object as is; if it is null, every getter throws NullPointerException.
	   */
	  public OPatchBundleEntity(SystemPatchBundleXML esysbundle) {
	    this.esysbundle = esysbundle;
	  }

	  public String getUniquePatchID() {
	    return esysbundle.getUniquePatchID();
	  }

	  public model.patchmodel.PatchType  getBundleType() {
	    return esysbundle.getBundleType();
	  }

	  public String getTypeVersion() {
	    return esysbundle.getTypeVersion();
	  }

	  public String getPatchAbstract() {
	    return esysbundle.getPatchAbstract();
	  }
	  
	  public List<Subpatch> getSubpatches() {
	    return esysbundle.getSubpatches();
	  }
	  
	  public String getPatchID() {
	    return esysbundle.getPatchID();
	  }
	  
	  public fvalue getFvalue() {
	    return esysbundle.getFvalue();
	  }
	  
	  public TargetType getSystem() {
	    return esysbundle.getSystem();
	  }
	  
	  public Automation getAutomation() {
	    return esysbundle.getAutomation();
	  }

}
