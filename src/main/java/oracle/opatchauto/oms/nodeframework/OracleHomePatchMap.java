package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.opatch.opatchsdk.OPatchPatch;

/**
 * Class that stores the patches and their corresponding Oracle Home names.
 *
 *	 This enables to return all the Patches that declare support for a requested Oracle Home.
 *
 *	 Also, enables to return all the Oracle Homes that have a requested patch associated with them.
 *
 */

public class OracleHomePatchMap
{
	/**
	 * Patches are keys, so two OPatchPatch objects count as one patch exactly when their equals
	 * and hashCode say so.
	 */
	private HashMap <OPatchPatch, LinkedList<String>> patchOHMap = null;

	/**
	 * Constructor
	 */
	public OracleHomePatchMap()
	{
		patchOHMap = new HashMap <OPatchPatch, LinkedList<String>> ();
	}

	/**
	 * Add a <OPatchPatch po, String oracleHome> item to the map if the oracle home value does not already exist in the LinkedList for the given OPatchPatch.
	 * @param po OPatchPatch instance mapped to Oracle Homes.
	 * @param oracleHome String value representing an Oracle Home.
	 * @exception RuntimeException Thrown in case the patch is null or the oracle home is null.
	 */
	public void add( OPatchPatch po, String oracleHome ) throws RuntimeException
	{
		this.validate ( po , new String[]{ oracleHome } ) ;
		LinkedList homeList = patchOHMap.get( po );

		if ( homeList == null )
		{
			homeList = new LinkedList() ;
		}

		if ( homeList.contains( oracleHome )  == false )
		{
			homeList.add( oracleHome );
		}

		// Putting the list back stores a newly created list; for an existing one it puts back the
		// same instance.
		patchOHMap.put( po , homeList );

	}

	/**
	 * Add a <OPatchPatch po, String oracleHome> item to the map if the oracle home name does not already exist in the LinkedList for the given OPatchPatch.
	 * @param po OPatchPatch instance mapped to Oracle Homes.
	 * @param oracleHomes String[] for the Oracle Homes.
	 * @exception RuntimeException Thrown in case the patch is null, the oracle home array is null or at least one oracle home is null.
	 */
	public void add( OPatchPatch po, String [] oracleHomes ) throws RuntimeException
	{
		// Validation runs before any change, so an array holding a null leaves the map untouched.
		this.validate ( po , oracleHomes ) ;
		LinkedList homeList = patchOHMap.get( po );

		if ( homeList == null )
		{
			homeList = new LinkedList() ;
		}

		// Duplicates within the array are collapsed too, and homes keep their first-insertion
		// order.
		for ( int i = 0; i < oracleHomes.length; i++ )
		{
			if ( homeList.contains( oracleHomes[i] )  == false )
			{
				homeList.add( oracleHomes[i] ) ;
			}
		}
		patchOHMap.put( po , homeList );

	}

    /**
	 * Method that removes the patches from the OracleHomePatchMap for the given Oracle Home.
	 * @return OPatchPatch[] representing the patches which needs to be removed for the given Oracle Home.
	 */
	public OPatchPatch[] remove ( String oracleHomePath )
	{
		// Each matching patch is removed whole, with all its homes: if P1 maps to OH1 and OH2,
		// remove("OH1") also drops OH2's link to P1.
		OPatchPatch[] patches = this.getOPatchPatches( oracleHomePath );

		// Patches are gathered into an array first and removed afterwards, so the key set is not
		// changed while it is being iterated. An unknown home yields an empty array and removes
		// nothing.
		for( OPatchPatch po : patches )
		{
			patchOHMap.remove( po );
		}

		return patches;

	}


	/**
	 * Method that returns the Iterator<OPatchPatch> for the list of OPatchPatch instances which Oracle Homes they support.
	 * @return Iterator<OPatchPatch> for the list of OPatchPatch instances.
	 */
	public Iterator<OPatchPatch> getListOfOPatchPatches()
	{
		if ( patchOHMap == null )
		{
			return null;
		}
		Set patches = patchOHMap.keySet();
		if ( patches == null )
		{
			return null;
		}
		return patches.iterator();

	}


     /**
	 * Method that returns the Oracle Homes supported by the requested OPatchPatch.
	 * @param po OPatchPatch instance for which supported Oracle Homes are requested.
	 * @return Iterator<String> for the list of Oracle Homes supporting the given OPatchPatch.
	 */
	public Iterator<String> getListOfHomes( OPatchPatch po )
	{
		if ( patchOHMap == null )
		{
			return null;
		}
		LinkedList homeList = patchOHMap.get( po  );
		if ( homeList == null )
		{
			return null;
		}
		// The iterator runs over the stored list itself, so calling its remove alters this map.
		return homeList.listIterator( 0 );
	}


