package com.jaltelio.transport.utilities;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.transport.def.RunHeader;
import com.jaltelio.transport.def.WebserviceInfo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class DBUtilities {

    /**
     * This method initialises all ServerSettings and writes them in the server singleton
     * @throws SQLException 
     */
    public void initServerSettings() throws SQLException {
        System.out.println("initializing server settings.");
        Connection conn = null;
        String[] settings = new String[4];
        // The default mongoDBName applies only when the stored value is null or empty; domainName
        // stays empty when there is no row.
        String mongoDBName = new String();
        String domainName = new String();
        try {
            // One prepared statement is reused for every parameter, and each result set is closed
            // before the next execute.
            conn = getDerbyConnection(false);
            PreparedStatement stRead = conn.prepareStatement(
                "select c_value from settings where c_parameter = ?");
            
            // Missing rows give "" for the four server settings, so setServerSettings never gets
            // null from a missing row, although a stored NULL can still pass through for the three
            // ports.
            stRead.setString(1, "serverIP");
            ResultSet rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                try {
                    settings[0] = rsRead.getString(1);
                } catch (Exception ex) {
                    settings[0] = "";
                }
            } else {
                settings[0] = "";
            }
            rsRead.close();
            
            stRead.setString(1, "publicPort");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                settings[1] = rsRead.getString(1);
            } else {
                settings[1] = "";
            }
            rsRead.close();
            
            stRead.setString(1, "managementPort");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                settings[2] = rsRead.getString(1);
            } else {
                settings[2] = "";
            }
            rsRead.close();
            
            stRead.setString(1, "certificatePort");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                settings[3] = rsRead.getString(1);
            } else {
                settings[3] = "";
            }
            rsRead.close();
            
            // get the mongoDB name
            stRead.setString(1, "mongoDBName");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                mongoDBName = rsRead.getString(1);
            }
            rsRead.close();
            
            // get the domain name
            stRead.setString(1, "domainName");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                domainName = rsRead.getString(1);
            }
            rsRead.close();

            stRead.close();
            
            if(mongoDBName == null || mongoDBName.length() == 0) {
                mongoDBName = "exsoFlowDB";
            }
            
            System.out.println("serverIP:   "+settings[0]
                             +"\r\npublicPort: "+settings[1]
                             +"\r\nmgmntPort:  "+settings[2]
                             +"\r\nCertificatetPort:  "+settings[3]
                             +"\r\nmongoDBName: "+mongoDBName);
            SystemUtilities systemUtilities = SystemUtilities.getInstance();
            systemUtilities.setServerSettings( settings[0], settings[1], settings[2], settings[3]);
            systemUtilities.setMongoDBName(mongoDBName);
            systemUtilities.setDomain(domainName);
        } catch (Exception ex) {
            System.out.println("Exception initalising server settings: " + ex);
        } finally{
            // If getDerbyConnection failed, conn is null and the close is skipped through the
            // caught exception.
            try {conn.close();} catch ( Exception ex ){}
        }
    }
    
    /**
     * Sets the server personality in the settings table
     * 
     * @param serverPersonality
     * @throws SQLException 
     */
    public void setServerPersonality(String serverPersonality) throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection();
            
            // Delete then insert in one transaction keeps a single serverPersonality row; if the
            // insert fails the rollback brings the old value back.
            String sSQLdelete = "delete from settings where c_parameter = 'serverPersonality'";
            PreparedStatement stDel = conn.prepareStatement(sSQLdelete);
            stDel.executeUpdate();
            stDel.close();
            
            PreparedStatement stInsert = conn.prepareStatement(
                "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )");
            stInsert.setString(1, "serverPersonality");
            stInsert.setString(2, serverPersonality);
            stInsert.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stInsert.executeUpdate();
            stInsert.close();
            
            conn.commit();
        } catch (Exception ex) {
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}   
        }
    }
    
    /**
     * Reads the server personality from the settings table
     * 
     * @throws SQLException 
     */
    public String getServerPersonality() throws SQLException {
        String personality = null;
        Connection conn = null;
        try {
            conn = getDerbyConnection();
            PreparedStatement stRead = conn.prepareStatement("select c_value from settings where c_parameter = ?");
            stRead.setString(1, "serverPersonality");
            ResultSet rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                personality = rsRead.getString(1);
            }
            rsRead.close();
            stRead.close();
            
        } catch (Exception ex) {
            // The connection is rolled back only so the read leaves no open transaction; nothing
            // was written.
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }
        return personality;
    }
    
    // *** copies all rows of a local dataset into a new dataset
    public Dataset getDatasetFromLocalDataset(LocalDataset localDataset) throws SQLException {
        if (localDataset == null) {
            return null;
        }
        
        // The datasource is cloned so the new dataset does not share its datasource object with
        // the local one.
        Dataset dataset = new Dataset((Datasource)localDataset.getDatasource().clone());
        
        while( localDataset.next() ) {
            Vector<Object> row = localDataset.getRow();
            dataset.addRow( row );
        }
        
        localDataset.closeReading();
        return dataset;
    }
    
    
    // copies all rows of the dataset into a new local dataset and resets the dataset
    public LocalDataset getLocalDatasetFromDataset(Dataset dataset, String tableName) throws SQLException {
        Datasource datasource = (Datasource)dataset.getDatasource().clone();

        LocalDataset localDataset = new LocalDataset(dataset.getDatasource(), tableName );
        
        for (int row = 0; row < dataset.getRowCount(); row++) {
            dataset.next();
            Vector<Object> newRow = new Vector<Object>();
            // The column count comes from the cloned datasource; the copy of a value per column
            // gives each row its own Vector.
            for (int column = 0; column < datasource.getItems().size(); column++) {
                dataset.getValue(column);
                newRow.add(dataset.getValue(column));
            }
            localDataset.addRow(newRow);
        }

        dataset.reset();
        
        return localDataset;
    }
    
    
    private String[] splitString(
        StringBuffer sbLog, 
        String stringToParse, 
        int nBracketsOpenForSplit
    ) {
    
        ArrayList<String> tokensList = new ArrayList<String>();
        int nBracketsOpen = 0;
        int nLastIndex = 0;
        
        for (int i = 0; i < stringToParse.length(); i++) {
            if (stringToParse.charAt(i) == '(') {
                nBracketsOpen ++;
            } else if (stringToParse.charAt(i) == ')') {
                // A stray ')' can make the depth negative, after which splits happen only at that
                // depth.
                nBracketsOpen --;
            } else if (
                    (stringToParse.charAt(i) == ',' || 
                        stringToParse.charAt(i) == ' ')&&
                     nBracketsOpen == nBracketsOpenForSplit) {
                String token = stringToParse.substring(nLastIndex, i);
                nLastIndex = i + 1;
                // Consecutive separators produce empty tokens, and the text after the last
                // separator is always added, so an empty string gives one empty token.
                tokensList.add(token);
            } 
        }
        tokensList.add(stringToParse.substring(nLastIndex));
        
        String[] tokens = new String[tokensList.size()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokensList.get(i);
        }
        
        return tokens;
    }
    
    
    // *****************************************************************************************
    // **  run headers *************************************************************************
    // *****************************************************************************************
    public RunHeader[] getRunHeaders( boolean archive ) {
        Vector<RunHeader> runs = new Vector<RunHeader>();
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            String sSQL = "select i_bundle, i_job, c_bundlename, "+
                          "i_run, dt_run, dt_finish, i_status, c_status, i_archive "+
                          " from runheaders ";
            // Status 99 marks archived runs; the other list also leaves out negative statuses, and
            // both come newest run first.
            if ( archive ) {
                sSQL += " where i_status = 99 "+
                        " order by i_run desc";
            } else {
                sSQL += " where i_status != 99 "+
                        " and i_status > -1 "+
                        " order by i_run desc";
            }
            
            PreparedStatement stRuns = conn.prepareStatement( sSQL );
            ResultSet rsRuns = stRuns.executeQuery();
            while( rsRuns.next() ) {
                RunHeader runHeader = new RunHeader();
                runHeader.setBundleId(  rsRuns.getInt(1) );
                runHeader.setJob( rsRuns.getInt(2) );
                runHeader.setBundleName( rsRuns.getString(3) );
                runHeader.setRunId( rsRuns.getInt(4) );
                
                java.sql.Timestamp tRun = rsRuns.getTimestamp(5);
                if ( tRun != null ) {
                    Date dRun = new Date(tRun.getTime());
                    runHeader.setRunDate(dRun);
                }
                java.sql.Timestamp tFinish = rsRuns.getTimestamp(6);
                if ( tFinish != null ) {
                    Date dFinish = new Date(tFinish.getTime());
                    runHeader.setFinishDate(dFinish);
                }

                runHeader.setStatus(rsRuns.getInt(7));
                runHeader.setStatusText(rsRuns.getString(8));
                runHeader.setArchive(rsRuns.getInt(9));
                
                runs.addElement(runHeader);
            }
            rsRuns.close();
            stRuns.close();
        } catch (Exception ex) {
            System.out.println(ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }
        // On failure the headers read so far are still returned, so a partial list is possible.
        RunHeader[] runHeaders = new RunHeader[runs.size()];
        for (int i = 0; i < runHeaders.length; i++) {
            runHeaders[i] = runs.get(i);
        }
        return runHeaders;
    }
    
    
    
    /**
     * deletes old runs
     */
    public void dropOldRunheaders( int i_bundle ) throws Exception {
        Connection conn = null;
        String sMax = "select i_run from runheaders where i_bundle = ? "+
                      "order by i_run desc";
        String sDelete = "delete from runheaders where i_bundle = ? "+
                         "and i_run != ?";

        try {
            conn = getDerbyConnection(false);
            // if runs with this bundle exist, keep the max run and delete all
            // others
            int jobToSave = 0;
            PreparedStatement stMax = conn.prepareStatement( sMax );
            stMax.setInt(1, i_bundle);
            ResultSet rsMax = stMax.executeQuery();
            if ( rsMax.next() ) {
                jobToSave = rsMax.getInt(1);
            }
            rsMax.close();
            stMax.close();


            PreparedStatement stDelete = conn.prepareStatement( sDelete );
            stDelete.setInt(1, i_bundle); // bundle
            stDelete.setInt(2, jobToSave); // run
            stDelete.executeUpdate();
            stDelete.close();
            conn.commit();
        } catch ( Exception ex ) {
            System.out.println("Exception deleting runs:\r\n"+ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }
    }
      
      
    /**
     * adds a runheader to the database table "runheaders"
     * writes the generated runId to runHeader.setRunId(...)
     * 
     * @param runHeader
     * @return the run id
     */
    public int addRunHeader( RunHeader runHeader ) {
        if (runHeader == null) {
            System.out.println("runHeader is NULL!");
            return 0;
        }
        

        Connection conn = null;
        int nRun = 0;
        StringBuffer sbDebug = new StringBuffer();
        try {
            conn = getDerbyConnection(false);
            String sSQLdelete = "delete from runheaders where i_run = ? and i_job = ?";
            String sSQLinsert = "insert into runheaders("+
                "i_bundle, i_job, c_bundlename, i_run, dt_run, dt_finish, i_status, c_status, i_archive) "+
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            
            sbDebug.append("connection opened.\r\n");
            // no runId assigned, generate a run
            if ( runHeader.getRunId() < 1 ) {
                nRun = getNextRun(conn);
                runHeader.setRunId(nRun);
                runHeader.setRunDate(new Date(System.currentTimeMillis()));
            } else {
                nRun = runHeader.getRunId();
                
                // existing run, delete before inserting
                PreparedStatement stDelete = conn.prepareStatement(
                    sSQLdelete
                );
                stDelete.setInt(1, runHeader.getRunId());
                stDelete.setInt(2, runHeader.getJob());
                stDelete.executeUpdate();
                stDelete.close();
                sbDebug.append("delete done.\r\n");
            }
            sbDebug.append("runId is "+nRun+"\r\n");
            // insert the run header
            PreparedStatement stInsert = conn.prepareStatement( sSQLinsert );
            stInsert.setInt(1, runHeader.getBundleId() );
            stInsert.setInt(2, runHeader.getJob() );
            stInsert.setString(3, runHeader.getBundleName() );
            stInsert.setInt(4, runHeader.getRunId() );

            Date dTemp;
            Date dFinish;
            dTemp = runHeader.getRunDate();
            if ( dTemp != null )
                stInsert.setTimestamp(
                    5,
                    new java.sql.Timestamp( dTemp.getTime() )
                );
            else
                stInsert.setNull(5, java.sql.Types.TIMESTAMP);

            dFinish = runHeader.getFinishDate();
            if ( dFinish != null )
                stInsert.setTimestamp(
                    6,
                    new java.sql.Timestamp( dFinish.getTime() )
                );
            else
                stInsert.setNull(6, java.sql.Types.TIMESTAMP);

            stInsert.setInt(7, runHeader.getStatus() );
            stInsert.setString(8, runHeader.getStatusText() );
            stInsert.setInt(9, runHeader.getArchive() );
            stInsert.executeUpdate();
            stInsert.close();

            conn.commit();
            sbDebug.append("insert done.\r\n");
        } catch ( Exception ex ) {
            System.out.println("Exception adding run: " + sbDebug.toString() + "\r\n"+ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }      
        // Returns 0 when the header is null; on a failed insert it still returns the generated or
        // supplied number, and the header keeps the id set above even though the rollback removed
        // the row.
        return nRun;
    }

    // updates the status of a run
    public void setRunStatus( long runId, int status ) {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            String sqlUpdate =
                    "update runheaders set i_status = ? where i_run = ? ";
            PreparedStatement stUpdate = conn.prepareStatement(sqlUpdate);
            stUpdate.setInt(1, status);
            stUpdate.setLong(2, runId);
            stUpdate.executeUpdate();
            stUpdate.close();
            conn.commit();
        } catch (Exception ex) {
            System.out.println("Exception editing run: \r\n"+ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();} catch(Exception e){}
        }
    }
    

    /**
     * Removes every run header; unlike the other methods, errors here are passed to the caller
     * with no rollback.
     */
    public void deleteAllRuns() throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            String sSQLdelete = "delete from runheaders";
            PreparedStatement stDel = conn.prepareStatement( sSQLdelete );
            stDel.executeUpdate();
            stDel.close();
            conn.commit();
        } finally {
            try{conn.close();}catch(Exception e){}
        }
    }
    
    
    /**
     * reads the highest runId from the table runheaders and returns this + 1
     * as integer
     * 
     * @param conn an open connection
     * @return the next run
     * @throws SQLException 
     */
    public int getNextRun( Connection conn ) throws SQLException {
        int nRun = 0;
        if ( conn == null ) {
            return nRun;
        }
	// max(i_run) on an empty table gives SQL NULL, which getInt reads as 0, so the first run
	// number handed out is 1.
	String sRead = "select max(i_run) as runid from runheaders";
        
        PreparedStatement stRun = null;
        
        try {
            stRun = conn.prepareStatement( sRead );
            ResultSet rsRun = stRun.executeQuery();
            if ( rsRun.next() ) {
                nRun = rsRun.getInt(1);
            }
            rsRun.close();
        } catch ( Exception ex ) {
            throw new SQLException("Exception getting id: "+ex);
        } finally {
            if ( stRun != null ) {
                stRun.close();
            }
        }
        // add 1 to get the next one
        nRun = nRun + 1;
     
        return nRun;
    }
    
    
    
    
    /**
     * Registers a webservice for usage
     * 
     * @param webserviceInfo
     * @throws SQLException 
     */
    public void registerWebservice(WebserviceInfo webserviceInfo) throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            
            String sInsert = "insert into webservices( c_serviceclass, c_url, c_ip, i_port ) values ( ?, ?, ?, ? )";
            PreparedStatement stInsert = conn.prepareStatement(sInsert);
            
            stInsert.setString(1, webserviceInfo.getServiceClass());
            stInsert.setString(2, webserviceInfo.getServiceURL());
            stInsert.setString(3, webserviceInfo.getIP());
            stInsert.setInt(4, webserviceInfo.getPort());
            
            stInsert.executeUpdate();
            stInsert.close();
            conn.commit();
        } catch(Exception ex) {
            throw new SQLException("Exception registering webservice: "+ex);
        } finally {
            try{conn.close();} catch (Exception ex) {}
        }
        
        try{
            SystemUtilities.getInstance().startWebservice(webserviceInfo);
        } catch(Exception ex){
            throw new SQLException(ex);
        }
    }
    
    /**
     * Removes a webservice from the table webservices
     * 
     * @param webserviceInfo
     * @throws SQLException 
     */
    public void unregisterWebservice( WebserviceInfo webserviceInfo ) throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection();
            String sDelete = "delete from webservices where c_serviceclass = ?";
            PreparedStatement stDelete = conn.prepareStatement(sDelete);
            stDelete.setString(1, webserviceInfo.getServiceClass());
            stDelete.executeUpdate();
            stDelete.close();
            conn.commit();
        } catch(Exception ex) {
            throw new SQLException("Exception unregistering webservice: "+ex);
        } finally {
            try{conn.close();} catch (Exception ex) {}
        }
    }
    
    /**
     * returns all registered webservices
     * 
     * @return ArrayList<WebserviceInfo>
     * @throws SQLException 
     */
    public ArrayList<WebserviceInfo> getRegisteredWebservices() throws SQLException {
        ArrayList<WebserviceInfo> webserviceList = new ArrayList<WebserviceInfo>();
        
        Connection conn = null;
        try{
            conn= getDerbyConnection(false);
            String sRead = "select c_serviceclass, c_url, c_ip, i_port from webservices";
            PreparedStatement stRead = conn.prepareStatement(sRead);
            ResultSet rsRead = stRead.executeQuery();
            while(rsRead.next()) {
                WebserviceInfo webserviceInfo = new WebserviceInfo();
                webserviceInfo.setServiceClass(rsRead.getString(1));
                webserviceInfo.setServiceURL(rsRead.getString(2));
                webserviceInfo.setIP(rsRead.getString(3));
                webserviceInfo.setPort(rsRead.getInt(4));
                webserviceList.add(webserviceInfo);
            }
            rsRead.close();
            stRead.close();
        }catch(Exception ex){
            throw new SQLException("Exception reading webservices: "+ex);
        }finally{
            try{conn.close();}catch(Exception ex){}
        }
        return webserviceList;
    }
    
    // *** start: plugin registration
    public void registerPlugin( String className, String pluginName ) throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            PreparedStatement stWrite = conn.prepareStatement(
                "insert into plugins( "+
                    "c_name, c_descriptorclass, i_status ) values ( ?, ?, ? )"
            );
            stWrite.setString(1, pluginName);
            stWrite.setString(2, className );
            stWrite.setInt( 3, 0 );
            stWrite.executeUpdate();
            stWrite.close();
            conn.commit();
        } catch( Exception ex ) {
            try{conn.rollback();}catch(Exception e){}
            throw new SQLException("Exception resgistering plugin: "+ex);
        } finally {
            try{conn.close();} catch(Exception e){}
        }
    }
    
    
    /**
     * Removes every plugin row with this descriptor class.
     */
    public void unregisterPlugin(
        String className
    ) throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            PreparedStatement stDel = conn.prepareStatement(
                "delete from plugins where c_descriptorclass = ?"
            );
            stDel.setString(1, className);
            stDel.executeUpdate();
            stDel.close();
            conn.commit();
        }catch( Exception ex ) {
            try{conn.rollback();}catch(Exception e){}
            throw new SQLException("Exception resgistering plugin: "+ex);
        } finally {
            try{conn.close();} catch( Exception ex ) {}
        }
    }
}
