// Stand-in for the system-patch model library (model.patchmodel): a patch found at a location, with the tool that applies it.
package model.patchmodel;

public abstract class PatchPackage
{
    private String patchID;
    private String patchLocation;
    private String patchTool;

    public String getPatchID()
    {
        return patchID;
    }

    public void setPatchID(String patchID)
    {
        this.patchID = patchID;
    }

    public String getPatchLocation()
    {
        return patchLocation;
    }

    public void setPatchLocation(String patchLocation)
    {
        this.patchLocation = patchLocation;
    }

    public String getPatchTool()
    {
        return patchTool;
    }

    public void setPatchTool(String patchTool)
    {
        this.patchTool = patchTool;
    }

    public abstract PatchType getPatchType();
}
