// Stand-in for the system-patch model library (model.patchmodel): a single (one-off) patch.
package model.patchmodel;

public class GenericSingletonPatch extends GenericPatch
{
    @Override
    public PatchType getPatchType()
    {
        return PatchType.SINGLETON;
    }
}
