/*
 * Shows a dialog that hosts a MongoQueryPanel for editing a folder's filter query, with a header
 * explaining how filter categories combine. A caller passes an existing query to setQuery, shows
 * the dialog, and after it closes checks getOk before reading getQuery. OK and Cancel only close
 * the dialog and record which one was pressed.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FolderDefinitionDialog
        extends JDialog {

    private Translator translator = Translator.getInstance();

    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    private InformationPane infoPane = new InformationPane();

    private JPanel mainPanel = new JPanel();
   
    private JScrollPane mainScrollPane = new JScrollPane();
    private MongoQueryPanel queryPanel = new MongoQueryPanel();
    

    private boolean bOk = false;

       
    /**
     * Folder definition dialog
     * @param frame header info frame
     * @param title header info title
     * @param modal DEFAULT is modal
     */
    public FolderDefinitionDialog(JFrame frame,
                                  String title,                                  
                                  boolean modal) {
                                           
        // Errors from init are shown through ErrorHandler instead of being thrown, so construction
        // still returns.
        super(frame, title, modal);
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Initialization of the folder definition dialog
     * @throws Exception
     */
    private void init() throws
            Exception {
        // InformationPane
        this.infoPane.setText(
                "<html><body>" +
                "<font face=\"Sans-Serif\" size=4><b>Einstellen der Ordner-Optionen</b><font><br>" +
                "<font face=\"Sans-Serif\" size=3>Sie können nach diversen Eigentschaften in verschiedenen Kategorien filtern.<br/" +
                "> Die Kategorien sind immer <b>'und'-verknüpft</b>, innerhalb der Kategorien können Sie mit 'und' und 'oder' verknüpfen." +
                "</font>" +
                "</body></html>");

        this.setLayout(new BorderLayout());
        this.mainPanel.setLayout(new BorderLayout());
   

        // The parent is read from the viewport before the query panel is added, so it is whatever
        // view the scroll pane held at that moment, not the query panel itself.
        queryPanel.setParentPanel((JComponent)this.mainScrollPane.getViewport().getView());
        this.mainScrollPane.getViewport().add(this.queryPanel);

        this.mainPanel.add(this.mainScrollPane, BorderLayout.CENTER);

        this.okButton.setText(translator.translate("Ok"));
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_ActionPerformed();
            }
        });

        this.cancelButton.setText(translator.translate("Abbrechen"));
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_ActionPerformed();
            }
        });

        this.buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.buttonsPanel.add(this.okButton, null);
        this.buttonsPanel.add(this.cancelButton, null);

        this.add(this.infoPane, BorderLayout.NORTH);
        this.add(this.mainPanel, BorderLayout.CENTER);
        this.add(this.buttonsPanel, BorderLayout.SOUTH);

        // pack fixes the preferred size before centering; a size larger than the screen is clamped
        // so the window's top-left corner stays on screen.
        this.pack();

        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2,
                         (screenSize.height - frameSize.height) / 2);

    }

    /**
     * @return bool if the ok button has been pressed
     */
    public boolean getOk() {

        return this.bOk;
    }

    /**
     * Returns whatever the panel currently builds, even after Cancel, so callers decide by getOk
     * whether to use it.
     */
    public MongoQuery getQuery(){
        return this.queryPanel.getMongoQuery();
        
    }
    
    /**
     * Must be called before the dialog is shown, because a modal show blocks the caller until the
     * dialog closes.
     */
    public void setQuery(MongoQuery query){
        this.queryPanel.setMongoQuery(query);
    }
    

    /**
     * bOk is set before dispose so the caller, resuming after the modal show returns, sees true.
     */
    private void okButton_ActionPerformed() {
        this.bOk = true;
        this.dispose();
    }

    private void cancelButton_ActionPerformed() {
        this.bOk = false;
        this.dispose();
    }
}
