/*
 * Reads the OMS name, repository connect descriptor and middleware home from emgc.properties under
 * the GCDomain's em directory, then reads an edition name from the "edition" file in the
 * middleware home and deletes that file. The edition is then recorded against this OMS's row in
 * em_oms_edition_info_e. If the file is absent and this OMS is not EMGC_OMS1, the edition is
 * copied from the EMGC_OMS1 row. On a change, the stored current edition becomes the previous one,
 * and a new row gets ora$base as its previous edition.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatch.opatchlogger.OLogger;

public class UpdateEditionSession extends OMSPatchingSession
{
         protected UpdateEditionSession(String sessionName,boolean readOnly)
         {
                 super(sessionName,readOnly);
         }
         /**
          * The passed value is used as the sysman password as is; the method returns without
          * touching the repository when no edition name can be found.
          */
         protected void process(String passwordEn)
         {
                String editionName = null;
                BufferedReader reader  = null;
                boolean isEditionFileExist = true;
        	String userName = "sysman";
        	String conStr = null;
        	String mwHome = null;
        	String omsName = null;
        	String currEdition = null;
        	String password = null;
        	password = passwordEn;

            String gcDomainDir = FmwHelper.getDomainHome("GCDomain");
            // Cuts the domain home at "user_projects" and appends "em", so
            // /u01/gc_inst/user_projects/domains/GCDomain gives /u01/gc_inst/em.
            StringBuffer tempBuff = new StringBuffer(gcDomainDir.substring(0, gcDomainDir.indexOf("user_projects")));
            File dirTemp = new File(tempBuff.append("em").toString());
            if(dirTemp.isDirectory()) {
                File [] dirFiles = dirTemp.listFiles();
                // Only the first listed entry is checked; if its name contains EMGC_,
                // emgc.properties is looked for inside it, otherwise directly under em.
                if(dirFiles[0].getName().contains("EMGC_"))
                    tempBuff.append(File.separator).append(dirFiles[0].getName());
            }
            tempBuff.append(File.separator).append("emgc.properties");
            File propertiesFile = new File(tempBuff.toString());
            if(propertiesFile.exists())
	    {
		    Properties prop = new Properties();
		    try
		    {
		           prop.load(new FileInputStream(propertiesFile));
		           omsName = prop.getProperty("OMSNAME");
		           conStr = prop.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
		           // Prefixing the descriptor turns it into a thin-driver JDBC URL for the
		           // repository.
		           conStr = "jdbc:oracle:thin:@"+conStr;
		           mwHome = prop.getProperty("MW_HOME");
		    }
		    catch (IOException ie)
		    {
			   // properties that could not be read stay unset
		    }

	    }
                File editionFile = new File(mwHome + File.separator + "edition");
                if(!editionFile.exists())
                {
	                OLogger.println("Warning: - Edition file in middleware home does not exist");
                        isEditionFileExist = false;    
                }
                else
                {
                    try
                    {
                        reader = new BufferedReader(new FileReader(editionFile));
	                // Only the first line of the file is taken as the edition name.
	                editionName = reader.readLine();
                    }
                    catch(FileNotFoundException fe)
                    {
                        OLogger.println("Error: - File not found");
                    }
                    catch(IOException ex)
                    {
                        OLogger.println("Error: - IO Exception while trying toe read the edition file.");
                    }
                    finally
                    {
                        try
                        {
                            if(reader != null)
                            {
                                reader.close();
                            }
                        }
                        catch(IOException ex)
                        {
                            OLogger.println("Error : - IO Exception while trying to close the file");
                        }
                    }
                    // The file is deleted once it has been read, even when the read failed, so
                    // each edition file is applied at most once.
                    editionFile.delete();
                }
                try
                {
                    DriverManager.registerDriver(new OracleDriver());
                    // Fallback for an OMS other than EMGC_OMS1 that has no edition file: it takes
                    // the edition recorded for EMGC_OMS1, and if several rows match, the last one
                    // read wins.
                    if(editionName == null  && !omsName.equalsIgnoreCase("EMGC_OMS1") && !isEditionFileExist)
    		    {
			   if(userName == null || password == null)
			   {
				   return;
			   }
                           Connection conn = DriverManager.getConnection(conStr,userName,password);
                           conn.setAutoCommit(false);
			   PreparedStatement pstmt1 = conn.prepareStatement("select curr_edition from em_oms_edition_info_e where oms_domain = ?");
                           pstmt1.setString(1,"EMGC_OMS1");
			   ResultSet rs = pstmt1.executeQuery();
	   		   while(rs.next())
			   {
				 editionName = rs.getString("curr_edition");  
			   }
                
			   pstmt1.close();       		
    		    }
           
                }
         
                catch(SQLException exsql)
                {
			exsql.printStackTrace();
		}
                
                // With no edition name from either source, there is nothing to record.
                if(editionName == null)
                {
                    return;
                }

                if(editionName != null ) 
	        {
		      try
		      {
	                  Connection conn = DriverManager.getConnection(conStr,userName,password);
			  conn.setAutoCommit(false);		
			  PreparedStatement pstmt = conn.prepareStatement("select curr_edition from em_oms_edition_info_e where oms_domain = ?");
			  pstmt.setString(1,omsName);
			  ResultSet rs = pstmt.executeQuery();
			  while(rs.next())
			  {
				 currEdition = rs.getString("curr_edition");
			  }
		  
			  String sqlUpdate = null;
			   
	                  // The table is written only when the edition differs; with a stored current
	                  // edition E1 and a new edition E2, the row becomes prev=E1, curr=E2.
	                  if(!editionName.equals(currEdition))
			  {
			          if (currEdition == null)
				  {
					 currEdition = "ora$base";
					 sqlUpdate = "insert into em_oms_edition_info_e (OMS_DOMAIN,PREV_EDITION,CURR_EDITION) values (?,?,?)";        
					 PreparedStatement pstmtIns = conn.prepareStatement(sqlUpdate);
					 	
					 pstmtIns.setString(1,omsName);  
					 pstmtIns.setString(2,currEdition);
			              	 pstmtIns.setString(3,editionName); 
                			 pstmtIns.executeUpdate();
					 pstmtIns.close();
				  } else
				  {
                                          sqlUpdate = "update em_oms_edition_info_e set prev_edition = ?,curr_edition = ? where oms_domain = ?";
					 PreparedStatement pstmtUp = conn.prepareStatement(sqlUpdate);
			                        
					 pstmtUp.setString(1,currEdition);
					 pstmtUp.setString(2,editionName);
					 pstmtUp.setString(3,omsName);
                			 pstmtUp.executeUpdate();
					 pstmtUp.close();
				  }  
				// Auto-commit is off, so this commit is what makes the insert or update permanent;
				// when the edition is unchanged, nothing is committed.
				conn.commit();
			  	pstmt.close();		 	 			    	  
			  }
                      }
		      catch(SQLException e)
		      {
                            e.printStackTrace();
                      }
                }      
         }
}
