package com.jaltelio.transport.plugin;

import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.job.BasicJob;
import com.jaltelio.transport.view.JobPanel;

import java.util.ArrayList;

/**
 * Implements every ExsoFlowPlugin method by returning null, so a caller reading a plugin built on
 * it must check for null before iterating any of the lists.
 */
public class ExsoFlowPluginTemplate implements ExsoFlowPlugin {

	/**
	 * Public no-argument constructor, which lets the class be instantiated by reflection from its
	 * name.
	 */
	public ExsoFlowPluginTemplate() {
	}

	@Override
	public String getPluginName() {
		return null;
	}

	@Override
	public String getPluginDescription() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public ArrayList<Class> getOptionsPanels() {
		return null;
	}

	@Override
	public ArrayList<String> getWebservices() {
		return null;
	}

	@Override
	public ArrayList<JobDef> getJobDefinitions() {
		return null;
	}

	@Override
	public ArrayList<BasicJob> getJobs() {
		return null;
	}

	@Override
	public ArrayList<JobPanel> getJobPanels() {
		return null;
	}

}
