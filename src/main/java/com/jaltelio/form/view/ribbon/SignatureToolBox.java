/*
 * Builds the gallery of signature buttons for the ribbon: one wax-seal button per available
 * workflow status, or a single placeholder button when none are known. fill rebuilds the list from
 * the current status vector and seal colour, and both setters call it, so getToolBox must be
 * called again after any change to get the new list. Clicking a status button checks the form and
 * asks for confirmation if errors were found. It then opens the autograph dialog for that status,
 * reloads the available statuses and asks the frame to refresh its gallery. Outside the editor
 * edition it also sends the content to ExsoFlow.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JRUSure;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Erzeugt die Visum-Toolbox auf dem Ribbon
 */

public class SignatureToolBox {

    /**
     * Replaced by a new list on every fill; a list handed out earlier keeps the old buttons.
     */
    private List<StringValuePair<List<JCommandButton>>> toolBoxGalleryButtons=new ArrayList<StringValuePair<List<JCommandButton>>>();
    private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private Translator translator=Translator.getInstance();
    private FormFrame formFrame = null;

    /**
     * Starts empty, so the first fill shows only the placeholder button.
     */
    private Vector<Integer> availableWorkflowStati=new Vector<Integer>();
    /**
     * Seal colour as a hex string, passed to every WaxSeal created in fill.
     */
    private String hexColor=null;

