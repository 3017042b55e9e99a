/*
 * A job definition with no settings of its own: the constructor sets icon and description, and
 * toString returns JOBDEF_GIFANIMATOR.
 */
package com.jaltelio.transport.def;

/**
 * Erstellt eine gif-Animation aus einzelnen .gif-Dateien.
 */
public class GifAnimatorJobDef extends JobDef {

	
	public GifAnimatorJobDef()
	{
		
		setIcon("script_exec.gif");
		setDescription("erstellt eine gif-Animation aus einzelnen .gif-Dateien");
		
	}
	
	@Override
	public String toString() 
	{
		
		return JOBDEF_GIFANIMATOR;
		
	}
}
