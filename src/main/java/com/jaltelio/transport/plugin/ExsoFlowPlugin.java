package com.jaltelio.transport.plugin;

import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.job.BasicJob;
import com.jaltelio.transport.view.JobPanel;

import java.util.ArrayList;

/**
 * Describes what a plugin contributes: name, description and version, plus lists of option panel
 * classes, webservice strings, job definitions, jobs and job panels.
 */
public interface ExsoFlowPlugin {
	public String getPluginName();
	public String getPluginDescription();
	public String getVersion();
	public ArrayList<Class> getOptionsPanels();
	public ArrayList<String> getWebservices();
	public ArrayList<JobDef> getJobDefinitions();
	public ArrayList<BasicJob> getJobs();
	public ArrayList<JobPanel> getJobPanels();

}