    public SignatureToolBox(FormFrame formFrame) {
        this.formFrame=formFrame;
        // A failure during setup is shown to the user instead of being thrown out of the
        // constructor.
        try {
            init();
        }catch(Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Initialisierung
     * @throws Exception
     */
    private void init() throws Exception {

        // The default colour must be set before the first fill, since every seal is drawn with it.
        hexColor="#cc0000";

        fill();
    }

    /**
     * Befüllt den Bereich
     */
    public void fill() {

        toolBoxGalleryButtons=new ArrayList<StringValuePair<List<JCommandButton>>>();
        List<JCommandButton> toolBoxGalleryButtonsList=new ArrayList<JCommandButton>();

        // The seal size follows the GUI scale, and the cast truncates: at scale 1.0 the seal is 32
        // by 36 pixels, at scale 1.25 it is 40 by 45.
        int sealWidth=(int) (32 * GUIsettings.getScale());
        int sealHeight=(int) (36 * GUIsettings.getScale());

        // A null or empty status vector yields one placeholder drawn with status 120; its action
        // only shows a notice and does not sign.
        if(availableWorkflowStati==null || availableWorkflowStati.size()==0) {

            // 120 = kein Status
            JCommandButton noStatusButton=new JCommandButton(translator.translate("kein Status"),new WaxSeal(sealWidth, sealHeight,hexColor,120, false));
            noStatusButton.setName(translator.translate("kein Status"));
            noStatusButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    new Hinweis("Kein Status!").show();
                }
            });

            RichTooltip fieldTooltip = new RichTooltip();
            fieldTooltip.setTitle(translator.translate(formFrame, "kein Status"));
            fieldTooltip.addDescriptionSection(translator.translate("Unterschreiben ohne einen Status zuzuweisen."));
            noStatusButton.setActionRichTooltip(fieldTooltip);

            toolBoxGalleryButtonsList.add(noStatusButton);
        }else {
            Iterator<Integer> statusIterator=availableWorkflowStati.iterator();
            while(statusIterator.hasNext()) {

                // Declared final so the click listener below can capture the status of this
                // iteration.
                final Integer iStatus=statusIterator.next();

                JCommandButton statusButton=new JCommandButton(getStatusText(iStatus.intValue()),new WaxSeal(sealWidth, sealHeight,hexColor,iStatus.intValue(), false));
                statusButton.setName(getStatusText(iStatus));
                statusButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        ContentManager contentManager=ContentManager.getInstance();
                        // An empty buffer means the check found no errors, and the confirmation is
                        // skipped.
                        StringBuffer checkStringBuffer=contentManager.checkContent(formFrame.getFormScrollPane().getFormPanel());

                        if(checkStringBuffer.length()>0) {

                            JRUSure ruSure=new JRUSure(formFrame, "Dokument mit Fehlern senden?", true, translator.translate("Das Dokument enthält Fehler.")+"\r\n"+checkStringBuffer.toString()+translator.translate("Trotzdem senden?"));///@translator-neutral
                            // Declining stops before the autograph dialog, so nothing is signed or
                            // sent.
                            if(!ruSure.getOk()) {
                                return;
                            }
                        }

                        formFrame.showAutographDialog(iStatus);
                        // Reloading the statuses calls fill through the setter, so the gallery
                        // list is rebuilt before the frame is asked to refresh it.
                        setAvailableWorkflowStati(contentManager.getAvailableWorkflowStati(formFrame.getFormScrollPane().getFormPanel()));
                        formFrame.refreshSignatureGallery();

                        if(LicenseChecker.getInstance().getEdition()!=LicenseChecker.EDITION_EDITOR) {
                            // The finally block resets the wait cursor even if sending throws.
                            formFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                            try {
                                formFrame.sendContentToExsoFlow(e);
                                formFrame.setSendButtonEnabled(false);
                                formFrame.setContentUnsaved(false);
                            }finally {
                                formFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }
                        }
                    }
                });

                RichTooltip tooltip = new RichTooltip();
                tooltip.setTitle(translator.translate(formFrame, getStatusText(iStatus.intValue())));



                // The placeholder is replaced after translating, so the translated template still
                // contains @@1; for status 133 it is filled with the text getStatusText returns
                // for 133.
                String tooltipDescription=translator.translate("Unterschreiben und Status '@@1' zuweisen.");
                tooltipDescription=tooltipDescription.replace("@@1", getStatusText(iStatus.intValue()));
                tooltip.addDescriptionSection(tooltipDescription);


                statusButton.setActionRichTooltip(tooltip);
                toolBoxGalleryButtonsList.add(statusButton);
            }
        }

        // After fill the list holds exactly one named group, containing every button built above.
        toolBoxGalleryButtons.add(new StringValuePair<List<JCommandButton>>(ExsoFormSession.translator.translate("Signaturen"), toolBoxGalleryButtonsList));///@translator-neutral
    }

    /**
     * Liefert die ToolBox
     * @return List
     */
    public List<StringValuePair<List<JCommandButton>>> getToolBox() {
        return toolBoxGalleryButtons;
    }

    /**
     * Setzt die verfügbaren Workflow-Stati und befüllt den Bereich neu
     * @param availableWorkflowStati
     */
    public void setAvailableWorkflowStati(Vector<Integer> availableWorkflowStati) {
        // null is accepted, and fill treats it like an empty vector.
        this.availableWorkflowStati=availableWorkflowStati;

        fill();
    }

    /**
     * Setzt die Färbung
     * @param hexColor
     */
    public void setHexColor(String hexColor) {
        // Changing the colour rebuilds all buttons, since the colour is fixed into each seal when
        // the seal is created.
        this.hexColor=hexColor;
        fill();
    }

    /**
     * Erzeugt das ResizeableIcon
     * @param sText
     * @return Icon
     */
    private ResizableIcon getSvgIcon(String sText, int nStatus, String hexColor) {
        // Unlike fill, this uses the unscaled 32 by 36 size.
        return new WaxSeal(32, 36,hexColor, nStatus, false);
    }

    /**
     * Liefert den Text zum Status
     * @param status
     * @return String
     */
    public String getStatusText(int status) {
        // Maps the status codes used for the seals to display texts; any code not listed falls
        // back to the same text as 120.
        String statusText="";
        switch(status) {

        case 107:
            statusText=translator.translate("Rückfragen / Start");
            break;
        case 109:
            statusText=translator.translate("Storno");
            break;
        case 114:
            statusText=translator.translate("abgelehnt");
            break;
        case 116:
            statusText=translator.translate("Rückfragen");
            break;
        case 120:
            statusText=translator.translate("kein Status");
            break;
        case 121:
            statusText=translator.translate("erhalten");
            break;
        case 122:
            statusText=translator.translate("gelesen");
            break;
        case 123:
            statusText=translator.translate("geprüft");
            break;
        case 125:
            statusText=translator.translate("in Bearbeitung");
            break;
        case 133:
            statusText=translator.translate("genehmigt");
            break;
        case 198:
            statusText=translator.translate("genehmigt / Ende");
            break;
            default:
                statusText=translator.translate("kein Status");
                break;

        }
        return statusText;
    }
}
