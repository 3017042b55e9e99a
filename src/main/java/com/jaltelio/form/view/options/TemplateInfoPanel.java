/*
 * Options page that lists the template library entries held by the data cache in a six-column
 * table and offers two actions on them. The reorganise button asks for confirmation, empties the
 * cache and re-registers each file the "efd" suffix filter accepts in the user's "forms" home
 * subfolder. That work runs on a worker thread that reports progress and collects errors, then
 * refills the table on the event thread. The remove button drops the entry named in the selected
 * row and refills. initTemplatesTable builds the column model once during init; rows are loaded
 * only by fillTemplatesTable, which loadSettings calls.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.TemplateLibraryEntry;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.iotools.SuffixAwareFilenameFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.ProgressDialog;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TemplateInfoPanel extends BasicOptionsPanel
{
	private OptionsFrame optionsFrame;
	/**
	 * Resolved once at construction from the configured scheme; icons, grid and viewport colours
	 * of this page all come from this instance.
	 */
	private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator=Translator.getInstance();
	private InformationPane infoPane=new InformationPane();
	private JScrollPane templateScrollPane=new JScrollPane();
	/**
	 * Replaced by the six-column model in initTemplatesTable; fillTemplatesTable writes into
	 * whatever this field holds, so it must not run before that method.
	 */
	private DefaultTableModel templatesModel=new DefaultTableModel();
	private JTable templatesTable=new JTable();
	private JButton importTemplateButton=new JButton();
	private JButton dropTemplatesButton=new JButton();

	public TemplateInfoPanel(OptionsFrame optionsFrame)
	{
		super();

		this.optionsFrame=optionsFrame;

		// Errors from init are shown to the user instead of being thrown, so construction still
		// returns a panel even if setup stopped part way.
		try
		{
			init();
		}
		catch (Exception ex)
		{
			(new ErrorHandler(ex)).show();
		}
	}


	/**
	 * Lays out the info pane at the top, the table in the centre and the button row at the bottom,
	 * and ends by building the empty table model; rows appear only once loadSettings runs.
	 */
	private void init() throws Exception
	{
		setLayout(new BorderLayout());

		infoPane.setText("<html><body>"
						+"<font face=\"Sans-Serif\" size="+String.valueOf(GUIsettings.getHTMLFontSize()+1)+"><b>Formularvorlagen (Templates)</b><font><br>"
						+"<font face=\"Sans-Serif\" size="+String.valueOf(GUIsettings.getHTMLFontSize())+">Übersicht über alle registrierten Formularvorlagen.</font>"
						+"</body></html>");
		infoPane.setImage(null);
		// Gives the empty area below the last row the scheme's window background.
		templateScrollPane.getViewport().setBackground(colorScheme.getWindowBackground());
		templateScrollPane.getViewport().add(templatesTable);

		add(infoPane,BorderLayout.NORTH);
		add(templateScrollPane,BorderLayout.CENTER);

		JPanel buttonsPanel=new JPanel();
		buttonsPanel.setOpaque(false);
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));

		add(buttonsPanel,BorderLayout.SOUTH);

		importTemplateButton.setIcon(colorScheme.getSvgIcon("download.svg",new  Dimension(16,16)));

		importTemplateButton.setText(translator.translate("Templates reorganisieren"));

		importTemplateButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						JRUSure ruSure=new JRUSure(optionsFrame,translator.translate("Formular-Vorlagen reorganisieren"),true,JRUSure.SURE_TO_OVERWRITE);

						// Declining the confirmation leaves the cache and the table untouched.
						if (ruSure.getOk()==false) return;

						DataCacheUtilities cacheUtilities=DataCacheUtilities.getInstance();
						String formsFolderName=EXSOSystemFunctions.getUserHomeSubFolder("forms");
						File formsFolder=new File(formsFolderName);
						SuffixAwareFilenameFilter formDefinitionFilter=new SuffixAwareFilenameFilter("efd");
						// File.listFiles yields null when the folder is missing or cannot be read,
						// and an empty array when nothing matches.
						final File formTemplateFiles[]=formsFolder.listFiles(formDefinitionFilter);

						// Checked before the drop below, so an empty or missing folder leaves the
						// existing cache entries in place.
						if ((formTemplateFiles==null) || (formTemplateFiles.length==0)) return;

						// The cache is emptied on the event thread before the worker starts, so
						// the table can still show the old rows until the final refill.
						cacheUtilities.dropAllTemplateLibraryEntries();

						final ProgressDialog progressDialog=new ProgressDialog(optionsFrame,translator.translate("Reorganisation der Formularvorlagen"),false);

						progressDialog.setAlwaysOnTop(true);
						// The total is the file count, while per-file updates report the
						// zero-based index; with 3 files the bar shows 0, 1, 2 and the final
						// runnable sets 3.
						progressDialog.setTotalProgress(formTemplateFiles.length);

						// Registration runs off the event thread so the UI stays responsive; its Swing
						// calls (progress, dialogs, table refill) are handed to the event thread.
						Thread thread=new Thread()
						{
							public void run()
							{
								FormTemplate formTemplate;
								TemplateManager templateManager=TemplateManager.getInstance();
								DataCacheUtilities cacheUtilities=DataCacheUtilities.getInstance();
								StringBuffer sbException=new StringBuffer();

								// Init local template administration
								try
								{
									// A failure here is only recorded in sbException; the per-file
									// loop below still runs.
									TemplateManager.getInstance().getFormTemplatesUpdatedAfter(new Date(0l));
								}
								catch (Exception ex)
								{
									sbException.append(ex);
								}

								for (int i=0;i<formTemplateFiles.length;i++)
								{
									// Directories are skipped but still counted in the progress
									// updates, so the bar still reaches its total.
									if (formTemplateFiles[i].isDirectory()==false)
									{
										try
										{
											formTemplate=templateManager.getTemplateByFilename(formTemplateFiles[i], true);

											cacheUtilities.registerFormTemplate(formTemplate);
										}
										catch (Exception ex)
										{
											// A failing file is recorded with its path and the
											// loop carries on, so one bad file does not stop the
											// others from being registered.
											sbException.append(formTemplateFiles[i].getAbsolutePath()+": "+ex+"\r\n");
										}
									}

									// Copied into a final local because the anonymous Runnable
									// cannot capture the changing loop counter.
									final int nProgress=i;
									SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											progressDialog.setInfo(formTemplateFiles[nProgress].getAbsolutePath());
											progressDialog.setProgress(nProgress);
										}
									});
								}

								// invokeLater runs tasks in the order queued, so this closing step
								// runs after every per-file progress update.
								SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										progressDialog.setProgress(formTemplateFiles.length);

										// The collected error text is shown only when at least one
										// step failed.
										if (sbException.length()>0)
										{
											(new Hinweis(sbException)).show();
										}

										progressDialog.dispose();
										try
										{
											// Reloads the table from the freshly rebuilt cache on
											// the event thread.
											fillTemplatesTable();
										}
										catch (Exception ex)
										{
											(new ErrorHandler(ex)).show();
										}
									}
								});
							};
						};

						thread.start();
					}
					catch (Exception ex)
					{
						(new ErrorHandler(ex)).show();
					}
				}
			}
		);

		buttonsPanel.add(importTemplateButton);

		dropTemplatesButton.setIcon(colorScheme.getSvgIcon("error.svg",new  Dimension(16,16)));

		dropTemplatesButton.setText(translator.translate("Template aus Cache entfernen"));

		dropTemplatesButton.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// getSelectedRow returns -1 when nothing is selected, which the check below
					// turns into a notice.
					int nRow=templatesTable.getSelectedRow();
					String templateName;

					if (nRow==-1)
					{
						(new Hinweis(translator.translate("Bitte wählen Sie einen Eintrag aus!"))).show();
						return;
					}

					// Column 0 holds the template name written by fillTemplatesTable; it is the
					// key passed to dropTemplateLibraryEntry.
					templateName=(String)templatesTable.getValueAt(nRow,0);

					JRUSure ruSure=new JRUSure
					(
						optionsFrame,
						translator.translate("Template löschen"),
						true,
						translator.translate("Wollen Sie das Template ")+templateName+translator.translate(" wirklich lokal löschen?")
					);

					if (ruSure.getOk()==true)
					{
						try
						{
							// The wait cursor covers the drop and the refill; the finally block
							// restores the default cursor even when either throws.
							optionsFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
							DataCacheUtilities cacheUtilities=DataCacheUtilities.getInstance();

							cacheUtilities.dropTemplateLibraryEntry(templateName);

							fillTemplatesTable();
						}
						catch (Exception ex)
						{
							(new ErrorHandler(ex)).show();
						}
						finally
						{
							optionsFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						}
					}
				}
			}
		);

		buttonsPanel.add(dropTemplatesButton);

		initTemplatesTable();
	}


	public String toString()
	{
		// Page title, translated in the context of this panel.
		return ExsoFormSession.translator.translate(this,"Templates");
	}

	public Icon getIcon()
	{
		return new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("form.svg",new Dimension(32,32)));
	}

	public void persistSettings()
	{
		// No settings to store here
	}


	/**
	 * Installs the model with the six headers and no rows, wraps each header renderer in a
	 * decorator, and wires a motion adapter to the header.
	 */
	private void initTemplatesTable()
	{
		int i;
		TableColumnModel columnModel;
		TableColumn column;
		JTableHeader header;
		TableMouseMotionAdapter tmma_Table1;

		//Create default empty table model
		templatesModel=new DefaultTableModel(new Object[]
		                                 {
		                                     translator.translate("Name"),translator.translate("URL"),translator.translate("Datei"),translator.translate("Version"),translator.translate("UID"),translator.translate("DatamodelUID")
		                                 },0);

		templatesTable.setModel(templatesModel);
		templatesTable.setGridColor(colorScheme.getBorderColor());
		templatesTable.setShowVerticalLines(false);
		// Base height 21 scaled by the GUI factor and truncated; a scale of 1.5 gives 31.5, stored
		// as 31.
		templatesTable.setRowHeight((int)(21.0*GUIsettings.getScale()));
		templatesTable.setFont(GUIsettings.getSystemFont());

		columnModel=templatesTable.getColumnModel();

		// The model was set first, so the column model already holds the six columns this loop
		// visits.
		for (i=0;i<columnModel.getColumnCount();i++)
		{
			column=columnModel.getColumn(i);

			column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
		}

			header=templatesTable.getTableHeader();
			tmma_Table1=new TableMouseMotionAdapter(templatesTable);
			header.addMouseMotionListener(tmma_Table1);
			header.addMouseListener
			(
				new MouseAdapter()
				{
					// Clears the adapter's column highlighting when the pointer leaves the header.
					public void mouseExited(MouseEvent e)
					{
						tmma_Table1.deselectColumns();
					}
				}
			);

	}


	/**
	 * Refreshes the table from the cache each time the page's settings are loaded; errors are
	 * reported, not thrown.
	 */
	public void loadSettings()
	{
		super.loadSettings();

		try
		{
			fillTemplatesTable();
		}
		catch (Exception ex)
		{
			(new ErrorHandler(ex)).show();
		}
	}


	/**
	 * Clears all rows and adds one per cache entry in the order the cache returns them; the cell
	 * order must match the headers in initTemplatesTable.
	 */
	private void fillTemplatesTable()
		throws Exception
	{
		Iterator<TemplateLibraryEntry> entriesIterator;
		Object newRow[];
		ArrayList<TemplateLibraryEntry> allEntries;
		TemplateLibraryEntry entry;
		DataCacheUtilities cacheUtilities=DataCacheUtilities.getInstance();

		templatesModel.setRowCount(0);

		allEntries=cacheUtilities.getAllTemplateLibraryEntries();

		entriesIterator=allEntries.iterator();

		while (entriesIterator.hasNext())
		{
			entry=entriesIterator.next();
			newRow=new Object[6];
			newRow[0]=entry.getTemplateName();
			newRow[1]=entry.getTemplateURL();
			newRow[2]=entry.getFilename();

			// Starts empty, so if a version getter throws the Version cell stays blank instead of
			// aborting the refill.
			String sVersion=new String();
			try
			{
				// Formatted as major.minor, e.g. major 2 and minor 5 give "2.5".
				sVersion=String.valueOf(entry.getMajorVersion())+"."+String.valueOf(entry.getMinorVersion());
			}
			catch (Exception ex)
			{
				;
			}

			newRow[3]=sVersion;
			newRow[4]=entry.getTemplateUID().toString();
			newRow[5]=entry.getDataModelUID().toString();

			templatesModel.addRow(newRow);
		}
	}
}
