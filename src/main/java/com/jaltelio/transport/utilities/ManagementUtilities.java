package com.jaltelio.transport.utilities;

import com.jaltelio.transport.def.JobBundleDef;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * Class manages all bundles which are running in this
 * moment
 *
 */
public class ManagementUtilities {
	
	/**
	 * Single shared instance returned by getInstance.
	 */
	private static ManagementUtilities instance=null;
	private Vector<JobBundleDef> runningBundles=new Vector<JobBundleDef>();
	/**
	 * Watcher bundles, registered separately from running ones. A bundle may be in both lists at
	 * once.
	 */
	private Vector<JobBundleDef> idleBundles=new  Vector<JobBundleDef>();	// Watchers
	private Vector<JobBundleDef> bundlesToStop=new Vector<JobBundleDef>();
	
	/**
	 * Keyed by bundle id, so each bundle has at most one current job. A later registerJob for the
	 * same bundle replaces the earlier info.
	 */
	private Hashtable<Integer, JobExecutionInfo> runningJobs=new Hashtable<Integer, JobExecutionInfo>();
	
	/**
	 * Constructor 
	 */
	private ManagementUtilities() {

	}
	
	/**
	 * Implements singleton pattern 
	 * @return Instance of ManagementUtilities
	 */
	public static ManagementUtilities getInstance() {
		
		if (instance==null) {
			
			instance=new ManagementUtilities();
			
		}
		
		return instance;
		
	}
	
	/**
	 * Register a bundle which is running by the moment
	 * @param jobBundleDef
	 */
	public synchronized void registerBundle(JobBundleDef jobBundleDef) {
		
		runningBundles.addElement(jobBundleDef);
		
		
	}
	
	/**
	 * Unregister a running bundle and drop its running job info.
	 * @param jobBundleDef bundle to unregister
	 */
	public synchronized void unregisterBundle(JobBundleDef jobBundleDef) {
		
		// Removes by equals, not by bundle id. The running job info is dropped by id either way.
		runningBundles.removeElement(jobBundleDef);
		
		try {
			
			runningJobs.remove(new Integer(jobBundleDef.getBundleId()));
			
		} catch (Exception ex) {
			
		}
		
	}
	
	/**
	 * Register a watcher bundle
	 * @param jobBundleDef
	 */
	public synchronized void registerWatcherBundle(JobBundleDef jobBundleDef) {
		
		idleBundles.add(jobBundleDef);
		
	}

	/**
	 * Unregister the watcher bundle with the same bundle id.
	 * @param jobBundleDef bundle to unregister
	 */
	public synchronized void unregisterWatcherBundle(JobBundleDef jobBundleDef) {
		// Matches by bundle id, not object identity, and removes only the first match. Duplicate
		// registrations leave later copies in place.
		JobBundleDef referenceBundleDef;
		int bundleId=jobBundleDef.getBundleId();
		
		int indexToRemove=-1;
		for (int index=0; index<idleBundles.size(); index++) {
			
			referenceBundleDef=idleBundles.elementAt(index);
			if (referenceBundleDef.getBundleId()==bundleId) {
				
				indexToRemove=index;
				break;
				
			}
			
		}
		
		if (indexToRemove>-1) {
			
			idleBundles.removeElementAt(indexToRemove);
		}
		
	}
	
	/**
	 * @return Copy of the list of registered watcher bundles
	 */
	public ArrayList<JobBundleDef> getAllRunningWatcherJobBundles() {
		
		JobBundleDef jobBundleDef;
		// A new list holding the same bundle objects. Changes to the list do not affect the
		// registry, but changes to the bundles do.
		ArrayList<JobBundleDef> allRunningWatcherBundles=new ArrayList<JobBundleDef>();
		Iterator<JobBundleDef> idleBundlesIterator=idleBundles.iterator();
		
		while (idleBundlesIterator.hasNext()) {
			
			jobBundleDef=idleBundlesIterator.next();
			allRunningWatcherBundles.add(jobBundleDef);
			
		}
		
		return allRunningWatcherBundles;
		
	}

	
	/**
	 * Checks if a bundle is idle (registered as watcher).
	 * @param jobBundleDef
	 */
	public synchronized boolean checkBundleIfIdle(JobBundleDef jobBundleDef) {
		
		boolean bIdle=false;
		
		Iterator<JobBundleDef> iBundles=idleBundles.iterator();
		
		JobBundleDef referenceBundleDef;
		
		while (iBundles.hasNext()) {
			
			referenceBundleDef=iBundles.next();
			
			if (referenceBundleDef.getBundleId()==jobBundleDef.getBundleId()) {
				
				bIdle=true;
				break;
				
			}
			
		}
		
		return bIdle;
		
	}
	
