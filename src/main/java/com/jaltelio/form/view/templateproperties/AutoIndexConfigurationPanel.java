/*
 * Builds a view with a fixed explanatory text on top and a vertical split below. The upper half is
 * a list of AutoIndexCommandPanel search commands, and the lower half is a list of
 * AutoIndexQueryPanel database queries. Each half has its own headline and a toolbar whose add
 * button creates a panel, links it to that list and adds it, and whose delete button calls the
 * list's dropSelectedDataField. The two lists are separate, so commands and queries are added and
 * removed independently. setDatasource changes only the query headline, adding the datasource's
 * name to it.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.view.FormFrame;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * To configure field set for datasource within pdf-file.
 */
public class AutoIndexConfigurationPanel extends JPanel
{
  private FormFrame parentFrame = null;
  private Translator translator = Translator.getInstance();
  private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  private InformationPane infoPane = new InformationPane();
  private JPanel commandNorthPanel = new JPanel();
  private HeadlineLabel commandHeadline = new HeadlineLabel();
  private JToolBar commandToolBar = new JToolBar();
  /**
   * The query buttons use the same icons, the same characters and the same translated tooltip keys
   * as the command buttons; only their listeners differ.
   */
  private JToolButton addCommandButton = new JToolButton(27, "row_inserted.gif", "row_inserted.gif", 'A', translator.translate("Neuer Befehl"), true);
  private JToolButton deleteCommandButton = new JToolButton(27, "row_deleted.gif", "row_deleted.gif", 'L', translator.translate("Befehl löschen"), true);
  private JPanel queryNorthPanel = new JPanel();
  private HeadlineLabel queryHeadline = new HeadlineLabel();
  private JToolBar queryToolBar = new JToolBar();
  private JToolButton addQueryButton = new JToolButton(27, "row_inserted.gif", "row_inserted.gif", 'A', translator.translate("Neuer Befehl"), true);
  private JToolButton deleteQueryButton = new JToolButton(27, "row_deleted.gif", "row_deleted.gif", 'L', translator.translate("Befehl löschen"), true);
  private JScrollPane commandPanelListScrollPane = new JScrollPane();
  private PanelList commandPanelList = new PanelList();
  private JScrollPane queryPanelListScrollPane = new JScrollPane();
  private PanelList queryPanelList = new PanelList();

