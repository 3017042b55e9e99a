package com.jaltelio.transport.scheduler;

import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.job.BasicJob;
import com.jaltelio.transport.job.JobBundle;
import com.jaltelio.transport.plugin.ExsoFlowPlugin;
import com.jaltelio.transport.utilities.DBUtilities;
import com.jaltelio.transport.utilities.JobExecutionInfo;
import com.jaltelio.transport.utilities.LocalDataset;
import com.jaltelio.transport.utilities.ManagementUtilities;

import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Scheduler führt die fälligen JobBundles der Scheduler-Tabelle aus: je JobDef den Job,
 * den ein registriertes Plugin für diese Job-Art (JobDef.toString()) liefert, und stellt
 * danach den nächsten Ausführungszeitpunkt ein.
 */
public class Scheduler
{
	private DBUtilities dbUtilities = DBUtilities.getInstance();

	/**
	 * Ein Durchlauf: alle jetzt fälligen Bundles ausführen, die nicht gerade laufen.
	 */
	public void executeDueBundles()
	{
		Iterator<JobBundleDef> iBundles = dbUtilities.getJobBundlesToExecute().iterator();
		while ( iBundles.hasNext() )
		{
			JobBundleDef bundleDef = iBundles.next();
			if ( !ManagementUtilities.getInstance().checkBundleIfRunning( bundleDef ) )
				executeBundle( bundleDef );
		}
	}

	/**
	 * Führt die Jobs des Bundles der Reihe nach aus und setzt den nächsten Ausführungszeitpunkt.
	 */
	public void executeBundle( JobBundleDef bundleDef )
	{
		ManagementUtilities managementUtilities = ManagementUtilities.getInstance();
		Date                startTime           = new Date( System.currentTimeMillis() );
		JobBundle           jobBundle           = new JobBundle( bundleDef );
		Hashtable<String, LocalDataset> datasetHashtable = new Hashtable<String, LocalDataset>();

		managementUtilities.registerBundle( bundleDef );
		Connection conn = null;
		try
		{
			Iterator<JobDef> iJobs = bundleDef.getJobs().iterator();
			while ( iJobs.hasNext() )
			{
				JobDef jobDef = iJobs.next();

				JobExecutionInfo executionInfo = new JobExecutionInfo();
				executionInfo.setJobBundleId( bundleDef.getBundleId() );
				executionInfo.setJobId( jobDef.getJobId() );
				executionInfo.setJobName( jobDef.getJobName() );
				managementUtilities.registerJob( executionInfo );

				BasicJob job = createJob( jobDef );
				boolean  registered = ( job != null );
				if ( !registered )
					job = new BasicJob();
				job.setJobBundle( jobBundle );
				job.setJobBundleDef( this, bundleDef );
				job.setDatasetHashtable( datasetHashtable );
				job.setJobDef( jobDef );
				if ( registered )
					job.execute();
				else
				{
					job.handleMessage( new StringBuffer( "no job registered for " + jobDef.toString() ), LogEntry.STATE_ERROR );
					job.setErrorOccurred( true );
				}

				if ( jobBundle.getErrorOccurred() && bundleDef.getCancelAllIfErrorOccurs() )
					break;
			}

			conn = dbUtilities.getDerbyConnection( false );
			dbUtilities.setNextExecutionTime( conn, bundleDef, startTime );
			conn.commit();
		}
		catch ( Exception ex )
		{
			BasicJob bundleJob = new BasicJob();
			bundleJob.setJobBundleDef( this, bundleDef );
			bundleJob.handleException( new StringBuffer( "JobBundle " + bundleDef.getName() ), ex );
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch ( Exception e )
			{}
			managementUtilities.unregisterBundle( bundleDef );
		}
	}

	/**
	 * Neue Instanz des Jobs, den ein registriertes Plugin für die Job-Art liefert, sonst null.
	 * Die Plugin-Klassen lädt der Context-ClassLoader des Threads, so findet der Scheduler auch
	 * Plugins, die das aufrufende Programm selbst geladen hat.
	 */
	private BasicJob createJob( JobDef jobDef ) throws Exception
	{
		Iterator<String> iPlugins = dbUtilities.getRegisteredPluginClasses().iterator();
		while ( iPlugins.hasNext() )
		{
			ExsoFlowPlugin plugin = (ExsoFlowPlugin)Class.forName( iPlugins.next(), true, Thread.currentThread().getContextClassLoader() ).getDeclaredConstructor().newInstance();
			if ( plugin.getJobs() == null )
				continue;

			Iterator<BasicJob> iJobs = plugin.getJobs().iterator();
			while ( iJobs.hasNext() )
			{
				BasicJob job = iJobs.next();
				if ( jobDef.toString().equals( job.getAssignedJobDefName() ) )
					return job.getClass().getDeclaredConstructor().newInstance();
			}
		}
		return null;
	}
}
