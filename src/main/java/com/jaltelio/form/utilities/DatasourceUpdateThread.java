/*
 * Fills the local cache table for one datasource on a background thread and exposes progress, a
 * status line and a detailed status through fields that a caller can poll. run passes the status
 * info from the constructor to fillCache, which takes one of two paths. For a remote datasource it
 * fetches an XML-serialized Dataset from the server registered for the datasource's domain and
 * writes its rows into the cache. For a local datasource it opens a JDBC connection, counts the
 * query's rows and copies them row by row. Both write paths delete the cache table contents first
 * and commit only after the last insert, so a failure rolls back to the previous rows.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.communications.SqlUtilities;
import com.jaltelio.form.model.DataCacheStatusInfo;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.restful.RemoteSQLRestfulService;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.transport.restful.def.RemoteSQLRestful;
import com.thoughtworks.xstream.XStream;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Each instance handles one fill for one status info object; run writes the progress and status
 * fields while it works, and the getters read them.
 */
public class DatasourceUpdateThread extends Thread 
{
   /**
    * Used only on the local path, to open the source connection named by the datasource's
    * connection descriptor.
    */
   private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
   private DataCacheStatusInfo statusInfo = null; 
   private SqlUtilities sqlUtilities = new SqlUtilities();
   /**
    * Shared singleton that supplies the cache connection for both write paths.
    */
   private DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance(); 
   private Translator translator       = Translator.getInstance();
   private int nProgress                = 0;
   private String sStatus              = new String();
   private String sDetailedStatus      = new String();
   /**
    * Formats the estimated remaining time of the local copy as minutes and seconds from a Date
    * built out of a millisecond span.
    */
   private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
   
   /**
    * Strategy codes compared in fillCache; the full strategy is forced for a first load, for a
    * datasource without a synchronize item, or for fewer than 100 rows.
    */
   public static int UPDATE_STRATEGY_FULL = 0;
   public static int UPDATE_STRATEGY_DIFFERENTIAL = 1;
   
   /**
    * The status info supplies the datasource, the data model UID, the datasource name and the last
    * update time used by the methods below.
    */
   public DatasourceUpdateThread(DataCacheStatusInfo statusInfo)
   {
      this.statusInfo = statusInfo;
   }
   
   /**
    * Thread body: performs one cache fill and returns; its outcome is seen only through the
    * progress and status getters.
    */
   public void	run()
   {
      fillCache(statusInfo);
   }
   
