/*
 * Builds the ribbon toolbox for a form editor: a list of four titled groups of command buttons,
 * where most buttons insert a new template element into the owning FormFrame when clicked. The
 * constructor stores the frame and runs init, which makes every button with an SVG icon from
 * getSvgIcon, a name, an action listener and a translated rich tooltip, and collects them into
 * four local lists. Only at the end of init are those lists wrapped with translated group titles
 * and appended to toolBoxGalleryButtons, which getToolBox hands out. If init throws, the error is
 * shown and the toolbox keeps whatever groups were added before the failure.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BitmapImageFormTemplateElement;
import com.jaltelio.form.model.BusinessUnitFieldFormTemplateElement;
import com.jaltelio.form.model.CalendarFieldTemplateElement;
import com.jaltelio.form.model.CentralCounterFormTemplateElement;
import com.jaltelio.form.model.CheckBoxFormTemplateElement;
import com.jaltelio.form.model.CounterFormTemplateElement;
import com.jaltelio.form.model.DistributionFormTemplateElement;
import com.jaltelio.form.model.EmployeeFieldFormTemplateElement;
import com.jaltelio.form.model.HTMLEditorFormTemplateElement;
import com.jaltelio.form.model.InfoTextFormTemplateElement;
import com.jaltelio.form.model.LabelFormTemplateElement;
import com.jaltelio.form.model.RadioButtonTemplateElement;
import com.jaltelio.form.model.ScribbleFormTemplateElement;
import com.jaltelio.form.model.TableFormTemplateElement;
import com.jaltelio.form.model.TextEditorFormTemplateElement;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.DecoratedResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import com.jaltelio.swingx.translator.Translator;
import org.pushingpixels.flamingo.internal.utils.RenderingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

/**
 * Holds the grouped toolbox buttons for one FormFrame; the buttons capture that frame, so each
 * instance is bound to the frame passed to its constructor.
 */
public class ElementsToolBox {
    /**
     * Ordered group list filled once by init; each pair holds a translated group title and that
     * group's buttons, in the order the buttons were added.
     */
    private List<StringValuePair<List<JCommandButton>>> toolBoxGalleryButtons = new ArrayList<StringValuePair<List<JCommandButton>>>();
    /**
     * Resolved from the configured scheme name when the object is created, before the constructor
     * body runs, so getSvgIcon can use it during init.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    /**
     * Singleton translator used for labels and most tooltips; other tooltips and the group titles
     * go through ExsoFormSession.translator instead.
     */
    private Translator translator = Translator.getInstance();
    /**
     * Target of every insert action and of the initial selection set at the end of init.
     */
    private FormFrame formFrame;

    /**
     * The frame must be assigned before init runs, because init translates against it and calls
     * setSelectedFormElement on it.
     */
    public ElementsToolBox(FormFrame formFrame) {
        this.formFrame = formFrame;
        // init is declared to throw Exception, so any failure while building buttons is caught
        // here rather than leaving the constructor.
        try {
            init();
        } catch (Exception ex) {
            // After an error the object still exists; since the groups are appended only at the
            // end of init, an early failure leaves getToolBox returning an empty list.
            new ErrorHandler(ex).show();
        }
    }

