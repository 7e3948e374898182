// Stand-in for the system-patch model library (model.patchmodel): kinds of patch package.
package model.patchmodel;

public enum PatchType
{
    SINGLETON,
    COMPOSITE,
    ENGSYSTEM
}