   /**
    * Progress runs in stages: 1 once connected, 2 once counted, 3 once the table is cleared, then
    * a rising percentage, and 100 when done; failures set it back to 0.
    */
   private void fillCache(DataCacheStatusInfo statusInfo)
   {
      setStatus(translator.translate("Prüfe Datenquelle"));
      Datasource datasource = statusInfo.getDatasource();
      int nRows = 0;
      // Without a datasource there is nothing to count or copy, so the fill ends before any
      // connection is opened.
      if(datasource==null)
      {
         setStatus(translator.translate("Keine Verbindungsdaten!"));
         setProgress(0);
         return;   
      }
      if(datasource.getIsRemote())
      {
         // ********************************************************************************
         // Remote-Query:
         // Synchronisations-Aufruf für die Query auf dem Server, danach wird das Update 
         // mit den gelieferten Daten durchgeführt. 
         // ********************************************************************************
         setStatus("remote datasource ");
         StringBuffer statusBuffer = new StringBuffer();
         // If the reply is null or empty, this empty Dataset is kept, so the cache table is
         // cleared and no rows are written.
         Dataset dataset = new Dataset(datasource);
         // besorge den Server:
         ExsoFlowServerInfo serverInfo = ConnectivityManager.getInstance().getServerInfo(datasource.getExsoFlowDomain());
         // No server registered for the datasource's domain: the update ends here.
         if(serverInfo==null)
         {
            setStatus(translator.translate("Keine Verbindungsdaten!"));
            setProgress(0);
            return;
         }
         // Collects the server name and port so that a failed fetch can report which server was
         // asked.
         statusBuffer.append("to ExsoFlow-Server " + serverInfo.getServerName() + " (Port " + serverInfo.getPublicPort() + ")");
         RemoteSQLRestfulService remoteSQLRestfulService = new RemoteSQLRestfulService(serverInfo);
         RemoteSQLRestful remoteSQLRestful = remoteSQLRestfulService.getInterface();
         // This XStream turns the XML reply back into a Dataset; the cast assumes the reply is a
         // serialized Dataset.
         XStream xstream = RemoteSQLRestfulService.getReplyXStream();
         try
         {
            // The server runs the query by datasource name, so only the name is sent and not the
            // SQL.
            String xmlDataset = remoteSQLRestful.executeRemoteSQLForSynchronization(datasource.getName());
            if(xmlDataset!=null&&xmlDataset.length()>0)
               dataset = (Dataset)xstream.fromXML(xmlDataset);
         }
         catch(Exception ex)
         {
            // The detailed status then reads as the server description followed by the exception
            // on its own line.
            statusBuffer.append("\r\n");
            statusBuffer.append(ex);
            setDetailedStatus(statusBuffer.toString());
            // A failed fetch ends the update here, so the cache keeps the rows it has.
            setStatus(translator.translate("Abbruch: ") + ex.getMessage());
            setProgress(0);
            return;
         }
         try             // mache also jetzt das komplette Update des Caches mit den Daten
         {
            // Write errors are caught and shown inside the called method; this handler shows only
            // what escapes it.
            performFullUpdateOfRemoteDatasource(datasource,dataset);
         }
         catch(Exception ex)
         {
            new ErrorHandler(ex).show();
         }
      }
      else
      {
         // ********************************************************************************
         // Lokal-Query: 
         // ********************************************************************************
         Connection conn = null;
         try
         {
            // Any failure here, including a missing driver or a refused login, leads into the
            // catch below and ends the fill.
            conn = connectionManager.getConnection(datasource.getConnectionDescriptor());
            setStatus(translator.translate("Verbindung aufgebaut."));
            setProgress(1);
         }
         catch(Exception ex)
         {
            // The status line states only that no connection was possible, while the detailed
            // status carries the message and every stack frame, one per line.
            setStatus(translator.translate("Keine Verbindung zur Datenquelle möglich."));
            StringBuffer statusBuffer = new StringBuffer();
            statusBuffer.append(ex.getMessage() + "\r\n");
            for(int i=0; i<ex.getStackTrace().length; i++)
            {
               statusBuffer.append(ex.getStackTrace()[i].toString() + "\r\n");
            }
            setDetailedStatus(statusBuffer.toString());
            setProgress(0);
            try
            {
               conn.close();            
            }
            catch(Exception exx)
            {}
            return;
         }
         // The outer try/finally closes the source connection on every exit, including the return
         // from the inner catch.
         try
         {
            try
            {
               // Starts as differential, and the checks below can only lower it to full.
               int updateStrategy = UPDATE_STRATEGY_DIFFERENTIAL;
               // Lastupdate auf Epoche? Dann gab es die Daten zuvor noch nicht, 
               // also führen wir gleich ein vollständiges Update durch 
               if(statusInfo.getLastUpdate().equals(new Date(0)))
               {
                  updateStrategy = UPDATE_STRATEGY_FULL;
               }
               // Without a synchronize item there is no column to compare changes by, so a full
               // update is chosen.
               if(datasource.getSynchronizeItem()==null)
                  updateStrategy = UPDATE_STRATEGY_FULL;
               // ************************************************************************
               // nun ermittle die Anzahl der Ergebniszeilen:
               // ************************************************************************
               nRows = getResultSetSize(conn,datasource);
               // nRows is the sum over all union parts as counted by getResultSetSize.
               setStatus(translator.translate("Datenquelle hat insgesamt ") + String.valueOf(nRows) + translator.translate(" Datensätze."));
               setProgress(2);
               // ************************************************************************
               // bei wenigen Einträgen lohnt kein Differentialupdate, also lieber 
               // vollständig updaten:
               // ************************************************************************
               if(updateStrategy == UPDATE_STRATEGY_DIFFERENTIAL && nRows<100)
               {
                  updateStrategy = UPDATE_STRATEGY_FULL;
               }
               if(updateStrategy==UPDATE_STRATEGY_FULL)
               {
                  // nRows is passed on only to estimate progress and the remaining time during the
                  // copy.
                  performFullUpdate(nRows,conn);
               }
               else
               {
                  performFullUpdate(nRows,conn);
               }
            // Reached only when performFullUpdate went through; its errors land in the catch below.
            setStatus(String.valueOf(nRows) + translator.translate(" Datensätze übertragen."));
            setProgress(100);
            }
            catch(Exception ex)
            {
               // Unlike the connection failure above, the detailed status here holds only the
               // stack frames, without the message.
               setStatus(translator.translate("Abbruch: " + ex.getMessage()));
               StringBuffer statusBuffer = new StringBuffer();
               for(int i=0; i<ex.getStackTrace().length; i++)
               {
                  statusBuffer.append(ex.getStackTrace()[i].toString() + "\r\n");
               }
               setDetailedStatus(statusBuffer.toString());
               setProgress(0);
               return;
            }
         }
         finally
         {
            try
            {
               // Close errors are ignored, since the fill has already ended by this point.
               conn.close();            
            }
            catch(Exception ex)
            {}
         }
      }
   }
   
