package com.jaltelio.form;

/**
 * Startklasse von ExsoForm (wird vom Launcher gestartet)
 */
public class ExsoForm
{
	public static void main(String[] args) throws Exception
	{
		// All startup work is in init. An exception from it ends main.
		new ExsoFormSession().init(args, false);
	}
}