	/**
	 * Checks if a bundle is idle (registered as watcher).
	 * @param jobBundleName
	 */
	public synchronized boolean checkBundleIfIdle(String jobBundleName) {
		
		boolean bIdle=false;
		
		Iterator<JobBundleDef> jobBundleIterator=idleBundles.iterator();
		
		JobBundleDef bundleDef;
		while (jobBundleIterator.hasNext()) {
			
			bundleDef=jobBundleIterator.next();
			
			// Matches by name. With duplicate names, any matching watcher makes this return true.
			if (bundleDef.getName().equals(jobBundleName)) {
				
				bIdle=true;
				break;
				
			}
			
		}
		
		return bIdle;
		
	}	
	
	/**
	 * Checks if a bundle is running by the moment an returns the result 
	 * @param jobBundleDef
	 */
	public synchronized boolean checkBundleIfRunning(JobBundleDef jobBundleDef) {
		
		boolean bRunning=false;
		
		Iterator<JobBundleDef> iBundles=runningBundles.iterator();
		
		JobBundleDef referenceBundleDef;
		
		while (iBundles.hasNext()) {
			
			referenceBundleDef=iBundles.next();
			
			if (referenceBundleDef.getBundleId()==jobBundleDef.getBundleId()) {
				
				bRunning=true;
				break;
				
			}
			
		}
		
		return bRunning;
		
	}
	
	
	/**
	 * Checks if a bundle is running by the moment an returns the result 
	 * @param jobBundleName
	 */
	public synchronized boolean checkBundleIfRunning(String jobBundleName) {
		
		boolean bRunning=false;
		
		Iterator<JobBundleDef> jobBundleIterator=runningBundles.iterator();
		
		JobBundleDef bundleDef;
		while (jobBundleIterator.hasNext()) {
			
			bundleDef=jobBundleIterator.next();
			
			if (bundleDef.getName().equals(jobBundleName)) {
				
				bRunning=true;
				break;
				
			}
			
		}
		
		return bRunning;
		
	}
	
	/**
	 * Returns the number of running bundles.
	 * @return Number of running bundles by the moment.
	 */
	public synchronized int getRunningBundlesCount() {
		
		return runningBundles.size();
		
	}
	
	/**
	 * Marks a certain bundle to be stopped. 
	 * @param jobBundleDef
	 */
	public synchronized void stopJobBundle(JobBundleDef jobBundleDef) {
		
		// Bundles are only added to this list here; nothing in this class reads or clears it.
		bundlesToStop.add(jobBundleDef);
		
	}
	
	/**
	 * Adds a JobExecutionInfo to a running JobBundle. 
	 * 
	 * @param executionInfo
	 */
	public void registerJob(JobExecutionInfo executionInfo) {
		
		Integer jobBundleId=new Integer(executionInfo.getJobBundleId());
		
		runningJobs.put(jobBundleId, executionInfo);
		
	}
	
	/**
	 * Returns the name of the running job.
	 * 
	 * @param jobBundleId
	 */
	public String getRunningJob(int jobBundleId) {
		
		// Returns an empty string, never null, when the bundle has no registered job.
		String runningJob="";
		
		JobExecutionInfo executionInfo=null;
		
		try {
			
			executionInfo=runningJobs.get(new Integer(jobBundleId));
			
		} catch (Exception ex ) {}
		
		if (executionInfo!=null) {
			
			runningJob=executionInfo.getJobName();
			
		}
		
		
		return runningJob;
		
	}
		

}