   /**
    * Plain field write: each stage replaces the previous value rather than adding to it.
    */
   public void setProgress(int nProgress)
   {
      this.nProgress = nProgress;
   }
   
   public int getProgress()
   {
      return(this.nProgress);
   }
   
   /**
    * Holds only the latest message, so a caller polling slowly sees only the newest stage.
    */
   public void setStatus(String sStatus)
   {
      this.sStatus = sStatus;
   }
   
   public String getStatus()
   {
      return(this.sStatus);
   }
   
   /**
    * Replaced rather than appended: it holds either stack frames or the server description with
    * the exception text.
    */
   public void setDetailedStatus(String sDetailedStatus)
   {
      this.sDetailedStatus = sDetailedStatus;
   }
   
   public String getDetailedStatus()
   {
      return(this.sDetailedStatus);
   }
   
   /**
   * liest die Zeilenanzahl der Query des Datasource-Objektes aus.
   * ACHTUNG: die Ergebnis-Variable ist vom Typ int und reicht also nur
   * bis Integer.MAX_VALUE Ergebniszeilen.
   */
   public int getResultSetSize(Connection conn, Datasource datasource) throws SQLException
   {
      // Sum of the counts of all union parts; 0 is returned for a null connection or datasource.
      int nRows = 0;
      if(conn!=null&&datasource!=null)
      {
         try
         {
            // SELECT COUNT(*): statt den Daten einfach nur die Datensatzanzahl aus dem Resultat holen..
            String sQuery = datasource.getQuery();
            // The same normalization is applied in performFullUpdate, so the count and the copy
            // run on the same text.
            sQuery = sqlUtilities.normalizeQuery(sQuery,false);
            // zerlegt das Query in einzelne Teile, falls 
            // irgendwo ein union drankommt:
            Vector<String> queryPartVector = sqlUtilities.getQueryParts(sQuery);
            Iterator<String> partIterator = queryPartVector.iterator();
            while(partIterator.hasNext())
            {
               String sPart = partIterator.next();
               // Variables are read before parseVariables rewrites them, so each named parameter
               // still gets exactly one bound value below.
               Vector vVariables = sqlUtilities.getVariables(sPart);
               // macht aus den verschiedenen benannten Parametern Positionsparameter:
               sPart = sqlUtilities.parseVariables(sPart);
               // Suche den Fromteil des Queries, neuer Ursprungswert wird dieser 
               // Stringteil dann; ein FROM in Klammern (Unterabfrage) oder am Ende
               // eines Namens wird übersprungen
               int nIndex = sPart.toUpperCase().indexOf("FROM ");
               // Skips any FROM that bracketsOpenOnPosition counts as inside brackets or that is
               // not preceded by whitespace; e.g. in "select (select max(x) from u) m from t" the
               // part becomes "from t".
               while(nIndex>0 && (sqlUtilities.bracketsOpenOnPosition(sPart,nIndex)!=0 || !Character.isWhitespace(sPart.charAt(nIndex-1))))
                  nIndex = sPart.toUpperCase().indexOf("FROM ",nIndex+1);
               // A part without a usable FROM ends the count at once, returning only the rows
               // counted for the earlier parts.
               if(nIndex==-1)
               {
                  return(nRows);
               }
               else
                  sPart = sPart.substring(nIndex);
               // Example: "select name, id from customers where name like ?" becomes "select
               // count(*) from customers where name like ?".
               sPart = "select count(*) " + sPart;
               PreparedStatement stSize = conn.prepareStatement(sPart);
               // Binds "%" to every parameter, as the copy does, so the count covers the same rows
               // that are later copied.
               for(int i=0;i<vVariables.size();i++)
               {
                  // ignoriert die Angaben zu den Variablen, wir gehen einfach von %-Wildcard aus
                  stSize.setString(i+1,"%");
               }
               ResultSet rsSize = stSize.executeQuery();
               if(rsSize.next()==true)
               {
                  // Example: two union parts counting 40 and 60 rows give 100.
                  nRows += rsSize.getInt(1);
               }
               rsSize.close();
               stSize.close();
            }
            return(nRows);
         }
         catch(Exception ex)
         {
            // The rollback runs on the source connection, and the error is rethrown as an
            // SQLException that carries only the message, which fillCache's catch then reports.
            conn.rollback();
            throw new SQLException(ex.getMessage());
         }
      }
      return(nRows);   
   }
   
