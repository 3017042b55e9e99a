/*
 * Switches between three datasource editors held in a CardLayout: a query editor, an embedded
 * editor and a remote editor. setDatasource hands the datasource to all three, stores its embedded
 * and remote flags and shows the matching card. getDatasource and testDatasource then delegate to
 * the editor chosen by those flags, which are false after construction and after clear, so calls
 * go to the query editor.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.CardLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 
 * DatasourcePanel
 * 
 */
public class DatasourcePanel extends JPanel
{	
	private JFrame parentFrame = null;

	private CardLayout cardLayout = new CardLayout();

	private QueryEditorPanel queryEditorPanel = null;
	private EmbeddedDatasourcePanel embeddedDatasourcePanel = null;
	private RemoteDatasourcePanel remoteDatasourcePanel = null;

	/**
	 * Embedded is tested before remote everywhere, so a datasource flagged as both is handled by
	 * the embedded editor.
	 */
	private boolean isEmbedded = false;
	private boolean isRemote = false;
	
	/**
	 * Card names used both when adding the editors in init and when switching cards in
	 * setDatasource.
	 */
	private static String sqlDatasource = "DATASOURCE_SQL";
	private static String embeddedDatasource = "DATASOURCE_EMBEDDED";
	private static String remoteSQLDatasource = "DATASOURCE_REMOTESQL";

	/**
	 * Konstruktor
	 * @param parentFrame
	 */
	public DatasourcePanel(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
		try
		{
			init();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	/**
	 * init
	 * @throws Exception
	 */
	private void init() throws Exception
	{
		queryEditorPanel = new QueryEditorPanel(parentFrame);
		embeddedDatasourcePanel = new EmbeddedDatasourcePanel(parentFrame);
		remoteDatasourcePanel = new RemoteDatasourcePanel(parentFrame);

		this.setLayout(cardLayout);
		this.add(queryEditorPanel, sqlDatasource);
		this.add(embeddedDatasourcePanel, embeddedDatasource);
		this.add(remoteDatasourcePanel, remoteSQLDatasource);
	}
	/**
	 * setDataBindingPanel
	 * @param dataBindingPanel
	 */
	public void setDataBindingPanel(DataBindingPanel dataBindingPanel)
	{
		queryEditorPanel.setDataBindingPanel(dataBindingPanel);
	}
	/**
	 * clear
	 */
	public void clear()
	{
		isEmbedded = false;
		isRemote = false;
		queryEditorPanel.clear();
		remoteDatasourcePanel.clear();
		embeddedDatasourcePanel.clear();
	}
	/**
	 * setDatasource
	 * @param datasource
	 */
	public void setDatasource(Datasource datasource)
	{
		isEmbedded = datasource.getIsEmbedded();
		isRemote = datasource.getIsRemote();
		// All three editors are loaded, not only the one that is shown.
		queryEditorPanel.setDatasource(datasource);	
		embeddedDatasourcePanel.setDatasource(datasource);	
		remoteDatasourcePanel.setDatasource(datasource);
		if (datasource.getIsEmbedded())
			cardLayout.show(this, embeddedDatasource);
		else if (datasource.getIsRemote())
			cardLayout.show(this, remoteSQLDatasource);
		else
			cardLayout.show(this, sqlDatasource);
	}
	/**
	 * getDatasource
	 * @return Datasource
	 * @throws Exception
	 */
	public Datasource getDatasource() throws Exception
	{
		// The editor is picked by the stored flags, not by the visible card, and its exceptions
		// propagate to the caller.
		Datasource datasource = null;
		if (isEmbedded)
		{
			datasource = embeddedDatasourcePanel.getDatasource();
		}
		else if (isRemote)
		{
			datasource = remoteDatasourcePanel.getDatasource();
		}
		else
		{
			datasource = queryEditorPanel.getDatasource();
		}
		return datasource;
	}
	/**
	 * testDatasource
	 */
	public void testDatasource()
	{
		if (isEmbedded)
			embeddedDatasourcePanel.testDatasource();
		else if (isRemote)
			remoteDatasourcePanel.testDatasource();
		else
			queryEditorPanel.testDatasource();
	}
	/**
	 * validate
	 * @see java.awt.Container#validate()
	 */
	public void validate()
	{
		// Only the query editor is validated, and this override does not call the container's own
		// validate.
		queryEditorPanel.validate();
	}
}
