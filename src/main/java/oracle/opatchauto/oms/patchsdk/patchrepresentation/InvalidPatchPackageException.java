/*
 * Signals a patch package of the wrong kind for a variant, e.g. Only "OPatchSingletonPatch" is
 * supported for "OPatchSingletonVariant".
 */
package oracle.opatchauto.oms.patchsdk.patchrepresentation;

public class InvalidPatchPackageException extends Exception {

    public InvalidPatchPackageException(String patchType, String variantType) {
        super("Only \"" + patchType + "\" is supported for \"" + variantType + "\".");
    }

}