   /**
    * Replaces the cache table contents with the rows of the datasource query, then stamps
    * lastupdate in the datasources table. Errors are shown, rolled back and rethrown.
    */
   private void performFullUpdate(int nRows, Connection conn) throws SQLException
   {
      // Without status info the method returns without touching the cache.
      if(statusInfo==null)
         return;
      Datasource datasource = statusInfo.getDatasource();
      String sSchema    = statusInfo.getDataModelUID();
      // Example: a UID "ab-12" gives the schema name "EFab_12".
      sSchema           = sSchema.replace("-","_");
      sSchema          = "EF" + sSchema;
      // hinweis: Name der Datasource = Name der Tabelle
      String sTable     = datasource.getName();     
      Connection derbyConn = null;
      try
      {
         // Everything up to the commit below runs in one transaction on this connection, which is
         // why the delete can still be rolled back.
         derbyConn = cacheUtilities.getDerbyConnection();
         // Derby -> Tabelleninhalt löschen:
         PreparedStatement stDelete = derbyConn.prepareStatement("delete from " + sSchema + "." + sTable);
         stDelete.execute();
         // ...gespeichert wird erst mit den neuen Daten, so holt ein Abbruch die alten zurück.
         setStatus(translator.translate("Komplettes Update, lokale Daten bereinigt."));
         setProgress(3);
         // Normalized and parsed the same way as in getResultSetSize, with variables read before
         // parseVariables.
         String sQuery = datasource.getQuery();
         sQuery = sqlUtilities.normalizeQuery(sQuery,false);
         Vector vVariables = sqlUtilities.getVariables(sQuery);
         sQuery = sqlUtilities.parseVariables(sQuery);
         // Example: with items id and name this builds "insert into EFab_12.cust( id,name ) values
         // ( ?, ?)" after each trailing comma is cut off.
         String sWrite = "insert into " + sSchema + "." + sTable + "( ";
         
         // Item i is read from result column i+1, so the query must return its columns in the
         // order of the items.
         Vector<DBColumnDescriptor> vItems = datasource.getItems();
         Iterator<DBColumnDescriptor> iItems = vItems.iterator();
         while(iItems.hasNext())
         {
            DBColumnDescriptor columnDescriptor = iItems.next();
            sWrite+=columnDescriptor.getName();
            sWrite+=",";
         }
         sWrite=sWrite.substring(0,sWrite.length()-1);
         sWrite+=" ) values (";
         for(int i=0;i<vItems.size();i++)
         {  
            sWrite+=" ?,";
         }
         sWrite=sWrite.substring(0,sWrite.length()-1);
         sWrite+=")";
         PreparedStatement stRead = conn.prepareStatement(sQuery);
         for(int i=0;i<vVariables.size();i++)
         {
            // ignoriert die Angaben zu den Variablen, wir gehen einfach von %-Wildcard aus
            stRead.setString(i+1,"%");
         }
         // One insert statement is prepared once and executed again for each row read.
         PreparedStatement stWrite = derbyConn.prepareStatement(sWrite);
         ResultSet rsRead = stRead.executeQuery();
         int nCounter        = 0;
         int nInfoCounter    = 0;
         Date startTime      = new Date(System.currentTimeMillis());
         int nTempProgress   = 0;
         while(rsRead.next()==true)
         {
            nCounter++;
            nInfoCounter++;
            // Status and progress are refreshed only every 50 rows to keep the work per row small.
            if(nInfoCounter==50)
            {
               nInfoCounter = 0;
               // Guards the division below when the count came back as 0.
               if(nRows==0)
               {
                  nRows=1;
               }
               // Example: 500 of 2000 rows gives 100*500/2000 = 25.
               nTempProgress = 100*nCounter/nRows;
               // Values up to 3 are not shown, so the progress never falls below the "table
               // cleared" stage.
               if(nTempProgress>3)
               {
                  setProgress(nTempProgress);
                  String statusString = translator.translate("Datensatz") + " " + String.valueOf(nCounter) + "/" + String.valueOf(nRows);
                  Long diffMilli      = System.currentTimeMillis() - startTime.getTime();
                  // Remaining time is total × elapsed / done − elapsed; e.g. 2000 rows, 500 done
                  // after 10000 ms gives 40000 − 10000 = 30000 ms, shown as "00:30".
                  Long leftMilli      = ((Long)(nRows * diffMilli / nCounter) - diffMilli);
                  Date diffDate       = new Date(leftMilli.longValue());
                  statusString        = statusString + " " + translator.translate("Restdauer") + ": " + timeFormat.format(diffDate);
                  setStatus(statusString);
               }               
            }
            for(int i=0;i<vItems.size();i++)
            {
               DBColumnDescriptor columnDescriptor = vItems.get(i);
               // The column's field type chooses the getter and setter pair, so values keep their
               // type between source and cache.
               int nDataType = columnDescriptor.getDataTypeForValidatedTextField();
               if(nDataType==JValidatedTextField.TYPE_NUMBER)
               {
                  // Read and written as long; a NULL in the source stays NULL in the cache.
                  stWrite.setLong(i+1,rsRead.getLong(i+1));      
                  if(rsRead.wasNull())
                     stWrite.setNull(i+1,java.sql.Types.BIGINT);
               }
               else if(nDataType==JValidatedTextField.TYPE_BIGDECIMAL)
               {
                  // getBigDecimal returns null for a NULL, so no wasNull check is needed here.
                  stWrite.setBigDecimal(i+1,rsRead.getBigDecimal(i+1));
               }
               else if(nDataType==JValidatedTextField.TYPE_DATE)
               {
                  // date, time and timestamp columns alike, into the cache's timestamp column
                  stWrite.setTimestamp(i+1,rsRead.getTimestamp(i+1));
               }
               else if(nDataType==JValidatedTextField.TYPE_DATETIME)
               {
                  // Date-time columns take the same timestamp path as date columns.
                  stWrite.setTimestamp(i+1,rsRead.getTimestamp(i+1));
               }
               else
               {
                  // All other types are copied as strings.
                  stWrite.setString(i+1,rsRead.getString(i+1));    
               }
            }
            stWrite.executeUpdate();
         }
         rsRead.close();
         stRead.close();
         stWrite.close();
         // The stamp is the current time; fillCache compares lastupdate with the epoch to detect a
         // first load.
         PreparedStatement stLastUpdate = derbyConn.prepareStatement("update " + "datasources" + " set lastupdate = ? where datamodeluid = ? and datasourcename = ?");
         stLastUpdate.setTimestamp(1,new java.sql.Timestamp(System.currentTimeMillis()));
         stLastUpdate.setString(2,statusInfo.getDataModelUID());
         stLastUpdate.setString(3,statusInfo.getDatasourceName());
         stLastUpdate.executeUpdate();
         stLastUpdate.close();
         // The delete, the inserts and the lastupdate stamp are committed together after the last row.
         derbyConn.commit();
      }
      catch(Exception ex)
      {
         try
         {
            derbyConn.rollback();
         }
         catch(Exception excom)
         {}
         // The error is shown here and then rethrown, so fillCache also ends with "Abbruch" and
         // progress 0.
         new ErrorHandler(ex).show();
         throw ex;
      }
      finally
      {
         try
         {
            derbyConn.close();
         }
         catch(Exception ex)
         {}
      }
   }
   
