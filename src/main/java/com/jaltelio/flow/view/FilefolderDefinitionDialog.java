/*
 * Shows a dialog that collects a file folder's owner, name, description and distribution list,
 * optionally prefilled from an existing ExsoFormFilefolder. init builds the layout and loads the
 * employees of the current folder domain into an editable owner combo box, and typing in it
 * narrows the list through comboBoxFilter. The OK handler closes the dialog with bOk set only once
 * a name is entered and an Employee owner is selected. The caller then reads getOk and
 * getFilefolder, which writes the entered values and the distribution ids into the stored folder
 * or a new one. The owner box starts disabled and is enabled only for admins or the folder's
 * current owner.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.Employee;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.workflow.ExsoFormFilefolder;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.view.components.DistributionObjectFormElement;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bson.types.ObjectId;

public class FilefolderDefinitionDialog
    extends JDialog {
    
    /**
     * Helper for Translation
     */
    private Translator translator = Translator.getInstance();

    /**
     * Panel for buttons
     */
    private JPanel buttonsPanel = new JPanel();
    /**
     * Button "Save Filefolder"
     */
    private JButton okButton = new JButton();
    /**
     * Button "Cancel"
     */
    private JButton cancelButton = new JButton();

    /**
     * Panel for the InformationPane
     */
    private InformationPane infoPane = new InformationPane();

    /**
     * Main menu panel in the middle
     */
    private JPanel mainPanel = new JPanel();
    /**
     * Scrollpane for the main panel
     */
    private JScrollPane mainScrollPane = new JScrollPane();
    /**
     * Container Panel
     */
    private JPanel contentPanel = new JPanel();

    /**
     * JXLabel "Owner"
     */
    private JXLabel ownerLabel = new JXLabel();
    /**
     * Lists the possible owners 
     */
    private JComboBox<Employee> ownerComboBox = new JComboBox<Employee>();

    /**
     * JXLabel "Name"
     */
    private JXLabel nameLabel = new JXLabel();
    /**
     * TextField for the name of the file folder
     */
    private JValidatedTextField nameTextField = new JValidatedTextField();

    /**
     * JXLabel "Description"
     */
    private JXLabel descLabel = new JXLabel();
    /**
     * TextField for the description of the folder
     */
    private JValidatedTextField descTextField = new JValidatedTextField();

    /**
     * Panel for Distribution
     * Allows users to search for other users and add them to the distribution
     */
    private DistributionObjectFormElement distributionElement = new DistributionObjectFormElement();

    /**
     * Filefolder object
     */
    private ExsoFormFilefolder filefolder = null;

    /**
     * ArrayList with all the employees for the combobox
     */
    private ArrayList<Employee> emps = new ArrayList<Employee>();

    /**
     * boolean flag for the Ok Button
     */
    private boolean bOk = false;
    
    /**
     * Filefolder definition dialog
     * @param frame header info frame
     * @param title header info title
     * @param modal DEFAULT is modal
     */
    public FilefolderDefinitionDialog(JFrame frame,
                     String title,
                     boolean modal) {
        // The dialog is built entirely in init; any exception there is shown through ErrorHandler
        // rather than thrown, so construction still returns, possibly with a partly built dialog.
        super(frame, title, modal);
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Filefolder definition dialog with initial filefolder values
     * @param frame header info frame
     * @param title header info title
     * @param modal DEFAULT is modal
     * @param filefolder folder to set values from
     * @param canSave 
     * @param admin 
     */
    public FilefolderDefinitionDialog(JFrame frame,
                     String title,
                     boolean modal,ExsoFormFilefolder filefolder,boolean canSave,boolean admin){       
           
            // Builds the whole UI first so the fields below exist; the prefill then overwrites
            // defaults chosen in init, such as the current user being selected as owner.
            this(frame,title,modal);
            this.filefolder = filefolder;

            // With OK disabled, only Cancel or closing the window can end the dialog, so getOk
            // stays false.
            if(!canSave){
               okButton.setEnabled(false);
            }

            // Owners are stored as id strings, so the folder's owner is compared with the current
            // employee's id in the folder's own domain. If this stays disabled, getFilefolder
            // keeps the stored owner instead of reading the combo box.
            if(admin || filefolder.getOwner().equals(ConnectivityManager.getInstance().getCurrentEmployee(filefolder.getDomain()).get_id().toString())){
               ownerComboBox.setEnabled(true);
            }

            nameTextField.setText(filefolder.getFolderName());
            descTextField.setText(filefolder.getFolderDescription());
                
            try{
               // Selects the stored owner only if that id is among the loaded employees; otherwise
               // the current user chosen in init stays selected. Exceptions are swallowed so a
               // failed lookup does not stop the rest of the prefill.
               if(filefolder!=null)  setSelectedValue(ownerComboBox, filefolder.getOwner());  
            }
            catch(Exception e){
                
            }

            ArrayList<String> dists = filefolder.getDistribution();
            if(dists!=null){

                // Each entry is an id string, resolved first as employees and then as business
                // units; only resolved entries are added to the distribution element, and
                // unresolved ids are dropped without notice.
                for(String dist: dists){
                    Object empBus = distributionElement.getEmployees(dist);
                    if(empBus==null) empBus = distributionElement.getBusinessUnits(dist);
                        if(empBus!=null) distributionElement.setValue("ef:instance",empBus,null);
                }
            }
       
    }

    /**
     * Initialization of the file folder definition dialog
     * @throws Exception
     */
    private void init() throws
            Exception {
        // InformationPane
        this.infoPane.setText(
                "<html><body>" +
                "<font face=\"Sans-Serif\" size=4><b>Aktenorder Einstellungen</b><font><br>" +
                "<font face=\"Sans-Serif\" size=3>Hier können Sie die Einstellungen für den Aktenordner ändern.<br/" +
                "> Bitte legen Sie fest wer auf den Aktenordner zugreifen kann. " +
                "Wenn nichts angeben ist haben nur Sie Zugriff" +
                "</font>" +
                "</body></html>");

        this.setLayout(new BorderLayout());
        this.mainPanel.setLayout(new BorderLayout());

        this.nameLabel.setText("Name: ");
        this.descLabel.setText("Beschreibung: ");
        this.ownerLabel.setText("Besitzer: ");
        // Editable so the user can type to filter the list; it stays disabled unless the
        // prefilling constructor enables it.
        ownerComboBox.setEditable(true);
        ownerComboBox.setEnabled(false);
       
        // emps holds the full unfiltered list; comboBoxFilter rebuilds the model from it on every
        // keystroke, so filtering never shrinks this list.
        emps = DocumentServerUtilities.getInstance().getEmployees(ConnectivityManager.getInstance().getCurrentFolderDomain());

        for (Employee emp : emps) {
            ownerComboBox.addItem(emp);
        }      
        
       // Defaults the owner to the current user of the current folder domain.
       setSelectedValue(ownerComboBox, ConnectivityManager.getInstance().getCurrentEmployee(ConnectivityManager.getInstance().getCurrentFolderDomain()).get_id().toString());

        JTextField textfield = (JTextField) ownerComboBox.getEditor().getEditorComponent();

        // The filter runs through invokeLater after the key is released, so the editor text
        // already contains the keystroke and the model is not rebuilt while the key event is still
        // being handled.
        textfield.addKeyListener(new KeyAdapter() {

        public void keyReleased( final KeyEvent ke ) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                   comboBoxFilter(textfield.getText());
                }
            });
          }
        });

        
      
        // Labels sit in column 0 without stretch; inputs sit in column 1 with weightx 1 and fill
        // horizontally, so only they widen. Rows 0 to 2 hold owner, name and description, and the
        // distribution element takes row 3 of column 1 without a label.
        this.contentPanel.setLayout(new GridBagLayout());

        // Owner
        this.contentPanel.add(ownerLabel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 1, 1));


        this.contentPanel.add(ownerComboBox,
                new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 1, 1));

        // Name
        this.contentPanel.add(nameLabel,
                new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 1, 1));


        this.contentPanel.add(nameTextField,
                new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 1, 1));

        // Desc
        this.contentPanel.add(descLabel,
                new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 1, 1));

        this.contentPanel.add(descTextField,
                new GridBagConstraints(1, 2, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 1, 1));

        this.contentPanel.add(this.distributionElement,
                new GridBagConstraints(1, 3, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 1, 1));

        this.mainScrollPane.getViewport().add(this.contentPanel);

        this.mainPanel.add(this.mainScrollPane, BorderLayout.CENTER);

        this.okButton.setText(translator.translate("Ok"));
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An editable combo box can hold a typed String instead of an Employee, which
                // fails the instanceof check and shows a hint. The dialog stays open on either
                // failed check, so getFilefolder can later cast the selection to Employee.
                if(!nameTextField.getText().equals("")){
                if(ownerComboBox.getSelectedItem() instanceof Employee){
                okButton_ActionPerformed();
                }
                else{
                  new Hinweis( "Bitte geben Sie einen gültigen Besitzer an").show();
                }
                }
                else{
                new Hinweis( "Bitte geben Sie einen Namen ein.").show();
                }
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

        // pack runs first so getSize returns the preferred size. A size larger than the screen is
        // clamped so the offsets never go negative: on a 1920x1080 screen a 700x500 dialog is
        // placed at (610, 290).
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
     *  @return Distribution as string array 
     */
    public ArrayList<String> getDistribution() {
        // Values are kept in the element's order; an employee or a business unit contributes its
        // id string, and values of any other type are skipped. An empty element yields an empty
        // list.
        Vector<DatafieldValue> distributionVector;
        Iterator<DatafieldValue> distributionIterator;
        ArrayList<String> distribution = new ArrayList<String>();

        distributionVector = this.distributionElement.getValues();
        distributionIterator = distributionVector.iterator();
        
        while (distributionIterator.hasNext()) {
            DatafieldValue value = distributionIterator.next();

            if (value.getValue() instanceof Employee) {

                String sInstance = ((Employee) value.getValue()).get_id().
                        toString();
                distribution.add(sInstance);
            } 
            else if(value.getValue() instanceof BusinessUnit){
                String sInstance = ((BusinessUnit)value.getValue()).get_id().toString();
                         distribution.add(sInstance);            
            }
        }

        return distribution;
    }
    
    /**
     * 
     * @return Filefolder
     */
    public ExsoFormFilefolder getFilefolder(){      
        
        // Evaluated before a new folder is created: it is true only when editing an existing
        // folder with a disabled owner box. A new folder therefore always takes its owner from the
        // combo box.
        boolean keepOwner = this.filefolder!=null && !this.ownerComboBox.isEnabled();
        if(this.filefolder==null){
                filefolder = new ExsoFormFilefolder();
                // The new folder and its fresh ObjectId are kept in the field, so a second call
                // updates and returns the same folder instead of creating another id.
                this.filefolder.set_id(new ObjectId());
        }
        
        this.filefolder.setFolderName(this.nameTextField.getText());
        this.filefolder.setFolderDescription(this.descTextField.getText());
        this.filefolder.setDistribution(getDistribution());
        // The cast requires the selection to be an Employee, which the OK handler checks before
        // closing.
        if(!keepOwner) this.filefolder.setOwner(((Employee)this.ownerComboBox.getSelectedItem()).get_id().toString());
        
            
        
        return this.filefolder;
    }
    
        /**
     * Method to select the employee with the given id in a JComboBox of employees
     * @param comboBox
     * @param _id
     */
     public static void setSelectedValue(JComboBox comboBox, String _id) {
            // Linear scan comparing id strings; the first match is selected, and with no match the
            // selection is left unchanged. Every item must be an Employee, or the cast throws.
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                Employee emp = (Employee)comboBox.getItemAt(i);                
                if ( emp.get_id().toString().equals(_id) ) {
                    comboBox.setSelectedIndex(i);
                    break;
                }
            }
        }
   
   /**
    *  Filters an Auto-complete JCombobox by a keystroke Event
    * @param enteredText filter text 
    */
   public void comboBoxFilter(String enteredText){
        
        // Opens the popup so the matches are visible while typing.
        if(!ownerComboBox.isPopupVisible()){          
            ownerComboBox.showPopup();
        }
        
        // Empty text restores the full list.
        if(enteredText.equals("")){
            
             DefaultComboBoxModel model = (DefaultComboBoxModel)ownerComboBox.getModel();   
             model.removeAllElements();

            for(Employee emp: emps) {           
                model.addElement(emp);
             }   
        }
        else{           
           ArrayList<Employee> filterArray= new ArrayList<Employee>();
         for(Employee emp: emps) {
           // Case-insensitive substring match on getCN: for example, typing "mül" keeps an
           // employee whose CN contains "Müller".
           if(emp.getCN().toLowerCase().contains(enteredText.toLowerCase())){
               filterArray.add(emp);
           }
       }
         // If nothing matches, the model is left as it was, so the popup keeps showing the
         // previous results.
         if(!filterArray.isEmpty()){
             DefaultComboBoxModel model = (DefaultComboBoxModel)ownerComboBox.getModel();   
             model.removeAllElements();
              for (Employee emp : filterArray) {
               model.addElement(emp);              
             }
           }
         }

        // Rebuilding the model changes the selection, which can overwrite the editor text, so the
        // user's typed text is put back afterwards.
        JTextField textfield = (JTextField) ownerComboBox.getEditor().getEditorComponent();
        textfield.setText(enteredText);
    }

    /**
     * Actionhandling for ok button which closes the dialog
     */
    private void okButton_ActionPerformed() {
        // bOk is set before dispose because a modal dialog's show returns on dispose and the
        // caller then reads getOk.
        this.bOk = true;
        this.dispose();
    }

    /**
     * Actionhandling for cancel button which just closes the dialog without saving any changes
     */
    private void cancelButton_ActionPerformed() {
        // Closing through the window frame also leaves bOk false, the same as Cancel.
        this.bOk = false;
        this.dispose();
    }


}