	/**
	 * Method that returns the OPatchPatch(es) for the requested Oracle Home .
	 * @param oracleHome String representing the requested Oracle Home.
	 * @return OPatchPatch[] for the list of OPatchPatch(es) supporting the given Oracle Homes.
	 * For example if OH1 has P1 and P2 and OH2 has P1, P3 and OH3 has P2, then for OH1, then output returned is { P1, P2 }.
	 */
	public OPatchPatch[] getOPatchPatches(  String oracleHome )
	{
		Iterator <OPatchPatch> itr = this.getListOfOPatchPatches() ;
		List <OPatchPatch> selectedPatches = new ArrayList<OPatchPatch>() ;

		while ( itr != null && itr.hasNext() )
		{
			OPatchPatch po = itr.next();
			Iterator <String> homes =  getListOfHomes( po  );

			while ( homes != null && homes.hasNext() )
			{
				String homeVal = homes.next();
				// Stored homes are never null because validate rejects them. A null oracleHome
				// matches nothing and gives an empty array.
				if ( homeVal.equals( oracleHome) && ( !selectedPatches.contains( po ) ) )
				{
					selectedPatches.add( po ) ;
				}
			}
		}

		OPatchPatch [] patch = new OPatchPatch[ selectedPatches.size() ];
		selectedPatches.toArray( patch );
		return patch;
	}

     /**
	 * Method that returns all the Oracle Home present in the OracleHomePatchMap.
	 * @return String[] representing all the Oracle Homes present in the OracleHomePatchMap.
	 */
	public String[] getAllHomes(  )
	{
		Iterator <OPatchPatch> itr = this.getListOfOPatchPatches() ;
		List <String> selectedHomes = new ArrayList <String> () ;

		while ( itr != null && itr.hasNext() )
		{
			OPatchPatch po = itr.next();
			Iterator <String> homes =  getListOfHomes( po  );

			while ( homes != null && homes.hasNext() )
			{
				String homeVal = homes.next();
				// Homes are listed once each, in order of first appearance while walking the
				// patches in HashMap order.
				if ( !selectedHomes.contains( homeVal ) )
				{
					selectedHomes.add( homeVal ) ;
				}
			}
		}

		String [] allHomes = new String[ selectedHomes.size() ];
		selectedHomes.toArray( allHomes );
		return allHomes;
	}

	/**
	 * Method that prints the oracle homes and their corresponding Patch Id(s).
	 * @return String representing the Oracle Home and their corresponding Patch Id mapping.
	 */
	 public String toString()
	 {
		 StringBuffer buff = new StringBuffer();


		 // Each home triggers a rescan of every patch-home pair, so cost grows with homes times
		 // pairs.
		 String [] oracleHomes = this.getAllHomes() ;
		 StringBuffer patches = null;
		 for ( int i = 0; i < oracleHomes.length; i++ )
		 {

			 OPatchPatch [] patchesOfHome = getOPatchPatches( oracleHomes[i] );

			 patches = new StringBuffer();
			 for ( int j = 0; j < patchesOfHome.length; j++ )
			 {
				 patches.append( ( patchesOfHome[j] ).getPatchId() + " ");
			 }

			 buff.append(" [ Oracle Home: \"" + oracleHomes[i] + "\", Patches: (" + patches.toString() + ") ] " );
		 }

		 return buff.toString();
	 }


	/**
	 * Method that validates that the parameters are non-null.
	 * @param po OPatchPatch object to check for null.
	 * @param oracleHomes String[] object to check for null, along with each of its String objects.
	 * @exception RuntimeException Thrown in case the patch is null, the oracle home array is null or at least one oracle home is null.
	 */
	 private void validate ( OPatchPatch po , String [] oracleHomes ) throws RuntimeException
	 {
		 if( po == null )
		 {
			 throw new RuntimeException( "OPatchPatch <po> provided to map Oracle Homes(s) is <null>.");
		 }

		 if ( oracleHomes == null)
		 {
			 // po is dereferenced only after its own null check above.
			 throw new RuntimeException( "The object that provides Oracle Homes for patch map (PatchID:\"" + po.getPatchId() + "\")is <null>.");
		 }

		 for ( int i = 0; i < oracleHomes.length ; i++ )
		 {
			 if ( oracleHomes[i] == null )
			 {
				 throw new RuntimeException( "Please provide non-null Oracle Homes for patch-OH map.");
			 }
		 }
	 }
}