    /**
     * Builds the buttons group by group into local lists, then publishes them; each button follows
     * the same steps of create with icon, set name, attach listener, attach tooltip and add to a
     * list.
     */
    private void init() throws Exception {
        // First group, later titled "dynamische Elemente"; its buttons insert data-entry elements.
        List<JCommandButton> toolBoxGalleryButtonsList = new ArrayList<JCommandButton>();

        /*
         Button Bereich
         */
        JCommandButton panelButton = new JCommandButton("Bereich", getSvgIcon("", "document_selection.svg"));
        // The component name is set separately from the visible label; in several buttons below
        // the two differ, so lookups by name must use the setName value.
        panelButton.setName("Bereich");
        // Marks this button's action model as selected from the start.
        panelButton.getActionModel().setSelected(true);
        // Clicking this button shows a Hinweis built from "Bereich" instead of inserting a form
        // element like the other buttons do.
        panelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Hinweis hinweis = new Hinweis("Bereich");
                hinweis.show();
            }
        });
        // Rich tooltip with a translated title and a translated description section; the same
        // pattern is repeated for every button.
        RichTooltip panelTooltip = new RichTooltip();
        // The title uses the two-argument translate overload with the frame, while the description
        // uses the one-argument overload.
        panelTooltip.setTitle(translator.translate(formFrame, "Bereich"));
        panelTooltip.addDescriptionSection(translator.translate("Wiederkehrender Bereich, in dem weitere Controls platziert werden können."));
        panelButton.setActionRichTooltip(panelTooltip);

        /*
         Button Textfeld
         */
        JCommandButton textFieldButton = new JCommandButton("Feld", getSvgIcon("", "text_field.svg"));
        // Name matches the label "Feld"; the tooltip title below is also "Feld".
        textFieldButton.setName("Feld");
        textFieldButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click creates a new element instance, so clicking twice inserts two
                // separate text fields.
                formFrame.insertNewFormElement(new TextFieldFormTemplateElement());
            }
        });
        RichTooltip fieldTooltip = new RichTooltip();
        fieldTooltip.setTitle(translator.translate(formFrame, "Feld"));
        fieldTooltip.addDescriptionSection(translator.translate("Textfeld für alphanumerische und numerische Daten."));
        textFieldButton.setActionRichTooltip(fieldTooltip);
        // Order of add calls fixes the button order inside the group: text field, calendar,
        // checkbox, radio button, table, text, HTML, scribble.
        toolBoxGalleryButtonsList.add(textFieldButton);

        /*
         Button Kalender
         */
        JCommandButton calendarButton = new JCommandButton("Kalender", getSvgIcon("", "calendar_clock.svg"));
        // The button label is "Kalender" but its tooltip title is the longer "Kalenderfeld".
        calendarButton.setName("Kalender");
        calendarButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new CalendarFieldTemplateElement());
            }
        });
        RichTooltip calendarTooltip = new RichTooltip();
        // Tooltip title and button label use different keys here, so both need a translation
        // entry.
        calendarTooltip.setTitle(translator.translate(formFrame, "Kalenderfeld"));
        calendarTooltip.addDescriptionSection(translator.translate("Textfeld für Datumsangaben."));
        calendarButton.setActionRichTooltip(calendarTooltip);
        toolBoxGalleryButtonsList.add(calendarButton);

        /*
         Button Ankreuzfeld
         */
        JCommandButton checkBoxButton = new JCommandButton("Checkbox", getSvgIcon("", "checkbox_selected.svg"));
        // Component name "CheckBox" differs in case from the label "Checkbox".
        checkBoxButton.setName("CheckBox");
        checkBoxButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new CheckBoxFormTemplateElement());
            }
        });
        RichTooltip checkBoxTooltip = new RichTooltip();
        checkBoxTooltip.setTitle(translator.translate(formFrame, "Checkbox"));
        checkBoxTooltip.addDescriptionSection(translator.translate("'Ankreuz-Control' mit Beschreibungstext."));
        checkBoxButton.setActionRichTooltip(checkBoxTooltip);
        toolBoxGalleryButtonsList.add(checkBoxButton);

        /*
         Button Radiobutton
         */
        JCommandButton radioButtonButton = new JCommandButton("RadioButton", getSvgIcon("", "radio_button_selected.svg"));
        // Name and label are both "RadioButton", while the tooltip title is spelled "Radiobutton".
        radioButtonButton.setName("RadioButton");
        radioButtonButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new RadioButtonTemplateElement());
            }
        });
        RichTooltip radioButtonTooltip = new RichTooltip();
        radioButtonTooltip.setTitle(translator.translate(formFrame, "Radiobutton"));
        radioButtonTooltip.addDescriptionSection(translator.translate("Auwahl unter mehreren Optionen mit Beschreibungstexten."));
        radioButtonButton.setActionRichTooltip(radioButtonTooltip);
        toolBoxGalleryButtonsList.add(radioButtonButton);

        /*
         Button Tabelle
         */
        JCommandButton tableButton = new JCommandButton("Tabelle", getSvgIcon("", "spreadsheed.svg"));
        // Inserts a TableFormTemplateElement; its tooltip says the columns come from the assigned
        // data fields.
        tableButton.setName("Tabelle");
        tableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new TableFormTemplateElement());
            }
        });
        RichTooltip tableTooltip = new RichTooltip();
        tableTooltip.setTitle(translator.translate(formFrame, "Tabelle"));
        tableTooltip.addDescriptionSection(translator.translate("Die Spalten werden durch die zugeordneten Datenfelder definiert."));
        tableButton.setActionRichTooltip(tableTooltip);
        toolBoxGalleryButtonsList.add(tableButton);

        /*
         Button Text
         */
        JCommandButton textButton = new JCommandButton("Text", getSvgIcon("", "document_text.svg"));
        // Plain text editor element; the HTML button below inserts the formatted variant.
        textButton.setName("Text");
        textButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new TextEditorFormTemplateElement());
            }
        });
        RichTooltip textTooltip = new RichTooltip();
        textTooltip.setTitle(translator.translate(formFrame, "Text"));
        textTooltip.addDescriptionSection(translator.translate("Ein Editor für längere Texte ohne grafische Effekte."));
        textButton.setActionRichTooltip(textTooltip);
        toolBoxGalleryButtonsList.add(textButton);

        /*
         Button HTML
         */
        JCommandButton htmlButton = new JCommandButton("HTML", getSvgIcon("", "document_tag.svg"));
        // Name is "HTML-Text" while the visible label is "HTML"; the tooltip title matches the
        // name, not the label.
        htmlButton.setName("HTML-Text");
        htmlButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new HTMLEditorFormTemplateElement());
            }
        });
        RichTooltip htmlTooltip = new RichTooltip();
        htmlTooltip.setTitle(translator.translate(formFrame, "HTML-Text"));
        htmlTooltip.addDescriptionSection(translator.translate("Ein Editor für längere Texte mit grafischen Effekten (im HTML-Format)."));
        htmlButton.setActionRichTooltip(htmlTooltip);
        toolBoxGalleryButtonsList.add(htmlButton);

        /*
         Button Scribble
         */
        JCommandButton scribbleButton = new JCommandButton("Scribble", getSvgIcon("", "graphics_tablet.svg"));
        // Inserts a ScribbleFormTemplateElement on every click.
        scribbleButton.setName("Scribble");
        scribbleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new ScribbleFormTemplateElement());
            }
        });
        RichTooltip scribbleTooltip = new RichTooltip();
        scribbleTooltip.setTitle(translator.translate(formFrame, "Scribble"));
        // Description is built by concatenating three literals into one translation key, so the
        // translation entry must match the joined text exactly.
        scribbleTooltip.addDescriptionSection(translator.translate(
                "Ein Control zum Anfertigen von einfachen farbigen Zeichnungen mit "
                + "Freihand-, Linien-, Kreis-Effekten etc. Mit Möglichkeit, ein festes Hintergrundbild"
                + " einzufügen."));
        scribbleButton.setActionRichTooltip(scribbleTooltip);
        toolBoxGalleryButtonsList.add(scribbleButton);

        // Second group, later titled "Auswertungen", holding the two chart buttons.
        List<JCommandButton> toolBoxGalleryReportButtonsList = new ArrayList<JCommandButton>();

        /*
         Button Tortendiagramm
         */
        JCommandButton pieChartButton = new JCommandButton(translator.translate(formFrame, "Tortendiagramm"), getSvgIcon("", "chart_pie.svg"));
        // Unlike the first group, the labels in this group are passed through the translator
        // before the button is created.
        pieChartButton.setName("PieChart");
        // The chart buttons insert no element, since their listener bodies are empty.
        pieChartButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        RichTooltip pieChartTooltip = new RichTooltip();
        pieChartTooltip.setTitle(translator.translate(formFrame, "Tortendiagramm"));
        pieChartTooltip.addDescriptionSection(translator.translate("Ein Control für Torten-Diagramme."));
        pieChartButton.setActionRichTooltip(pieChartTooltip);
        toolBoxGalleryReportButtonsList.add(pieChartButton);

        /*
         Button Säulendiagramm
         */
        JCommandButton columnChartButton = new JCommandButton(translator.translate(formFrame, "Säulendiagramm"), getSvgIcon("", "chart_bar.svg"));
        // Uses chart_bar.svg and is the second and last button in the report group.
        columnChartButton.setName("ColumnChart");
        columnChartButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        RichTooltip columnChartTooltip = new RichTooltip();
        columnChartTooltip.setTitle(translator.translate(formFrame, "Säulendiagramm"));
        columnChartTooltip.addDescriptionSection(translator.translate("Ein Control für Säulen-Diagramme."));
        columnChartButton.setActionRichTooltip(columnChartTooltip);
        toolBoxGalleryReportButtonsList.add(columnChartButton);

        // Third group, later titled "statische Elemente": heading, info text and image.
        List<JCommandButton> toolBoxGalleryStaticButtonsList = new ArrayList<JCommandButton>();
        /*
         Button Label
         */
        JCommandButton headerButton = new JCommandButton("Überschrift", getSvgIcon("", "document_header.svg"));
        // The block comment calls this button Label; it inserts a LabelFormTemplateElement but
        // shows "Überschrift" as label and name.
        headerButton.setName("Überschrift");
        headerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new LabelFormTemplateElement());
            }
        });
        RichTooltip headerTooltip = new RichTooltip();
        headerTooltip.setTitle(translator.translate(formFrame, "Überschrift"));
        headerTooltip.addDescriptionSection(translator.translate("Einzeiliges Label als Überschrift oder kurzer Hinweis."));
        headerButton.setActionRichTooltip(headerTooltip);
        toolBoxGalleryStaticButtonsList.add(headerButton);

        /*
         Button Hinweis
         */
        JCommandButton infoButton = new JCommandButton("Hinweis", getSvgIcon("", "lightbulb_on.svg"));
        // Label and name are "Hinweis" while the tooltip title is "Infotext".
        infoButton.setName("Hinweis");
        infoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new InfoTextFormTemplateElement());
            }
        });
        RichTooltip infoTooltip = new RichTooltip();
        // Title key differs from the button label, as with the calendar button.
        infoTooltip.setTitle(translator.translate(formFrame, "Infotext"));
        infoTooltip.addDescriptionSection(translator.translate("Mehrzeiliges Textfeld als Hinweis mit HTML-Formatierung."));
        infoButton.setActionRichTooltip(infoTooltip);
        toolBoxGalleryStaticButtonsList.add(infoButton);

        /*
         Button Bild
         */
        JCommandButton imageButton = new JCommandButton("Bild", getSvgIcon("", "painting_landscape.svg"));
        imageButton.setName("Bild");
        imageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new BitmapImageFormTemplateElement());
            }
        });
        RichTooltip imageTooltip = new RichTooltip();
        imageTooltip.setTitle(translator.translate(formFrame, "Bild"));
        imageTooltip.addDescriptionSection(translator.translate("Statisches Bild für Logos, Produktbilder, Grundriss etc."));
        imageButton.setActionRichTooltip(imageTooltip);
        toolBoxGalleryStaticButtonsList.add(imageButton);

        // Fourth group, later titled "organisatorische Elemente": distribution, employee, business
        // unit, counter and central counter.
        List<JCommandButton> toolBoxGalleryButtonsList3 = new ArrayList<JCommandButton>();
        /*
         Button Verteiler
         */
        JCommandButton distributionButton = new JCommandButton(translator.translate(formFrame, "Verteiler"), getSvgIcon("", "share.svg"));
        // Labels in this group are translated, names stay untranslated, so a name lookup works no
        // matter the language.
        distributionButton.setName("Verteiler");
        distributionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new DistributionFormTemplateElement());
            }
        });
        RichTooltip distributionTooltip = new RichTooltip();
        distributionTooltip.setTitle(translator.translate(formFrame, "Verteiler"));
        // From here on tooltip text goes through ExsoFormSession.translator rather than the
        // translator field.
        distributionTooltip.addDescriptionSection(ExsoFormSession.translator.translate("Verteiler an die in ExsoFlow angelegten Instanzen"));
        distributionButton.setActionRichTooltip(distributionTooltip);
        toolBoxGalleryButtonsList3.add(distributionButton);

        /*
         Button Mitarbeiter
         */
        JCommandButton employeeButton = new JCommandButton(translator.translate(formFrame, "Mitarbeiter"), getSvgIcon("", "user_glasses.svg"));
        // Inserts an EmployeeFieldFormTemplateElement per click.
        employeeButton.setName("Mitarbeiter");
        employeeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new EmployeeFieldFormTemplateElement());
            }
        });
        RichTooltip employeeTooltip = new RichTooltip();
        // Title and description use ExsoFormSession.translator; the button label above used the
        // translator field.
        employeeTooltip.setTitle(ExsoFormSession.translator.translate(formFrame, "Mitarbeiter"));
        employeeTooltip.addDescriptionSection(ExsoFormSession.translator.translate("Auswahl unter allen ExsoForm-Mitarbeitern."));
        employeeButton.setActionRichTooltip(employeeTooltip);
        toolBoxGalleryButtonsList3.add(employeeButton);
        /*
         Button Abteilung
         */
        JCommandButton businessUnitButton = new JCommandButton(translator.translate(formFrame, "Abteilung"), getSvgIcon("", "businesspeople.svg"));
        businessUnitButton.setName("Abteilung");
        businessUnitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new BusinessUnitFieldFormTemplateElement());
            }
        });
        RichTooltip businessUnitTooltip = new RichTooltip();
        businessUnitTooltip.setTitle(ExsoFormSession.translator.translate(formFrame, "Abteilung"));
        businessUnitTooltip.addDescriptionSection(ExsoFormSession.translator.translate("Auswahl unter allen Abteilungen."));
        businessUnitButton.setActionRichTooltip(businessUnitTooltip);
        toolBoxGalleryButtonsList3.add(businessUnitButton);

        /*
         Button Zaehler
         */
        JCommandButton counterButton = new JCommandButton(translator.translate(formFrame, "Zähler"), getSvgIcon("", "odometer.svg"));
        // Counter and central counter share odometer.svg, so only the label and tooltip tell them
        // apart.
        counterButton.setName("Zähler");
        counterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new CounterFormTemplateElement());
            }
        });
        RichTooltip counterTooltip = new RichTooltip();
        counterTooltip.setTitle(ExsoFormSession.translator.translate(formFrame, "Zähler"));
        counterTooltip.addDescriptionSection(ExsoFormSession.translator.translate("Zählt laufende Nummern hoch."));
        counterButton.setActionRichTooltip(counterTooltip);
        toolBoxGalleryButtonsList3.add(counterButton);

        /*
         Button Zentralzaehler
         */
        JCommandButton centralCounterButton = new JCommandButton(translator.translate(formFrame, "Zentralzähler"),
                getSvgIcon("", "odometer.svg"));
        // Inserts a CentralCounterFormTemplateElement; its tooltip describes numbering that is
        // unique per domain.
        centralCounterButton.setName("Zentralzähler");
        centralCounterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                formFrame.insertNewFormElement(new CentralCounterFormTemplateElement());
            }
        });
        RichTooltip centralCounterTooltip = new RichTooltip();
        centralCounterTooltip.setTitle(ExsoFormSession.translator.translate(formFrame, "Zentralzähler"));
        centralCounterTooltip.addDescriptionSection(ExsoFormSession.translator.translate("Zählt laufende Nummern eindeutig je Domäne hoch."));
        centralCounterButton.setActionRichTooltip(centralCounterTooltip);
        toolBoxGalleryButtonsList3.add(centralCounterButton);

        /*
         Gallery  Buttons
         */
        toolBoxGalleryButtons.add(
                new StringValuePair<List<JCommandButton>>(ExsoFormSession.translator.translate("dynamische Elemente"), toolBoxGalleryButtonsList));
        // Together with the add above, the four groups end up in the order dynamic, reports,
        // static, organizational, which is the order getToolBox returns them in.
        toolBoxGalleryButtons.add(
                new StringValuePair<List<JCommandButton>>(ExsoFormSession.translator.translate("Auswertungen"), toolBoxGalleryReportButtonsList));
        toolBoxGalleryButtons.add(
                new StringValuePair<List<JCommandButton>>(ExsoFormSession.translator.translate("statische Elemente"), toolBoxGalleryStaticButtonsList));
        toolBoxGalleryButtons.add(
                new StringValuePair<List<JCommandButton>>(ExsoFormSession.translator.translate("organisatorische Elemente"), toolBoxGalleryButtonsList3));

        // Runs only after all groups were published; it sets a fresh text field element as the
        // frame's selected element, so any exception here comes after the toolbox is already
        // complete.
        formFrame.setSelectedFormElement(new TextFieldFormTemplateElement());
    }

    /**
     *
     * @return die liste aller Buttons für Bedienelemente für die Werkzeugkiste
     */
    public List<StringValuePair<List<JCommandButton>>> getToolBox() {
        // Returns the field itself, so a caller that changes the list changes this toolbox's
        // groups too.
        return toolBoxGalleryButtons;
    }

    /**
     * Loads a 32 by 32 SVG icon from the color scheme and wraps it in a decorator that draws sText
     * over the icon; sText is final so the anonymous decorator can capture it.
     */
    private ResizableIcon getSvgIcon(final String sText, String iconName) {
        // Create SVG icons
        ResizableIcon fontIcon = colorScheme.getSvgIcon(iconName, new Dimension(32, 32));
        // Apply decorators
        DecoratedResizableIcon finalIcon = new DecoratedResizableIcon(fontIcon,
                new DecoratedResizableIcon.IconDecorator[]{new DecoratedResizableIcon.IconDecorator() {
            @Override
            public void paintIconDecoration(Component c, Graphics g, int x, int y, int width, int height) {
                // Works on a copy of the graphics context so the color, hints and font set below
                // do not leak into the caller's Graphics.
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setColor(Color.black);
                RenderingUtils.installDesktopHints(g2d);
                // Takes the font from the look and feel's "Label.font" entry, so the overlay
                // matches the label font currently in use.
                g2d.setFont(UIManager.getFont("Label.font"));
                // Draws at the icon's bottom-left with a 2 pixel inset; for a 32 by 32 icon at x
                // 0, y 0 the baseline point is (2, 30).
                g2d.drawString(sText, x + 2, y + height - 2);
                // Releases the copied context created above; the original Graphics passed in is
                // left untouched.
                g2d.dispose();
            }
        }
        });
        // Returned as ResizableIcon, so the button can rescale both the SVG and its decoration to
        // the ribbon's size.
        return finalIcon;
    }
}
