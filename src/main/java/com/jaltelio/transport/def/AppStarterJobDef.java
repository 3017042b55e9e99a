package com.jaltelio.transport.def;

/**
 * Startet ein Programm
 */
public class AppStarterJobDef extends JobDef
{
	/**
	 * Kommando zum Starten
	 */
	private String command = null;
	
	/**
	 * Konstruktor
	 */
	public AppStarterJobDef()
	{
		// The icon and the description are fixed for this job type.
		super();
		setIcon("console_network.svg");
		setDescription("startet ein Programm");
	}
	
	@Override
	public String toString()
	{
		// toString returns the job type constant, not the command, so it identifies the job kind.
		return JobDef.JOBDEF_APPSTARTER;
	}
	
	/**
	 * Kommando zum Starten eines Programms setzen
	 * 
	 * @param command - Kommando
	 */
	public void setCommand(String command)
	{
		this.command = command;
	}
	
	/**
	 * Kommando zum Starten des Programms abrufen
	 * 
	 * @return String - Kommando
	 */
	public String getCommand()
	{
		return command;
	}
}
