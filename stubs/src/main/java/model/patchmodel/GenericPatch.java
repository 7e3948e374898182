// Stand-in for the system-patch model library (model.patchmodel): a patch that can be a sub-patch of a system patch (singleton or composite).
package model.patchmodel;

public abstract class GenericPatch extends PatchPackage
{
}
