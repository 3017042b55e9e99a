/*
 * Registers a plugin whose single job records the bundle id of each run. It stores a bundle with
 * an hourly schedule and one app-starter job, then runs the scheduler's due check twice. The
 * bundle must run exactly once, and its stored first execution date must move about an hour ahead.
 */
package com.jaltelio.transport.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.transport.def.AppStarterJobDef;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.SchedulerSet;
import com.jaltelio.transport.def.WorkflowDefinitionSet;
import com.jaltelio.transport.job.BasicJob;
import com.jaltelio.transport.plugin.ExsoFlowPluginTemplate;
import com.jaltelio.transport.utilities.DBUtilities;
import com.jaltelio.transport.utilities.TransportTestHome;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class SchedulerTest {

	/** Bundle-Ids der ausgeführten Jobs */
	static ArrayList<Integer> executions = new ArrayList<Integer>();

	/** Job, den das Test-Plugin für AppStarter-Definitionen liefert */
	public static class CountingJob extends BasicJob {
		@Override
		public StringBuffer execute() {
			// Records into the static list so the test can see runs made by job instances the
			// plugin creates; the test counts only this bundle's id, so other bundles do not
			// change the result.
			executions.add(getJobBundleDef().getBundleId());
			// The run's output is the configured command text.
			return new StringBuffer(((AppStarterJobDef) getJobDef()).getCommand());
		}

		@Override
		public String getAssignedJobDefName() {
			// Ties the job to app-starter definitions, so it is the job used for the bundle's
			// app-starter entry.
			return JobDef.JOBDEF_APPSTARTER;
		}
	}

	public static class CountingPlugin extends ExsoFlowPluginTemplate {
		@Override
		public ArrayList<BasicJob> getJobs() {
			ArrayList<BasicJob> jobs = new ArrayList<BasicJob>();
			jobs.add(new CountingJob());
			return jobs;
		}
	}

	@Test
	void dueBundleRunsItsJobOnceAndIsScheduledAgain() throws Exception {
		// Prepares the test home before DBUtilities is used.
		TransportTestHome.init();
		DBUtilities dbUtilities = DBUtilities.getInstance();
		dbUtilities.registerPlugin(CountingPlugin.class.getName(), "Zaehler");

		JobBundleDef bundle = new JobBundleDef();
		bundle.setName("Stuendlich");
		// The schedule is read from XML: active, repeating every 1 h; the test expects it to be
		// due on the first check.
		bundle.setSchedulerSet((SchedulerSet) new XStream(new DomDriver()).fromXML(
			"<com.jaltelio.transport.def.SchedulerSet><active>true</active><repeatMinutes>1</repeatMinutes>"
			+ "<repeatUnit>h</repeatUnit></com.jaltelio.transport.def.SchedulerSet>"));
		bundle.setWorkflowDefinitionSet(new WorkflowDefinitionSet());
		AppStarterJobDef appStarter = new AppStarterJobDef();
		appStarter.setCommand("echo");
		bundle.addJobDef(appStarter);
		dbUtilities.addJobBundleDef(bundle);

		Scheduler scheduler = new Scheduler();
		scheduler.executeDueBundles();
		// The second call must find the bundle no longer due, since the first run moved its next
		// execution an hour ahead.
		scheduler.executeDueBundles();

		assertEquals(1, Collections.frequency(executions, bundle.getBundleId()));
		long nextRun = dbUtilities.getTask(bundle.getBundleId()).getSchedulerSet().getFirstExecutionDate().getTime();
		// 3600000 ms is one hour; the 60000 ms tolerance covers the time between the runs and this
		// check.
		assertEquals(System.currentTimeMillis() + 3600000L, nextRun, 60000L);
	}
}
