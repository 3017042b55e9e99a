package com.jaltelio.transport.utilities;

import com.jaltelio.form.model.ValueSet;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.SchedulerSet;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * Utilitieklasse zum Lesen aus der Scheduler-Tabelle
 */

public class DBUtilities {

  /**
   * Lesen des gewünschten JobBundles als String (für Anzeige bzw. Browser)
   */

  public String getTaskAsString(int nBundleNumber) {

    Connection derbyConn = null;
    String sDef = null;
    try {
      derbyConn = getDerbyConnection(false);
      PreparedStatement stDef = derbyConn.prepareStatement("select cl_descriptor from scheduler where i_lfdnr = ? and i_version = 0");
      stDef.setInt(1,nBundleNumber);
      ResultSet rsDef = stDef.executeQuery();
      if (rsDef.next()) {
        sDef = rsDef.getString(1);
      }
      rsDef.close();
      stDef.close();

      // Wenn kein Productive-Satz da ist, dann Config-Satz nehmen (der natürlich keine firstExec, lastExec etc. hat)

      if (sDef == null) {
        // Fallback to the configuration row (version -1), used only when no productive row
        // (version 0) exists for any bundle with this number. If both rows are missing, sDef stays
        // null and parsing fails into handleException.
        stDef = derbyConn.prepareStatement("select cl_descriptor from scheduler where i_lfdnr = ? and i_version = -1 and i_lfdnr not in ( select i_lfdnr from scheduler where i_version = 0)");
        stDef.setInt(1,nBundleNumber);
        rsDef = stDef.executeQuery();
        if (rsDef.next()) {
          sDef = rsDef.getString(1);
        }
        rsDef.close();
        stDef.close();
      }

      // Productive-Satz lesen

      XStream xstream = new XStream(new DomDriver());
      JobBundleDef bundleDef = (JobBundleDef)xstream.fromXML(sDef);
      SchedulerSet schedulerSet = bundleDef.getSchedulerSet();
      // The schedule dates are read by the bundle id stored in the XML, not by nBundleNumber; both
      // are expected to match.
      int nId = bundleDef.getBundleId();

      PreparedStatement stSched = derbyConn.prepareStatement("select dt_nextexec, dt_lastexec, dt_archexec from scheduler where i_lfdnr = ? and i_version = 0");
      stSched.setInt(1,nId);
      ResultSet rsSched = stSched.executeQuery();
      // Each date column must be non-null here; a null timestamp throws and the whole method
      // returns the unmodified XML read above.
      if (rsSched.next()) {
        Timestamp stNext = rsSched.getTimestamp(1);
        // java.sql.Date is stored into java.util.Date fields, so the time of day is still held in
        // the millisecond value.
        Date dNext = new java.sql.Date(stNext.getTime());
        Timestamp stLast = rsSched.getTimestamp(2);
        Date dLast = new java.sql.Date(stLast.getTime());
        Timestamp stArch = rsSched.getTimestamp(3);
        Date dArch = new java.sql.Date(stArch.getTime());
        schedulerSet.setFirstExecutionDate(dNext);
        schedulerSet.setLastExecutionDate(dLast);
        schedulerSet.setArchExecutionDate(dArch);
      }
      rsSched.close();

      bundleDef.setSchedulerSet(schedulerSet);
      // The returned XML is the stored descriptor with the three execution dates merged in from
      // the table columns.
      sDef = xstream.toXML(bundleDef);
    } catch (Exception ex) {
      try {
        // derbyConn may still be null if opening the connection failed; the empty catch absorbs
        // the resulting exception.
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return sDef;
  }

  /**
   * Lesen aller Bundles, die jetzt ausgeführt werden müssen
   * @return Vector (leer oder mit JobBundles)
   */

  public Vector<JobBundleDef> getJobBundlesToExecute() {
    Connection derbyConn = null;

    Vector<JobBundleDef> jobs = new Vector<JobBundleDef>();
    // The watcher list is loaded on its own connection before this query opens its connection.
    Vector<JobBundleDef> watcherJobs = getWatcherBundles();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where dt_nextexec <= current_timestamp and i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        int nLfdnr = rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        jobBundleDef.setBundleId(nLfdnr);

        boolean bAdd = true;

        // Nur 'echtes' Bundle, kein ExsoForm-Task (leeres Schedulerset)

        if (jobBundleDef.getSchedulerSet().getRepeatMinutes() == 0) {
          bAdd = false;
        }

        // Nur WatcherBundles ausfiltern

        if (bAdd) {
          Iterator<JobBundleDef> watcherIterator = watcherJobs.iterator();
          while (watcherIterator.hasNext()) {
            JobBundleDef watcherBundleDef = watcherIterator.next();
            // Bundles are matched by the row number (i_lfdnr), which both queries set into the
            // bundle id.
            if (watcherBundleDef.getBundleId() == nLfdnr) {
              bAdd = false;
              break;
            }
          }
        }

        // ...und die Persistor-Bundles ebenso

        if (bAdd) {
          Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
          while (jobIterator.hasNext()) {
            JobDef jobDef = jobIterator.next();
            String jobDefName = jobDef.toString();
            if (jobDefName.equals(JobDef.JOBDEF_XMLPERSISTENCE)) {
              bAdd = false;
              break;
            }
          }
        }

        // contains relies on JobBundleDef equality; a row is added at most once per equal
        // definition.
        if (bAdd && !jobs.contains(jobBundleDef)) {
          jobs.addElement(jobBundleDef);
        }
      }
      // The query is read-only; the commit only ends the transaction opened with auto-commit off.
      derbyConn.commit();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobs;
  }

  /**
   * Lesen aller Watcher-Bundles, die grundsätzlich ausgeführt werden müssen
   * @return Vector (leer oder mit JobBundles)
   */
  @Deprecated
  public Vector<JobBundleDef> getWatcherBundles() {
    Connection derbyConn = null;

    Vector<JobBundleDef> jobBundles = new Vector<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        int nLfdnr = rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        boolean watcherJob = false;
        Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
        while (jobIterator.hasNext()) {
          JobDef jobDef = jobIterator.next();
          // A bundle counts as a watcher if any of its jobs is one of these file or import
          // readers. The id is set only for watcher bundles, which are the only ones returned.
          if (   jobDef.toString().equals(JobDef.JOBDEF_CSVREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_EXCELREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_EFATTACHMENTREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_EFCONTENTIMPORTER)
              || jobDef.toString().equals(JobDef.JOBDEF_XML2PDF)
              || jobDef.toString().equals(JobDef.JOBDEF_DTAUSREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_FILEMOVER)
              || jobDef.toString().equals(JobDef.JOBDEF_PDFSENDER)) {
            watcherJob = true;
            jobBundleDef.setBundleId(nLfdnr);
          }
        }
        if (watcherJob) {
          jobBundles.addElement(jobBundleDef);
        }
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

  /**
   * Lesen aller Watcher-Bundles, die grundsätzlich ausgeführt werden müssen
   * @return ArrayList (leer oder mit JobBundles)
   */

  public ArrayList<JobBundleDef> getWatcherJobBundles() {
    Connection derbyConn = null;

    ArrayList<JobBundleDef> jobBundles = new ArrayList<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      // Watcher bundles are selected by the i_watcher flag on inactive rows, unlike
      // getWatcherBundles, which inspects the job types of active rows.
      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 0 and i_watcher != 0 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        // The row number is read but discarded, so the bundle id comes only from the XML.
        rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        jobBundles.add(jobBundleDef);
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

  /**
   * Lesen aller Workflow-Bundles
   * @return ArrayList (leer oder mit JobBundles)
   */

  public ArrayList<JobBundleDef> getWorkflowJobBundles() {
    Connection derbyConn = null;

    ArrayList<JobBundleDef> jobBundles = new ArrayList<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 0 and i_workflow != 0 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        // The row number is discarded here, as in getWatcherJobBundles.
        rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        jobBundles.add(jobBundleDef);
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }  
  /**
   * Lesen aller WebDAV-Bundles
   * @return Vector (leer oder mit JobBundles)
   */

  public Vector<JobBundleDef> getWebDAVBundles() {
    Connection derbyConn = null;

    Vector<JobBundleDef> jobBundles = new Vector<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        int nLfdnr = rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        boolean watcherJob = false;
        Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
        while (jobIterator.hasNext()) {
          JobDef jobDef = jobIterator.next();
          if (jobDef.toString().equals(JobDef.JOBDEF_WEBDAVRECEIVER)) {
            watcherJob = true;
            jobBundleDef.setBundleId(nLfdnr);
          }
        }
        if (watcherJob) {
          jobBundles.addElement(jobBundleDef);
        }
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

  /**
   * Lesen des gewünschten Bundles
   * @param nBundle Bundle-Nr. (i_lfdnr)
   * @return JobBundleDef
   */

  public JobBundleDef getJobBundle(int nBundle) {
    JobBundleDef bundleDef = null;
    Connection derbyConn = null;

    try {
      derbyConn = getDerbyConnection(false);
      String sSql = "select cl_descriptor from scheduler where i_lfdnr = ? and i_version = 0";
      PreparedStatement stRead = derbyConn.prepareStatement(sSql);
      stRead.setInt(1,nBundle);
      ResultSet rsRead = stRead.executeQuery();
      // Returns null if no productive row exists or if reading fails; no fallback to the
      // configuration row.
      if (rsRead.next()) {
        String sXML = rsRead.getString(1);
        XStream xstream = new XStream(new DomDriver());
        bundleDef = (JobBundleDef)xstream.fromXML(sXML);
      }
      rsRead.close();
      stRead.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return bundleDef;
  }

  /**
   * Lesen aller Bundles, die Inhalte für EF ex-/importieren
   * @return Vector (leer oder mit JobBundles)
   */

  @Deprecated
  public Vector<JobBundleDef> getExsoFormJobBundles() {
    Connection derbyConn = null;

    Vector<JobBundleDef> jobBundles = new Vector<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select cl_descriptor from scheduler where i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        String sDef = rsDef.getString(1);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        boolean exsoFormJob = false;
        Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
        while (jobIterator.hasNext()) {
          JobDef jobDef = jobIterator.next();
          String jobDefName = jobDef.toString();
          if (   jobDefName.equals(JobDef.JOBDEF_XMLPERSISTENCE)
              || jobDefName.equals(JobDef.JOBDEF_EFCONTENTEXPORTER)
              || jobDefName.equalsIgnoreCase(JobDef.JOBDEF_EFCONTENTPERSISTOR)) {
            exsoFormJob = true;
            break;
          }
        }
        if (exsoFormJob) {
          jobBundles.addElement(jobBundleDef);
        }
      }
      derbyConn.commit();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

  /**
   * Nächsten Ausführungszeitpunkt berechnen und in Bundle-Tabelle einstellen
   * Die Setzung der Felder 'dt_arch...' (Archiv-Spiegel) wird hier erledigt
   * @param derbyConn Derby-Connection
   * @param jobBundleDef Zugehöriges JobBundleDef-Objekt
   * @param startTime akt. Ausführungszeitpunkt
   * @throws Exception bei Fehlern beim Update
   */

  public void setNextExecutionTime(Connection derbyConn, JobBundleDef jobBundleDef, Date startTime) throws Exception {
    // dt_archexec must take the old dt_lastexec in the same statement, before dt_lastexec is
    // overwritten; the SQL assignments read the pre-update row values.
    String sSql = "update scheduler set dt_archexec = dt_lastexec, dt_nextexec = ?, dt_lastexec = ?, i_visible = ? where i_lfdnr = ? and i_version = 0";
    try {
      PreparedStatement updateStatement = derbyConn.prepareStatement(sSql);
      SchedulerSet schedulerSet = jobBundleDef.getSchedulerSet();
      int nRepeatMinutes = schedulerSet.getRepeatMinutes();
      String repeatUnit = schedulerSet.getRepeatUnit();
      // A missing unit counts as minutes.
      if (repeatUnit == null) {
        repeatUnit = "m";
      }
      // One minute in milliseconds. "h" gives 3,600,000 and "d" gives 86,400,000; any other unit,
      // including "M", keeps the minute factor.
      long timeMultiplicator = 60000;
      if (repeatUnit.equals("h")) {
        timeMultiplicator *= 60;
      } else if (repeatUnit.equals("d")) {
        timeMultiplicator *= 60*24;
      }

      long nextTime = startTime.getTime();
      // With a repeat of zero or less, nextTime stays equal to startTime, so the bundle is due
      // again immediately.
      if (nRepeatMinutes > 0) {
        if (!repeatUnit.equals("M")) {
          // nRepeatMinutes is an int and timeMultiplicator a long, so the product is computed in
          // long and large day counts do not overflow int.
          nextTime = startTime.getTime()+(nRepeatMinutes*timeMultiplicator);
          // If startTime lies more than one interval in the future, scheduling restarts from
          // startTime itself and startTime is reset to now; startTime is not used after this
          // point.
          if (nextTime > System.currentTimeMillis()+(nRepeatMinutes*timeMultiplicator)) {
            nextTime = startTime.getTime();
            startTime = new Date(System.currentTimeMillis());
          }
          // Catch-up loop: intervals missed while the scheduler was down are skipped, not
          // replayed. Example: start 10:00, repeat 15 minutes, now 10:50 gives 10:15, then steps
          // to 11:00.
          while (nextTime < System.currentTimeMillis()) {
            nextTime += nRepeatMinutes*timeMultiplicator;
          }
        } else {

          // repeatUnit === M!!!

          Calendar calendar = GregorianCalendar.getInstance();
          calendar.setTimeInMillis(startTime.getTime());
          while (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.MONTH, nRepeatMinutes);
          }
          nextTime = calendar.getTimeInMillis();
        }
      }
      updateStatement.setTimestamp(1, new Timestamp(nextTime));
      updateStatement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      updateStatement.setInt(3, schedulerSet.getVisible());
      updateStatement.setInt(4, jobBundleDef.getBundleId());
      updateStatement.executeUpdate();
      updateStatement.close();
    } catch (Exception ex) {
      // Only the message is kept and the original stack trace is lost; the caller owns the
      // connection and decides on commit or rollback.
      throw new Exception("Exception updating jobBundle: "+ex.getMessage()); // Hier nicht mehr handeln
    }
  }

  public LocalDataset getDataset(Datasource datasource, String tableName, ValueSet valueSet) throws SQLException {
    // Delegates with a null first argument to the four-argument overload.
    return getDataset(null, datasource, tableName, valueSet );
  }
}
