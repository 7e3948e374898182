package oracle.opatchauto.oms.patchsdk.patchrepresentation;

/**
 * Each concrete variant returns one fixed constant from getPatchType.
 */
public enum PatchType {
	//Distinguishes between a singleton patch and compositepatchs
	SINGLETON, 
	COMPOSITE, 
	/**
	 * None of the variants in this package returns UNKNOWN.
	 */
	UNKNOWN,  
	//Used to identify Engineered System Patches
	ENGSYSTEM 
}
