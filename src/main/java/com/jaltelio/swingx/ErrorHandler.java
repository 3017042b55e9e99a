/*
 * Holds an optional text with either an Exception or a Throwable. show() beeps, builds a summary
 * and a stack listing from them, and displays both in a TextDialog centred on screen. When no
 * frame is given, show() creates a MyFrame as the owner and registers it with EXSOSystemFunctions
 * to be closed on exit. Any failure inside show() is printed to standard error instead of
 * propagating.
 */
package com.jaltelio.swingx;

import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class ErrorHandler
{		
	protected JFrame parentFrame 	= null;
	protected String sText			= new String();
	protected Exception ex			= null;
	protected Throwable thr			= null;

	/**
	 * Konstruktor
	 * @param frame JFrame
	 * @param ex Exception
	 */
	public ErrorHandler(JFrame frame, Exception ex)
	{
		this.parentFrame=frame;
		this.ex = ex;
	}
	
	/**
	 * Konstruktor
	 * @param sText String
	 * @param ex Exception
	 */
	public ErrorHandler(String sText, Exception ex)
	{
		this.sText=sText;
		this.ex = ex;
	}
	
	/**
	 * Konstruktor
	 * @param ex Exception
	 */
	public ErrorHandler(Exception ex)
	{
		this("",ex);
	}
	/**
	 * Konstruktor
	 * @param frame JFrame
	 * @param thr Throwable
	 */
	public ErrorHandler(JFrame frame, Throwable thr)
	{
		this.parentFrame=frame;
		this.thr = thr;
	}
	
	/**
	 * Konstruktor
	 * @param thr Throwable
	 */
	public ErrorHandler(Throwable thr)
	{
		this("",thr);
	}
	
	/**
	 * Konstruktor
	 * @param sText String
	 * @param thr Throwable
	 */
	public ErrorHandler(String sText, Throwable thr)
	{
		this.sText=sText;
		this.thr = thr;
	}
	
	/**
	 * Fehler anzeigen
	 */
	public void show()   {
		try	{
			Toolkit.getDefaultToolkit().beep();

			if (parentFrame == null) {
				parentFrame	= new MyFrame();
				EXSOSystemFunctions.addFrameToCloseOnExit(parentFrame);
			}

			Version.getVersion();
			String sMeldung	= new String();
			String sDetail	= new String();
			
			// Each constructor sets only one of ex or thr, and ex is checked first; only the
			// Exception summary starts with the class name, and with neither set both texts stay
			// empty.
			if (ex != null) {
				sMeldung	= ex.getClass().getName() + "\r\n";
				sMeldung	+= sText + "\r\n";
				sMeldung	+= "Fehlermeldung: " + ex.getMessage() + "\r\n";
				sDetail		= "\r\n Stack-Verfolgung: \r\n";
				StackTraceElement[] eStackTrace = ex.getStackTrace();
				// Each stack frame adds one line with its class and method name only.
				for (int i = 0; i < eStackTrace.length; i++) {
					sDetail	+= " Klasse " + eStackTrace[i].getClassName() + ", Methode " + eStackTrace[i].getMethodName() + "\r\n";
				}
			} else if (thr != null) {
				sMeldung	= sText + "\r\n";
				sMeldung	+= "Fehlermeldung: " + thr.getMessage();
				sDetail		= "\r\n Stack-Verfolgung: \r\n";
				StackTraceElement[] eStackTrace = thr.getStackTrace();
				for (int i = 0; i < eStackTrace.length; i++) {
					sDetail	+= " Klasse " + eStackTrace[i].getClassName() + ", Methode " + eStackTrace[i].getMethodName() + "\r\n";
				}
			}
			
			String sApp = EXSOSystemFunctions.getApplicationName();
			
			TextDialog td = new TextDialog(parentFrame, "Fehler "+sApp+".", true, sMeldung, true, 1, true);

			td.setDetailText(sDetail);
			// Example: a scale of 1.25 gives a 600x375 dialog, which on a 1920x1080 screen is
			// placed at (660, 352).
			int preferredWidth = ((int) (480 * GUIsettings.getScale()));
			int preferredHeight = ((int) (300 * GUIsettings.getScale()));
			td.setSize(preferredWidth,preferredHeight);
			//...um den Dialog zu zentrieren
			Dimension dim  = Toolkit.getDefaultToolkit().getScreenSize();  
			td.setLocation((dim.width-preferredWidth)/2,(dim.height-preferredHeight)/2);

			td.setVisible(true);
			td.toFront();
			td.revalidate();
			td.repaint();

		} catch(Exception exception) {
			// Always prints ex, so when the error arrived as a Throwable this part prints null.
			System.err.println(exception + "\r\n\r\n" + ex);
		}
		
	}
}
