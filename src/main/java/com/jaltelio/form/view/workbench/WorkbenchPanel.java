package com.jaltelio.form.view.workbench;

import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JPanel;

/**
 * die Arbeitsfläche links im Hauptfenster; sie hält die Serveransicht (ServerSplitPane)
 */
public class WorkbenchPanel extends JPanel
{
	private ServerSplitPane serverSplitPane = null;

	public WorkbenchPanel(FormFrame formFrame)
	{
		// If building the split pane throws, the error is shown and the panel stays empty, so
		// getServerSplitPane then returns null.
		try
		{
			setLayout(new BorderLayout());
			serverSplitPane = new ServerSplitPane(formFrame);
			add(serverSplitPane, BorderLayout.CENTER);
		} catch (Exception ex) { new ErrorHandler(ex).show(); }
	}

	public ServerSplitPane getServerSplitPane()
	{
		return serverSplitPane;
	}

	/**
	 * zeigt an, dass die Arbeitsfläche gerade umgebaut wird (Wartecursor)
	 */
	public void setIsWorking(boolean isWorking)
	{
		// The cursor stays set until called again with false.
		setCursor(new Cursor(isWorking ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}
}