  /** Constructor. */
  public AutoIndexConfigurationPanel(FormFrame formFrame)
  {
    parentFrame = formFrame;
    try
    {
      init();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  private void init() throws Exception
  {
    setBackground(colorScheme.getWindowBackground());
    setLayout(new BorderLayout());
    // This HTML text is set directly and is not passed through the translator, unlike the other
    // labels in this panel.
    infoPane.setText("<html><body><font face=\"Sans-Serif\" size=4><b>Festlegen der Auto-Index-Abfragen</b><font><br>" +
                     "<font face=\"Sans-Serif\" size=3>Weisen Sie einer existierenden Datenquelle eine Abfrage mit <b>identischen Feldern</b>" +
                     ", aber einer<br/><b>abweichenden 'where'-Klausel zu." +
                     " Das Suchparameter der 'where'-Klausel ist das Ergebnis des Suchvorgangs im Text.<br/><i>Beispiel: Sie durchsuchen ein pdf-Dokument nach einer IBAN und befüllen dann eine Abfrage auf die Kundentabelle mit diesem Suchkriterium</i></font>" +
                     "</body></html>");
    addCommandButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // setPanelList is called before the panel is added to the list. Revalidate is needed
          // because adding a child to a container that is already shown does not lay it out again
          // by itself.
          AutoIndexCommandPanel commandPanel = new AutoIndexCommandPanel();
          commandPanel.setPanelList(commandPanelList);
          commandPanelList.add(commandPanel);
          commandPanelList.revalidate();
        }
      }
    );
    deleteCommandButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Acts on the command list only; the query list has its own delete button below.
          commandPanelList.dropSelectedDataField();
          commandPanelList.revalidate();
        }
      }
    );
    addQueryButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Same steps as adding a command, but on the query list, which has its own selection.
          AutoIndexQueryPanel queryPanel = new AutoIndexQueryPanel();
          queryPanel.setPanelList(queryPanelList);
          queryPanelList.add(queryPanel);
          queryPanelList.revalidate();
        }
      }
    );
    deleteQueryButton.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          queryPanelList.dropSelectedDataField();
          queryPanelList.revalidate();
        }
      }
    );
    add(infoPane, BorderLayout.NORTH);

    // The split pane is a local variable because only init configures it; setOrientation below
    // turns it into a top/bottom split.
    JSplitPane mainSplitPane = new JSplitPane();
    add(mainSplitPane, BorderLayout.CENTER);

    commandNorthPanel.setLayout(new BorderLayout());
    commandHeadline.setText(translator.translate("Suchkommandos"));
    commandHeadline.setAuxText(translator.translate("extrahiert Suchwörter aus dem Dokument"));
    // The command headline uses color pair 1 and the query headline uses color pair 2, so the two
    // halves look different.
    commandHeadline.setBackground(colorScheme.getBackgroundColor1());
    commandHeadline.setForeground(colorScheme.getForegroundColor1());
    // Toolbars are fixed in place and show a rollover highlight on their buttons.
    commandToolBar.setFloatable(false);
    commandToolBar.setRollover(true);
    commandToolBar.add(addCommandButton);
    commandToolBar.add(deleteCommandButton);
    commandNorthPanel.add(commandHeadline, BorderLayout.NORTH);
    commandNorthPanel.add(commandToolBar, BorderLayout.SOUTH);

    JPanel commandAuxPanel = new JPanel();
    commandAuxPanel.setLayout(new BorderLayout());
    commandAuxPanel.add(commandNorthPanel, BorderLayout.NORTH);
    commandAuxPanel.add(commandPanelListScrollPane, BorderLayout.CENTER);
    // Each list sits inside its scroll pane's viewport, so a long list of panels scrolls instead
    // of pushing the layout.
    commandPanelListScrollPane.getViewport().add(commandPanelList);

    queryNorthPanel.setLayout(new BorderLayout());
    queryHeadline.setText(translator.translate("Datenbank-Abfragen"));
    queryHeadline.setAuxText(translator.translate("sucht nach den Suchwörtern in der Datenbank"));
    queryHeadline.setBackground(colorScheme.getBackgroundColor2());
    queryHeadline.setForeground(colorScheme.getForegroundColor2());
    queryToolBar.setFloatable(false);
    queryToolBar.setRollover(true);
    queryToolBar.add(addQueryButton);
    queryToolBar.add(deleteQueryButton);
    queryNorthPanel.add(queryHeadline, BorderLayout.NORTH);
    queryNorthPanel.add(queryToolBar, BorderLayout.SOUTH);

    JPanel queryAuxPanel = new JPanel();
    queryAuxPanel.setLayout(new BorderLayout());
    queryAuxPanel.add(queryNorthPanel, BorderLayout.NORTH);
    queryAuxPanel.add(queryPanelListScrollPane, BorderLayout.CENTER);
    queryPanelListScrollPane.getViewport().add(queryPanelList);

    mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    mainSplitPane.setTopComponent(commandAuxPanel);
    mainSplitPane.setBottomComponent(queryAuxPanel);
  }

  /**
   * Only the headline text changes; the query panels already in the list are not touched. The
   * datasource must not be null. The translated prefix, the name and a closing parenthesis are
   * joined, so a datasource named X gives the translated prefix followed by X).
   */
  public void setDatasource(Datasource datasource)
  {
    queryHeadline.setText(translator.translate("Datenbank-Abfragen (Datenquelle ") + datasource.getName() + ")");
  }

}
