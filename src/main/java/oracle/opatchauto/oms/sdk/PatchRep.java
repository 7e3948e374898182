/*
 * Immutable description of one patch: its ID, its location and a bit-only flag. It is built
 * through Builder or copied with the protected copy constructor. Equality and hashing use only the
 * patch ID.
 */
package oracle.opatchauto.oms.sdk;

public class PatchRep
{
  private String patchID;
  private String patchLocation;
  private boolean isBitOnly = false;
  
  /**
   * Copy constructor that OMSPatchingContext.getPatchesFromContext uses to hand out copies.
   */
  protected PatchRep(PatchRep rep)
  {
    this.patchID = rep.getPatchID();
    this.patchLocation = rep.getPatchLocation();
    this.isBitOnly = rep.isBitOnly();  
  }

  private PatchRep(Builder builder)
  {
    this.patchID = builder.patchID;
    this.patchLocation = builder.patchLocation;
    this.isBitOnly = builder.isBitOnly;
  }

  public String getPatchID()
  {
    return this.patchID;
  }

  public String getPatchLocation()
  {
    return this.patchLocation;
  }
  
  public boolean isBitOnly()
  {
    return this.isBitOnly;
  }

  private PatchRep(){}

  public static class Builder
  {
    private boolean isBitOnly;
    private String patchID;
    private String patchLocation;

    private Builder()
    {
    }
    
    public String getPatchID()
    {
      return patchID;
    }


    /**
     * isBitOnly stays false unless setBitOnly is called before build.
     */
    public Builder(String patchID, String patchLocation)
    {
      this.patchID = patchID;
      this.patchLocation = patchLocation;
    }

    public Builder setBitOnly(boolean isBitOnly)
    {
      this.isBitOnly = isBitOnly;
      return this;
    }

    public PatchRep build()
    {
      return new PatchRep(this);
    }
  }
  
  /**
   * Only patchID is hashed. Two reps with the same ID but different locations count as equal, so a
   * HashSet keeps only the first of them.
   */
  @Override
  public int hashCode()
  {
    return this.patchID.hashCode();
  }
  
  @Override
  public boolean equals(Object obj)
  {
      if(obj == null)
      {
        return false;
      }
      
      if(getClass() != obj.getClass())
      {
        return false;
      }
      
      PatchRep incomingPatch = (PatchRep)obj;
      if(this == incomingPatch)
      {
        return true;
      }
      return this.getPatchID().equals(incomingPatch.getPatchID());
  }
}