   private void performDifferentialUpdate(Connection conn) throws SQLException
   {
      if(statusInfo==null)
         return;
   }
   
   private void performFullUpdateOfRemoteDatasource(Datasource datasource, Dataset dataset)
   {
      // Row count of the received Dataset, used only to compute progress.
      int nTotalRows      = dataset.getRowCount();
      String sSchema      = statusInfo.getDataModelUID();
      // Same schema derivation as in performFullUpdate, so both paths write to the same cache
      // table.
      sSchema             = sSchema.replace("-","_");
      sSchema             = "EF" + sSchema;
      // hinweis: Name der Datasource = Name der Tabelle
      String sTable       = datasource.getName();
      Connection derbyConn = null;
      try
      {
         derbyConn               = cacheUtilities.getDerbyConnection();
         // Derby -> Tabelleninhalt löschen:
         PreparedStatement stDelete = derbyConn.prepareStatement("delete from " + sSchema + "." + sTable);
         stDelete.execute();
         // ...gespeichert wird erst mit den neuen Daten, so holt ein Abbruch die alten zurück.
         setStatus(translator.translate("Komplettes Update von Remote-SQL-Datenquelle, lokale Daten bereinigt.") + " " + String.valueOf(nTotalRows) + " " + translator.translate("Zeilen."));
         setProgress(3);
         String sQuery           = datasource.getQuery();
         sQuery                  = sqlUtilities.normalizeQuery(sQuery,false);
         sqlUtilities.getVariables(sQuery);
         sQuery                  = sqlUtilities.parseVariables(sQuery);
         String sWrite           = "insert into " + sSchema + "." + sTable + "( ";
         // DBColumnDescriptoren zurückholen, müssen auch in dataset noch intern vorhanden sein!
         Vector<DBColumnDescriptor> vItems = datasource.getItems();
         Iterator<DBColumnDescriptor> iItems = vItems.iterator();
         while(iItems.hasNext())
         {
            DBColumnDescriptor columnDescriptor = iItems.next();
            sWrite+=columnDescriptor.getName();
            sWrite+=",";
         }
         sWrite=sWrite.substring(0,sWrite.length()-1);
         sWrite+=" ) values (";
         for(int i=0;i<vItems.size();i++)
         {  
            sWrite+=" ?,";
         }
         sWrite=sWrite.substring(0,sWrite.length()-1);
         sWrite+=")";
         PreparedStatement stWrite = derbyConn.prepareStatement(sWrite);
         Vector<DBColumnDescriptor> items = datasource.getItems();
         int nWrittenRows = 0;
         // The Dataset acts as a cursor, and each next() moves to the following row.
         while(dataset.next()==true)
         {
            nWrittenRows++;
            for(int i=0; i<items.size(); i++)
            {
               DBColumnDescriptor columnDescriptor = items.get(i);
               // Types here are compared against the Datafield constants, and time values are also
               // written as timestamps.
               if(columnDescriptor.getDataTypeForValidatedTextField()==Datafield.TYPE_STRING)
               {
                  // getString would turn a NULL into the text "null"; a NULL stays NULL
                  stWrite.setString(i+1,dataset.getValue(i)==null ? null : dataset.getString(i));      
               } 
               else if(columnDescriptor.getDataTypeForValidatedTextField()==Datafield.TYPE_NUMBER)
               {
                  // Written as int, so numbers beyond the int range cannot be stored correctly on
                  // this path; a NULL stays NULL.
                  if(dataset.getValue(i)==null)
                     stWrite.setNull(i+1,java.sql.Types.BIGINT);
                  else
                     stWrite.setInt(i+1,dataset.getInt(i));      
               } 
               else if(columnDescriptor.getDataTypeForValidatedTextField()==Datafield.TYPE_DATE || 
                  columnDescriptor.getDataTypeForValidatedTextField()==Datafield.TYPE_TIME || 
                  columnDescriptor.getDataTypeForValidatedTextField()==Datafield.TYPE_DATETIME)
               {
                  // A NULL date value stays NULL.
                  // Stored as timestamp, so times keep their time of day.
                  Date dValue = dataset.getDate(i);
                  Timestamp sqlTimestamp = dValue==null ? null : new Timestamp(dValue.getTime());
                  stWrite.setTimestamp(i+1,sqlTimestamp);      
               } 
               else if(columnDescriptor.getDataTypeForValidatedTextField()==Datafield.TYPE_BIGDECIMAL)
               {
                  // A null BigDecimal is passed straight to the statement and stored as NULL.
                  BigDecimal decValue = dataset.getBigDecimal(i);
                  stWrite.setBigDecimal(i+1,decValue);      
               } 
               else 
               {
                  // Remaining types are stored as the text form of the value.
                  stWrite.setString(i+1,String.valueOf(dataset.getValue(i)));      
               }
            }
            stWrite.executeUpdate();
            // Example: after 30 of 120 rows, 3000/120 = 25, so progress is 28; the cap at 97 keeps
            // it from going above 100.
            int decPercent = 100*nWrittenRows;
            decPercent = decPercent/nTotalRows;
            if(decPercent>97)
               decPercent = 97;
            setProgress(3 + decPercent);
         }
         // lastupdate wird bei Remote-Datenquellen nicht aktualisiert
         stWrite.close();
         // A single commit covers the delete and all inserts, so readers of the cache see either
         // the old rows or the new ones.
         derbyConn.commit();
         // Reached only after the commit, so 100 means the new rows are stored.
         setProgress(100);
      }
      catch(Exception ex)
      {
         // The error is shown but not rethrown, so fillCache sees a normal return and its own
         // handler is not reached.
         setProgress(0);
         try
         {
            derbyConn.rollback();
         }
         catch(Exception excom)
         {}
         new ErrorHandler(ex).show();
      }
      finally
      {
         try
         {
            // Close errors are ignored because the commit or rollback has already been done.
            derbyConn.close();
         }
         catch(Exception ex)
         {}
      }
   }
   
}
