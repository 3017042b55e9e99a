import com.jaltelio.transport.def.AppStarterJobDef;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.SchedulerSet;
import com.jaltelio.transport.def.WorkflowDefinitionSet;
import com.jaltelio.transport.job.BasicJob;
import com.jaltelio.transport.plugin.ExsoFlowPluginTemplate;
import com.jaltelio.transport.scheduler.Scheduler;
import com.jaltelio.transport.utilities.DBUtilities;
import com.jaltelio.transport.utilities.LogUtilities;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stores a job bundle with one AppStarter job per command in the transport's Derby database
 * (db/transporterDB in the install folder), runs it with the Scheduler through a plugin that
 * supplies a job starting the command, and prints the bundle's log entries and next execution time.
 *
 * cd target && java -cp "exsoform.jar:lib/*" ../examples/JobBundleExample.java "date" "uname -a"
 */
public class JobBundleExample {

	/** The job the plugin supplies for AppStarter definitions: runs the command in a shell. */
	public static class ShellJob extends BasicJob {
		/**
		 * Runs the command through "sh -c" with stderr merged into stdout, so the output keeps
		 * both in the order written. Exit code 0 counts as OK and anything else as an error.
		 */
		@Override
		public StringBuffer execute() {
			String command = ((AppStarterJobDef) getJobDef()).getCommand();
			StringBuffer output = new StringBuffer(command + ": ");
			try {
				Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
				try (InputStream in = process.getInputStream()) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// The output is read to the end before waitFor, so a command with a lot of
					// output cannot block on a full pipe.
					in.transferTo(bytes);
					// Decoded with the platform default charset.
					output.append(bytes.toString().trim());
				}
				boolean ok = process.waitFor() == 0;
				setErrorOccurred(!ok);
				handleMessage(output, ok ? LogEntry.STATE_OK : LogEntry.STATE_ERROR);
			}
			catch (Exception ex) {
				setErrorOccurred(true);
				handleException(output, ex);
			}
			return output;
		}

		@Override
		public String getAssignedJobDefName() {
			// This name ties the job to AppStarter definitions.
			return JobDef.JOBDEF_APPSTARTER;
		}
	}

	/**
	 * Supplies ShellJob as the only job of the plugin.
	 */
	public static class ShellPlugin extends ExsoFlowPluginTemplate {
		@Override
		public ArrayList<BasicJob> getJobs() {
			ArrayList<BasicJob> jobs = new ArrayList<BasicJob>();
			jobs.add(new ShellJob());
			return jobs;
		}
	}

	public static void main(String[] args) throws Exception {
		// the plugin class is found through this program's class loader
		Thread.currentThread().setContextClassLoader(JobBundleExample.class.getClassLoader());
		DBUtilities dbUtilities = DBUtilities.getInstance();
		dbUtilities.getDerbyConnection(true).close();
		// Removed first and then registered again, so a registration left by an earlier run is
		// replaced.
		dbUtilities.unregisterPlugin(ShellPlugin.class.getName());
		dbUtilities.registerPlugin(ShellPlugin.class.getName(), "Shell");

		JobBundleDef bundle = new JobBundleDef();
		// Without arguments the bundle is stored with no jobs.
		bundle.setName("Beispiel mit " + args.length + " Befehlen");
		// SchedulerSet has no setters for its rule; it is stored and read as XML
		bundle.setSchedulerSet((SchedulerSet) new XStream(new DomDriver()).fromXML(
			"<com.jaltelio.transport.def.SchedulerSet><active>true</active><repeatMinutes>1</repeatMinutes>"
			+ "<repeatUnit>h</repeatUnit></com.jaltelio.transport.def.SchedulerSet>"));
		bundle.setWorkflowDefinitionSet(new WorkflowDefinitionSet());
		for (String command : args) {
			AppStarterJobDef jobDef = new AppStarterJobDef();
			jobDef.setCommand(command);
			bundle.addJobDef(jobDef);
		}
		dbUtilities.addJobBundleDef(bundle);
		System.out.println("Bundle " + bundle.getBundleId() + " gespeichert: " + bundle.getName());

		// Runs every due bundle in the database, not only the one stored above.
		new Scheduler().executeDueBundles();

		// Only this bundle's entries are printed. Column 0 is compared with the bundle id, and
		// column 6 with STATE_ERROR after unboxing. Columns 3 and 4 are printed.
		for (Object[] entry : new LogUtilities().getLogEntries())
			if ((Integer) entry[0] == bundle.getBundleId())
				System.out.println(entry[3] + (((Integer) entry[6]) == LogEntry.STATE_ERROR ? " FEHLER " : " ") + entry[4]);
		System.out.println("nächste Ausführung: "
			+ dbUtilities.getTask(bundle.getBundleId()).getSchedulerSet().getFirstExecutionDate());
	}
}
