/*
 * Edits how a form template maps to a folder. setTemplateFolderMapper fills the labels and combos
 * from a TemplateFolderMapper, the user picks a folder and optional calendar start and end date
 * indexes, and getMapper writes those choices back into the same mapper object. setFolderModel has
 * to supply the folder list before setTemplateFolderMapper, because that method looks up the
 * mapper's folder by id among the combo's items. The layout is a GridBagLayout with the icon in
 * column 0 and label/value pairs in columns 1 to 3.
 */
package com.jaltelio.flow.view;

import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.IndexField;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.form.model.workflow.TemplateFolderMapper;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.SelectablePanel;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TemplateFolderMapperPanel extends SelectablePanel{
    /**
     * Resolved once per panel from the global GUI settings and used only for the bottom border
     * color.
     */
    private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private Translator translator;

    /**
     * Null until setTemplateFolderMapper or getMapper sets it; getMapper creates a new mapper if
     * it is still null, and isExisting reads its id.
     */
    private TemplateFolderMapper mapper = null;
    private JLabel templateTitleLabel = new JLabel();
    private JXLabel templateUIDHeadlineLabel = new JXLabel();
    /**
     * Set to non-editable in init; being a text field, its text can still be selected.
     */
    private JTextField templateUIDLabel = new JTextField();
    private JXLabel folderTitleHeadlineLabel = new JXLabel();
    /**
     * Its items are treated as ExsoFormFolderObject, because both the listener in init and
     * getMapper cast the selection to that type.
     */
    private JComboBox folderTitleCombo = new JComboBox();
    private JXLabel folderIdHeadlineLabel = new JXLabel();
    private JLabel folderIdLabel = new JLabel();
    private JLabel iconLabel = new JLabel();
    private JLabel stringIndexesLabel = new JLabel();
    private JLabel numericIndexesLabel = new JLabel();
    private JLabel dateIndexesLabel = new JLabel();

    private JXLabel startDateLabel = new JXLabel();
    /**
     * Start and end each need their own model, since a combo model holds one selection; the same
     * DateIndexField objects are added to both.
     */
    private DefaultComboBoxModel<DateIndexField> startDateModel = new DefaultComboBoxModel<DateIndexField>();
    private JComboBox startDateCombo = new JComboBox(startDateModel);


    private DefaultComboBoxModel<DateIndexField> endDateModel = new DefaultComboBoxModel<DateIndexField>();
    private JComboBox endDateCombo = new JComboBox(endDateModel);

    public TemplateFolderMapperPanel(){
        try{
            init();
        }catch(Exception ex){
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception{
        translator=Translator.getInstance();

        setLayout(new GridBagLayout());
        // Draws a one-pixel line along the bottom edge only, in the scheme's border color.
        this.setBorder(BorderFactory.createMatteBorder(0,0,1,0,colorScheme.getBorderColor()));
        templateTitleLabel.setFont(new Font(GUIsettings.getSystemFontName(),Font.BOLD,14));
        templateTitleLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
        templateUIDHeadlineLabel.setForeground(Color.gray);
        templateUIDLabel.setForeground(Color.gray);
        templateUIDHeadlineLabel.setText(translator.translate("mit Formular-ID"));

        folderIdHeadlineLabel.setForeground(Color.gray);
        folderIdLabel.setForeground(Color.gray);
        folderTitleHeadlineLabel.setText(translator.translate("anlegen im Ordner"));
        folderIdHeadlineLabel.setText(translator.translate("mit Ordner-ID"));
        stringIndexesLabel.setFont(new Font(GUIsettings.getSystemFontName(),Font.PLAIN,9));
        numericIndexesLabel.setFont(new Font(GUIsettings.getSystemFontName(),Font.PLAIN,9));
        dateIndexesLabel.setFont(new Font(GUIsettings.getSystemFontName(),Font.PLAIN,9));

        iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("newform.gif"), new Dimension(32,32)));
        // Placed at gridx 0, gridy 1 and spanning two rows, so the icon sits beside both the title
        // row and the UID row.
        add(iconLabel,new GridBagConstraints(0,1,1,2,0,0,GridBagConstraints.WEST
                ,GridBagConstraints.NONE, new Insets(5,5,5,5),1,1));
        add(templateTitleLabel,new GridBagConstraints(1,1,3,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1));
        add(templateUIDHeadlineLabel,new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST
                ,GridBagConstraints.NONE, new Insets(0,5,5,5),1,1));
        add(templateUIDLabel,new GridBagConstraints(2,2,2,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));
        add(folderTitleHeadlineLabel,new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST
                ,GridBagConstraints.NONE, new Insets(5,5,5,5),1,1));
        add(folderTitleCombo,new GridBagConstraints(2,3,2,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),1,1));
        add(folderIdHeadlineLabel,new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST
                ,GridBagConstraints.NONE, new Insets(0,5,5,5),1,1));
        add(folderIdLabel,new GridBagConstraints(2,4,2,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));
        add(stringIndexesLabel,new GridBagConstraints(1,5,3,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));
        add(numericIndexesLabel,new GridBagConstraints(1,6,3,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));
        add(dateIndexesLabel,new GridBagConstraints(1,7,3,1,1,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));

        startDateLabel.setText("Kalenderansicht Start/Ende");
        add(startDateLabel,new GridBagConstraints(1,8,1,1,0,0,GridBagConstraints.WEST
                ,GridBagConstraints.NONE, new Insets(0,5,5,5),1,1));
        // Start and end share row 8 with weightx 0.5 each, so they split the free width evenly,
        // while the other value fields span columns 2 to 3.
        add(startDateCombo,new GridBagConstraints(2,8,1,1,0.5,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));
        add(endDateCombo,new GridBagConstraints(3,8,1,1,0.5,0,GridBagConstraints.WEST
                ,GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),1,1));
        // Keeps the id label in step with the chosen folder; it also fires when
        // setTemplateFolderMapper selects the matching index.
        folderTitleCombo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                ExsoFormFolderObject folderObject = (ExsoFormFolderObject) folderTitleCombo.getSelectedItem();
                folderIdLabel.setText(folderObject.get_id().toString());
            }
        });

        templateUIDLabel.setEditable(false);
        // Inherited from SelectablePanel and called only after every child has been added.
        initMouseListener();
    }


    /**
     * The mapper is stored even when it is null, in which case nothing on screen changes.
     */
    public void setTemplateFolderMapper(TemplateFolderMapper mapper){
        this.mapper=mapper;
        if(mapper==null){return;}
        try{
            templateTitleLabel.setText(mapper.getTemplateTitle());
            templateUIDLabel.setText(mapper.getTemplateUID().toString());
            ExsoFormFolderObject  folderObject =mapper.getFolderObject();
            if(folderObject!=null){
                // The folder is matched by id rather than by object identity; if no item matches,
                // the combo keeps its previous selection, but the id label still shows the
                // mapper's folder id.
                DefaultComboBoxModel folderModel = (DefaultComboBoxModel) folderTitleCombo.getModel();
                for(int i = 0;i<folderModel.getSize();i++){
                    ExsoFormFolderObject tempFolder = (ExsoFormFolderObject) folderModel.getElementAt(i);
                    if(tempFolder.get_id().equals(folderObject.get_id())){
                        folderTitleCombo.setSelectedIndex(i);
                        break;
                    }
                }
                folderIdLabel.setText(folderObject.get_id().toString());
            }

            // Each label is appended with a trailing comma, and the last comma is cut off after
            // the loop: labels Name and City give "Name,City," and then "String: Name,City".
            StringBuffer sbIndexes = new StringBuffer();
            ArrayList<StringIndexField> indexes = mapper.getIndexes();
            Iterator<StringIndexField> iIndexes = indexes.iterator();
            while(iIndexes.hasNext()){
                IndexField indexField = iIndexes.next();
                sbIndexes.append(indexField.getLabel()+",");
            }
            String sIndexes = sbIndexes.toString();
            // With no indexes the text is empty, and the label keeps whatever text it had before.
            if(sIndexes.length()>0){
                sIndexes = sIndexes.substring(0,sIndexes.length()-1);
                stringIndexesLabel.setText("String: "+sIndexes);
            }


            // Numeric index labels are joined and trimmed the same way, under the prefix "Number:
            // ".
            sbIndexes = new StringBuffer();
            ArrayList<NumberIndexField> numericIndexes = mapper.getNumericIndexes();
            Iterator<NumberIndexField> numericIndexesIterator = numericIndexes.iterator();
            while(numericIndexesIterator.hasNext()){
                NumberIndexField indexField = numericIndexesIterator.next();
                sbIndexes.append(indexField.getLabel()+",");
            }
            sIndexes = sbIndexes.toString();
            if(sIndexes.length()>0){
                sIndexes = sIndexes.substring(0,sIndexes.length()-1);
                numericIndexesLabel.setText("Number: "+sIndexes);
            }

            sbIndexes = new StringBuffer();
            // an empty date index stands for "no selection"
            startDateModel.removeAllElements();
            // Clearing first keeps repeated calls from piling up entries; the blank item, added
            // first to an emptied model, becomes the selection unless a match is found below.
            startDateModel.addElement(new DateIndexField());
            endDateModel.removeAllElements();
            endDateModel.addElement(new DateIndexField());
            ArrayList<DateIndexField> dateIndexes = mapper.getDateIndexes();
            // Both combos are disabled when the mapper has no date index to offer.
            if(dateIndexes.size() == 0){
                startDateCombo.setEnabled(false);
                endDateCombo.setEnabled(false);
            }
            DateIndexField startTimeIndex = mapper.getStartTimeIndex();
            DateIndexField endTimeIndex = mapper.getEndTimeIndex();
            Iterator<DateIndexField> dateIndexesIterator = dateIndexes.iterator();
            while(dateIndexesIterator.hasNext()){
                DateIndexField indexField = dateIndexesIterator.next();
                sbIndexes.append(indexField.getLabel()+",");
                startDateModel.addElement(indexField);
                // Stored indexes are matched by label, ignoring case, so the combo selects the
                // list's own object; for example a stored DUEDATE selects the entry dueDate, and
                // if several labels match, the last one wins.
                if(startTimeIndex!=null&&startTimeIndex.getLabel().equalsIgnoreCase(indexField.getLabel())){
                    startDateCombo.setSelectedItem(indexField);
                }
                endDateModel.addElement(indexField);
                if(endTimeIndex!=null&&endTimeIndex.getLabel().equalsIgnoreCase(indexField.getLabel())){
                    endDateCombo.setSelectedItem(indexField);
                }
            }
            // Date index labels are joined and trimmed like the others, under the prefix "Date: ".
            sIndexes = sbIndexes.toString();
            if(sIndexes.length()>0){
                sIndexes = sIndexes.substring(0,sIndexes.length()-1);
                dateIndexesLabel.setText("Date: "+sIndexes);
            }

        }catch(Exception ignore){}
    }

    /**
     * Replaces the whole model; its items must be ExsoFormFolderObject, because the selection is
     * cast to that type.
     */
    public void setFolderModel(DefaultComboBoxModel folderModel){
        folderTitleCombo.setModel(folderModel);
    }


    /**
     * A mapper with an id counts as already existing; the answer depends on the mapper last set by
     * setTemplateFolderMapper or created by getMapper.
     */
    public boolean isExisting(){
        if(mapper.get_id()==null){return false;}else{return true;}
    }

    /**
     * Copies the current folder and date selections into the held mapper, or into a new one, and
     * returns that same object, so a mapper passed to setTemplateFolderMapper is changed in place;
     * title and UID are not written back.
     */
    public TemplateFolderMapper getMapper(){
        if(mapper==null){mapper = new TemplateFolderMapper();}
        try{
            ExsoFormFolderObject folderObject = (ExsoFormFolderObject) folderTitleCombo.getSelectedItem();
            mapper.setFolderObject(folderObject);
            DateIndexField startDateIndex = (DateIndexField) startDateCombo.getSelectedItem();
            // The blank entry, with a null or empty label, becomes null on the mapper, which
            // clears any index stored before.
            if(startDateIndex!=null&&startDateIndex.getLabel()!=null&&startDateIndex.getLabel().length()>0){
                mapper.setStartTimeIndex(startDateIndex);
            }else{
                mapper.setStartTimeIndex(null);
            }
            DateIndexField endDateIndex = (DateIndexField) endDateCombo.getSelectedItem();
            if(endDateIndex!=null&&endDateIndex.getLabel()!=null&&endDateIndex.getLabel().length()>0){
                mapper.setEndTimeIndex(endDateIndex);
            }else{
                mapper.setEndTimeIndex(null);
            }
        }catch(Exception ex){
            // The error is only shown, and the mapper is still returned, possibly with only some
            // of its fields updated.
            new ErrorHandler(ex).show();
        }
        return mapper;
    }
}
