package oracle.opatchauto.oms;

class Version
{
/**
 *  @releaseDate format is: <Month> <dayNumber> <getOrdinalIndicator> comma <Year>
 */
final static String releaseDate = "October 31st, 2018";

/**
 *  @version format is: <major>.<minor>.<release>.<patchset>.<update>
 */
final static String version = "13.9.5.0.0";


/**
 * Returns release date of this version of opatchauto oms.
 *
 */
protected static String getReleaseDate()
{
  // Returns the releaseDate constant unchanged, in the format documented on the field.
  return releaseDate;
}

} // end of Class Version
