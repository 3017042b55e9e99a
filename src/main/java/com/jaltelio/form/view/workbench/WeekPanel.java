/*
 * Shows one calendar week as side-by-side day columns, each with a dated header and a list of
 * content index objects whose start-date index falls on that day. The calendar field holds the
 * current position. The today button, the two week buttons and init move it and call
 * refreshWeekLabel, which works out the seven day dates, colours the headers and then calls
 * fillLists. fillLists loads the folder content once, keeps it in the content field until
 * clearLists resets it, and sorts it into the day models through showContent. Picking an item
 * starts a SwingWorker that fetches the document in the background and opens it once the worker is
 * done. The isWorking flag keeps a new selection from starting while a load or an open is still
 * running.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.utilities.XMLUtilities;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.exception.ExsoFormIllegalActionException;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.model.workflow.TemplateFolderMapper;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentReceiveUtilities;
import com.jaltelio.form.utilities.DocumentServerUtilities;
import com.jaltelio.form.utilities.TemplateManager;
import com.jaltelio.form.view.ui.WorkIndicatorPanel;
import com.jaltelio.form.view.workbench.ui.ContentListCellRenderer;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.RoundButton;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.common.tools.HolidayInfo;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;

/**
 * Overrides clearLists and fillLists from SchedulerPanel, so whoever holds the panel can reset the
 * cached content and reload it without rebuilding any components. All seven day columns are built
 * once in init, and later calls only change their texts, colours and models.
 */
public class WeekPanel extends SchedulerPanel {
    /**
     * Chosen once when the panel is created from the configured scheme name; its border colour is
     * used for the left and right edge of every header and list, so changing the scheme at runtime
     * does not restyle an existing panel.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private ExsoFormFolderObject selectedFolder = null;
    private Translator translator = Translator.getInstance();
    private DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();
    private DocumentServerUtilities serverUtilities = DocumentServerUtilities.getInstance();
    /**
     * Null means the content is not loaded yet. fillLists fetches it only while it is null and
     * otherwise reuses it for every week, so moving between weeks does not hit the server again.
     * clearLists sets it back to null to force a fresh load.
     */
    private List<ExsoFormContentIndexObject> content = null;
    private HolidayInfo holidayInfo = HolidayInfo.getInstance();

    /**
     * Used for display and also to cut the time of day off a date by formatting and parsing it
     * again. It also compares days as strings, so two instants count as the same day exactly when
     * they format to the same dd.MM.yyyy text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * True while fillContentList runs and while a selected document is being fetched and opened.
     * The selection listener returns early while it is set. It is cleared on most failure paths
     * and always in the finally block of documentSelectionDoneAction.
     */
    private boolean isWorking = false;

    private JPanel toolPanel = new JPanel();
    private RoundButton weekMinusButton = new RoundButton();
    /**
     * Numeric field limited to two digits. The code here only writes the week number into it after
     * a week button moves the calendar, and it never reads the field back.
     */
    private JValidatedTextField weekTextField = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 2, "##");
    private RoundButton weekPlusButton = new RoundButton();
    private JXLabel weekLabel = new JXLabel();
    private JXLabel weekInfoLabel = new JXLabel();
    private JXCheckBox weekendCheckBox = new JXCheckBox();
    private JButton todayButton = new JButton();

    private JScrollPane daysScrollPane = new JScrollPane();
    private JPanel daysPanel = new JPanel();

    private JPanel mondayPanel = new JPanel();
    private JPanel tuesdayPanel = new JPanel();
    private JPanel wednesdayPanel = new JPanel();
    private JPanel thursdayPanel = new JPanel();
    private JPanel fridayPanel = new JPanel();
    private JPanel saturdayPanel = new JPanel();
    private JPanel sundayPanel = new JPanel();

    private JTextArea mondayText = new JTextArea();
    private JTextArea tuesdayText = new JTextArea();
    private JTextArea wednesdayText = new JTextArea();
    private JTextArea thursdayText = new JTextArea();
    private JTextArea fridayText = new JTextArea();
    private JTextArea saturdayText = new JTextArea();
    private JTextArea sundayText = new JTextArea();

    /**
     * The seven day dates are set by refreshWeekLabel to midnight of each day of the shown week
     * and stay null until the first refresh. fillLists passes each one to showContent as the start
     * of that day's window.
     */
    private Date mondayDate = null;
    private Date tuesdayDate = null;
    private Date wednesdayDate = null;
    private Date thursdayDate = null;
    private Date fridayDate = null;
    private Date saturdayDate = null;
    private Date sundayDate = null;

    private JScrollPane mondayScrollPane = new JScrollPane();
    private JScrollPane tuesdayScrollPane = new JScrollPane();
    private JScrollPane wednesdayScrollPane = new JScrollPane();
    private JScrollPane thursdayScrollPane = new JScrollPane();
    private JScrollPane fridayScrollPane = new JScrollPane();
    private JScrollPane saturdayScrollPane = new JScrollPane();
    private JScrollPane sundayScrollPane = new JScrollPane();

    /**
     * One model per weekday. showContent clears and refills it on every refresh, and each JList
     * below is bound to its matching model.
     */
    private DefaultListModel<ExsoFormContentIndexObject> mondayModel = new DefaultListModel<ExsoFormContentIndexObject>();
    private DefaultListModel<ExsoFormContentIndexObject> tuesdayModel = new DefaultListModel<ExsoFormContentIndexObject>();
    private DefaultListModel<ExsoFormContentIndexObject> wednesdayModel = new DefaultListModel<ExsoFormContentIndexObject>();
    private DefaultListModel<ExsoFormContentIndexObject> thursdayModel = new DefaultListModel<ExsoFormContentIndexObject>();
    private DefaultListModel<ExsoFormContentIndexObject> fridayModel = new DefaultListModel<ExsoFormContentIndexObject>();
    private DefaultListModel<ExsoFormContentIndexObject> saturdayModel = new DefaultListModel<ExsoFormContentIndexObject>();
    private DefaultListModel<ExsoFormContentIndexObject> sundayModel = new DefaultListModel<ExsoFormContentIndexObject>();

    private JList<ExsoFormContentIndexObject> mondayList = new JList<ExsoFormContentIndexObject>(mondayModel);
    private JList<ExsoFormContentIndexObject> tuesdayList = new JList<ExsoFormContentIndexObject>(tuesdayModel);
    private JList<ExsoFormContentIndexObject> wednesdayList = new JList<ExsoFormContentIndexObject>(wednesdayModel);
    private JList<ExsoFormContentIndexObject> thursdayList = new JList<ExsoFormContentIndexObject>(thursdayModel);
    private JList<ExsoFormContentIndexObject> fridayList = new JList<ExsoFormContentIndexObject>(fridayModel);
    private JList<ExsoFormContentIndexObject> saturdayList = new JList<ExsoFormContentIndexObject>(saturdayModel);
    private JList<ExsoFormContentIndexObject> sundayList = new JList<ExsoFormContentIndexObject>(sundayModel);

    /**
     * The current position in time. It is set to midnight by init and by the today button, and
     * after each refreshWeekLabel it rests on the Friday of the shown week. The week buttons step
     * from there.
     */
    private GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();

    private WorkIndicatorPanel workIndicatorPanel = new WorkIndicatorPanel();

    /**
     * <br><b>Description:</b> constructor.
     *
     */
    public WeekPanel(ExsoFormFolderObject selectedFolder) {
        // The folder is stored before the null check. A null folder returns at once, so init never
        // runs and no layout or child components are added; fillLists also returns early for a
        // null folder.
        this.selectedFolder = selectedFolder;
        if (selectedFolder == null) {
            return;
        }
        try {
            // Any exception from building the panel, for example from parsing the date, is shown
            // in an error dialog, and the panel stays as far as it was built.
            init();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * <br><b>Description:</b> Initialization.
     * @throws Exception
     */
    private void init() throws Exception {
        // Formatting the current instant as dd.MM.yyyy and parsing it back removes the time of
        // day; a clock time of 14:35 becomes 00:00 of the same day. This puts the calendar on
        // midnight, so every day date derived from it is also a midnight.
        String today = dateFormat.format(new Date(System.currentTimeMillis()));
        Date midnight = dateFormat.parse(today);
        calendar.setTime(midnight);

        setLayout(new BorderLayout());

        toolPanel.setLayout(new GridBagLayout());

        todayButton.setText(translator.translate("Heute"));
        todayButton.setFocusable(false);
        todayButton.setMnemonic('t');
        // Resets the calendar to today's midnight in the same way as init and refreshes the
        // headers and lists for the week that contains today. Errors from parsing are shown in a
        // dialog.
        todayButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    String today = dateFormat.format(new Date(System.currentTimeMillis()));
                    Date midnight = dateFormat.parse(today);
                    calendar.setTime(midnight);
                    refreshWeekLabel();
                } catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
            }
        });
        weekLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        weekLabel.setText(translator.translate("Kalenderwoche"));

        weekMinusButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("panel_left.png"), new Dimension(16, 16)));
        weekMinusButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Steps from the Friday where the last refresh left the calendar. The number
                // written to the field is Calendar.WEEK_OF_YEAR of the new position, so it follows
                // the week-numbering rules of the default locale. refreshWeekLabel then moves the
                // calendar to that week's Monday again.
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                weekTextField.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
                refreshWeekLabel();
            }
        });
        weekPlusButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("panel_right.png"), new Dimension(16, 16)));
        weekPlusButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same as the minus button but one week forward; the refresh afterwards also
                // reloads the day lists from the cached content.
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                weekTextField.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
                refreshWeekLabel();
            }
        });
        weekTextField.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));

        weekInfoLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));

        // Row 1 holds the today button, the label, the minus button, the week field, the plus
        // button and the info label in columns 0 to 5. Only the info label has a horizontal weight
        // of 1.0, so it takes up any extra width and the controls stay packed on the left.
        toolPanel.add(todayButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 15), 1, 1));
        toolPanel.add(weekLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 1, 1));
        toolPanel.add(weekMinusButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 1, 1));
        toolPanel.add(weekTextField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 1, 1));
        toolPanel.add(weekPlusButton, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 1, 1));
        toolPanel.add(weekInfoLabel, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));

        weekendCheckBox.setText(translator.translate("Wochenende anzeigen"));
        weekendCheckBox.setFocusable(false);
        weekendCheckBox.setMnemonic('W');
        weekendCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Applies the new choice at once and stores it under the property weekendVisible.
                // clearLists reads that property back to restore the choice.
                showWeekend(weekendCheckBox.isSelected());
                EXSOSystemFunctions.setProperty("weekendVisible", String.valueOf(weekendCheckBox.isSelected()));
            }
        });
        // The weekend check box and the work indicator each span all six columns of row 1, in rows
        // 2 and 3 below it.
        toolPanel.add(weekendCheckBox, new GridBagConstraints(0, 2, 6, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));

        toolPanel.add(workIndicatorPanel, new GridBagConstraints(0, 3, 6, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 1, 1));

        add(toolPanel, BorderLayout.NORTH);

        // Each list gets its own renderer instance but all of them share one selection listener,
        // which finds the clicked list through the event source.
        mondayList.setCellRenderer(new ContentListCellRenderer());
        mondayList.addListSelectionListener(contentListSelectionListener);

        tuesdayList.setCellRenderer(new ContentListCellRenderer());
        tuesdayList.addListSelectionListener(contentListSelectionListener);

        wednesdayList.setCellRenderer(new ContentListCellRenderer());
        wednesdayList.addListSelectionListener(contentListSelectionListener);

        thursdayList.setCellRenderer(new ContentListCellRenderer());
        thursdayList.addListSelectionListener(contentListSelectionListener);

        fridayList.setCellRenderer(new ContentListCellRenderer());
        fridayList.addListSelectionListener(contentListSelectionListener);

        saturdayList.setCellRenderer(new ContentListCellRenderer());
        saturdayList.addListSelectionListener(contentListSelectionListener);

        sundayList.setCellRenderer(new ContentListCellRenderer());
        sundayList.addListSelectionListener(contentListSelectionListener);

        // The header text areas get a larger font and a one-pixel border on the left and right
        // only, so neighbouring columns show a single dividing line with no top or bottom edge.
        mondayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        mondayText.setMargin(new Insets(2, 2, 2, 2));
        mondayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        tuesdayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        tuesdayText.setMargin(new Insets(2, 2, 2, 2));
        tuesdayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        wednesdayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        wednesdayText.setMargin(new Insets(2, 2, 2, 2));
        wednesdayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        thursdayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        thursdayText.setMargin(new Insets(2, 2, 2, 2));
        thursdayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        fridayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        fridayText.setMargin(new Insets(2, 2, 2, 2));
        fridayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        saturdayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        saturdayText.setMargin(new Insets(2, 2, 2, 2));
        saturdayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        sundayText.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() + 3));
        sundayText.setMargin(new Insets(2, 2, 2, 2));
        sundayText.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        // Each day column stacks its header above its list, aligned to the top with no gaps
        // between them.
        mondayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        tuesdayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        wednesdayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        thursdayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        fridayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        saturdayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));
        sundayPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, true));

        mondayPanel.add(mondayText);
        mondayPanel.add(mondayScrollPane);

        tuesdayPanel.add(tuesdayText);
        tuesdayPanel.add(tuesdayScrollPane);

        wednesdayPanel.add(wednesdayText);
        wednesdayPanel.add(wednesdayScrollPane);

        thursdayPanel.add(thursdayText);
        thursdayPanel.add(thursdayScrollPane);

        fridayPanel.add(fridayText);
        fridayPanel.add(fridayScrollPane);

        saturdayPanel.add(saturdayText);
        saturdayPanel.add(saturdayScrollPane);

        sundayPanel.add(sundayText);
        sundayPanel.add(sundayScrollPane);

        // The list sits inside the viewport, so a day with more entries than fit scrolls within
        // its own column.
        mondayScrollPane.getViewport().add(mondayList);
        mondayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        tuesdayScrollPane.getViewport().add(tuesdayList);
        tuesdayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        wednesdayScrollPane.getViewport().add(wednesdayList);
        wednesdayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        thursdayScrollPane.getViewport().add(thursdayList);
        thursdayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        fridayScrollPane.getViewport().add(fridayList);
        fridayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        saturdayScrollPane.getViewport().add(saturdayList);
        // Saturday and Sunday lists get a light grey background that sets them apart from the
        // weekday lists.
        saturdayList.setBackground(new Color(248, 248, 248));
        saturdayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        sundayScrollPane.getViewport().add(sundayList);
        sundayList.setBackground(new Color(248, 248, 248));
        sundayScrollPane.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, colorScheme.getBorderColor()));

        // Starts with the five-day layout. clearLists later applies the saved weekend preference.
        showWeekend(false);

        add(daysScrollPane, BorderLayout.CENTER);
        daysScrollPane.getViewport().add(daysPanel);

        // Shows the starting week number and does the first refresh, which also calls fillLists
        // for the current week.
        weekTextField.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
        refreshWeekLabel();
    }

    /**
     * <br><b>Description:</b> Adds or removes saturday and sunday panels to the main display panel and lays out the panel again.
     *
     * @param showWeekend : boolean
     */
    public void showWeekend(boolean showWeekend) {
        // The same day panels are removed and added again, so their headers and list models keep
        // their content and only the number of visible columns changes. GridLayout gives every
        // column the same width: seven columns with the weekend shown, five without it.
        daysPanel.removeAll();
        if (showWeekend) {
            daysPanel.setLayout(new GridLayout(1, 7));
            daysPanel.add(mondayPanel);
            daysPanel.add(tuesdayPanel);
            daysPanel.add(wednesdayPanel);
            daysPanel.add(thursdayPanel);
            daysPanel.add(fridayPanel);
            daysPanel.add(saturdayPanel);
            daysPanel.add(sundayPanel);
        } else {
            daysPanel.setLayout(new GridLayout(1, 5));
            daysPanel.add(mondayPanel);
            daysPanel.add(tuesdayPanel);
            daysPanel.add(wednesdayPanel);
            daysPanel.add(thursdayPanel);
            daysPanel.add(fridayPanel);
        }
        daysPanel.revalidate();
        // Lays out the container right away instead of waiting for the queued revalidation, so the
        // new number of columns shows without delay.
        daysPanel.getLayout().layoutContainer(daysPanel);
    }

    /**
     * <br><b>Description:</b> Changes the labels of the day panels and refills the panels.
     *
     */
    public void refreshWeekLabel() {
        weekInfoLabel.setText("");
        // The weekday is read before the calendar is moved, because the step back to Monday is
        // computed from it.
        int nDay = calendar.get(Calendar.DAY_OF_WEEK);

        // Today's date string is computed once and compared with each day's formatted date to find
        // which column to mark as today.
        String today = dateFormat.format(new Date(System.currentTimeMillis()));
        // This moves the calendar to the Monday of its week, because Calendar.MONDAY is 2. For
        // example, Wednesday (4) moves back 2 days. Sunday (1) moves back 6 days, so Sunday
        // counts as the last day of the Monday-based week before it and never as the start of the
        // next one.
        calendar.add(Calendar.DAY_OF_WEEK, -1 * ((nDay + 5) % 7));
        // From here the calendar walks forward one day at a time. Each step stores that day's
        // date, colours its header and sets the header text, so the calendar ends on Sunday.
        mondayDate = calendar.getTime();
        String fromDay = dateFormat.format(mondayDate);
        // Header colour rules, checked in order: today is light violet even when it is a holiday.
        // A day for which the holiday lookup returns 4 is light red. Any other weekday is light
        // green. The holiday lookup gets the calendar at the current day and the country and state
        // from the system settings.
        if (today.equals(dateFormat.format(mondayDate))) {
            mondayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                mondayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                mondayText.setBackground(PredefinedColors.COLOR_LIGHTGREEN.getColor());
            }
        }
        mondayText.setText(translator.translate("Montag") + " " + fromDay);

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        tuesdayDate = calendar.getTime();
        if (today.equals(dateFormat.format(tuesdayDate))) {
            tuesdayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                tuesdayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                tuesdayText.setBackground(PredefinedColors.COLOR_LIGHTGREEN.getColor());
            }
        }
        tuesdayText.setText(translator.translate("Dienstag") + " " + dateFormat.format(tuesdayDate));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        wednesdayDate = calendar.getTime();
        if (today.equals(dateFormat.format(wednesdayDate))) {
            wednesdayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                wednesdayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                wednesdayText.setBackground(PredefinedColors.COLOR_LIGHTGREEN.getColor());
            }
        }
        wednesdayText.setText(translator.translate("Mittwoch") + " " + dateFormat.format(wednesdayDate));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        thursdayDate = calendar.getTime();
        if (today.equals(dateFormat.format(thursdayDate))) {
            thursdayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                thursdayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                thursdayText.setBackground(PredefinedColors.COLOR_LIGHTGREEN.getColor());
            }
        }
        thursdayText.setText(translator.translate("Donnerstag") + " " + dateFormat.format(thursdayDate));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        fridayDate = calendar.getTime();
        if (today.equals(dateFormat.format(fridayDate))) {
            fridayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                fridayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                fridayText.setBackground(PredefinedColors.COLOR_LIGHTGREEN.getColor());
            }
        }
        fridayText.setText(translator.translate("Freitag") + " " + dateFormat.format(fridayDate));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        saturdayDate = calendar.getTime();
        if (today.equals(dateFormat.format(saturdayDate))) {
            saturdayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                saturdayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                // When it is neither today nor a holiday, Saturday is light yellow instead of the
                // light green used for weekdays.
                saturdayText.setBackground(PredefinedColors.COLOR_LIGHTYELLOW.getColor());
            }
        }
        saturdayText.setText(translator.translate("Samstag") + " " + dateFormat.format(saturdayDate));

        calendar.add(Calendar.DAY_OF_WEEK, 1);
        sundayDate = calendar.getTime();
        String toDay = dateFormat.format(sundayDate);
        if (today.equals(dateFormat.format(sundayDate))) {
            sundayText.setBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor());
        } else {
            if (holidayInfo.isHoliday(calendar, EXSOSystemFunctions.getHolidayCountry(), EXSOSystemFunctions.getHolidayState()) == 4) {
                sundayText.setBackground(PredefinedColors.COLOR_LIGHTRED.getColor());
            } else {
                // When it is neither today nor a holiday, Sunday is light orange.
                sundayText.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
            }
        }
        sundayText.setText(translator.translate("Sonntag") + " " + toDay);

        // The info label shows the span from Monday to Sunday, using the two strings saved during
        // the walk.
        weekInfoLabel.setText(translator.translate("vom") + " " + fromDay + " " + translator.translate("bis") + " " + toDay);
        // The calendar is left on Sunday here, and stepping back two days puts it on Friday. This
        // matters for the next refresh: Friday has DAY_OF_WEEK 6, so it moves back 4 days to
        // Monday. Sunday has DAY_OF_WEEK 1, so it would move back 6 days to the same Monday.
        // The week buttons also step from a weekday that stays in the shown week.
        calendar.add(Calendar.DAY_OF_WEEK, -2);
        // Must come after the walk, because fillLists reads the seven day dates set above.
        fillLists();
    }

    /**
     * <br><b>Description:</b> resets the content and restores the weekend visibility.
     *
     */
    @Override
    public void clearLists() {
        // Only resets the cache; the lists are not reloaded here, so the next fillLists call,
        // directly or through a refresh, does the fetch.
        content = null;

        // Defaults to "true" when the property is not set. new Boolean accepts "true" in any
        // letter case and treats every other value as false.
        String weekendVisible = EXSOSystemFunctions.getProperty("weekendVisible", "true");
        boolean bVisible = new Boolean(weekendVisible).booleanValue();
        weekendCheckBox.setSelected(bVisible);
        showWeekend(bVisible);
    }

    /**
     * <br><b>Description:</b> fills the presentation lists with index objects.
     *
     */
    @Override
    public void fillLists() {
        // A panel built without a folder has no layout and no day dates, so there is nothing to
        // fill.
        if (selectedFolder == null) {
            return;
        }
        // Sets a wait cursor while loading; every return path below sets the default cursor back.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        ArrayList<TemplateFolderMapper> templateFolderMappersList = null;
        try {
            // Ansichten verwenden das Mapping ihres Originalordners
            if (selectedFolder.getFolderType() == ExsoFormFolderObject.TYPE_VIEW) {
                // For a view, the mappers are looked up for the folder id stored in the view's
                // MongoQuery rather than for the view's own id.
                templateFolderMappersList = DocumentServerUtilities.getInstance().getTemplateFolderMappers(selectedFolder.getDomain(), selectedFolder.getMongoQuery().getFolderId());
            } else {
                templateFolderMappersList = DocumentServerUtilities.getInstance().getTemplateFolderMappers(selectedFolder.getDomain(), selectedFolder.get_id());
            }
        } catch (Exception ex) {
            // If the lookup throws, the error is shown and the mapper list stays null, which leads
            // to the early return below.
            new ErrorHandler(ex).show();
        }

        // Without mappers, the method returns quietly and leaves the day lists as they were.
        if (templateFolderMappersList == null || templateFolderMappersList.size() == 0) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (content == null) {
            // Loads only when nothing is cached, so flipping weeks reuses the same content list.
            content = fillContentList(selectedFolder, templateFolderMappersList);
        }
        // Null here means fillContentList could not get content for this folder, for example after
        // it reported an error.
        if (content == null) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            new Hinweis(Translator.getInstance().translate("Keine Einträge gefunden.")).show();
            return;
        }
        // Collects the labels of each mapper's start-time index. showContent places an item on a
        // day only through a date index whose label is in this list; mappers without a start-time
        // index add nothing.
        ArrayList<String> startDatesList = new ArrayList<String>();
        if (templateFolderMappersList != null) {
            Iterator<TemplateFolderMapper> templateFolderMappersIterator = templateFolderMappersList.iterator();
            while (templateFolderMappersIterator.hasNext()) {
                TemplateFolderMapper mapper = templateFolderMappersIterator.next();
                DateIndexField startIndexField = mapper.getStartTimeIndex();
                if (startIndexField != null) {
                    String label = mapper.getStartTimeIndex().getLabel();
                    startDatesList.add(label);
                }
            }

            // When none of the mappers has a start-time index, no item could be placed on any day,
            // so the user is told and the lists keep their old content.
            if (startDatesList.size() == 0) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new Hinweis(Translator.getInstance().translate("Keine Datumszuordnung für die Formulare des Ordners") + " '" + selectedFolder.getFolderName() + "' " + Translator.getInstance().translate("gefunden.\r\nBitte sprechen Sie Ihren Administrator an.")).show();
                return;
            }

            // Each day has its own try block, so an error in one column is shown and the other
            // days are still filled.
            try {
                showContent(content, mondayList, mondayModel, startDatesList, mondayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            try {
                showContent(content, tuesdayList, tuesdayModel, startDatesList, tuesdayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            try {
                showContent(content, wednesdayList, wednesdayModel, startDatesList, wednesdayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            try {
                showContent(content, thursdayList, thursdayModel, startDatesList, thursdayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            try {
                showContent(content, fridayList, fridayModel, startDatesList, fridayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            try {
                showContent(content, saturdayList, saturdayModel, startDatesList, saturdayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
            try {
                showContent(content, sundayList, sundayModel, startDatesList, sundayDate);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            new Hinweis(Translator.getInstance().translate("Keine Einträge gefunden.")).show();
            return;
        }
        // The models have changed, so the panel is laid out and repainted before the cursor is
        // reset.
        revalidate();
        repaint();
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * <br><b>Description:</b> initial content list gathering. MUST be called before first use of the presentation lists.
     *
     * @param folderObject : ExsoFormFolderObject
     * @param templateFolderMappersList : ArrayList<TemplateFolderMapper>
     * @return content : List<ExsoFormContentIndexObject>
     */
    public List<ExsoFormContentIndexObject> fillContentList(ExsoFormFolderObject folderObject, ArrayList<TemplateFolderMapper> templateFolderMappersList) {
        // Set for the whole load so the selection listener ignores events while content is being
        // fetched.
        isWorking = true;
        // Picks the source by folder type: personal folder content from the document receiver,
        // briefcase items from the checked-out cache, outbox and sent items from the outbox cache
        // with arguments 0 and 1, views through their query, and all other folders through
        // incremental syncing with the cache.
        if (!folderObject.getIsView()) {
            if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_PERSONAL_FOLDER) {
                try {
                    // Each branch writes the content field directly as well as returning it;
                    // fillLists then assigns the same list to it again.
                    content = new DocumentReceiveUtilities().getPersonalFolderContent(folderObject.getDomain(), null);
                } catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
            } else if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_BRIEFCASE) {
                try {
                    content = DataCacheUtilities.getInstance().getCheckedOutIndexObjects();
                } catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
            } else if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_OUTBOX) {
                try {
                    content = DataCacheUtilities.getInstance().getOutboxIndexObjects(0);
                } catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
            } else if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_SENT) {
                try {
                    content = DataCacheUtilities.getInstance().getOutboxIndexObjects(1);
                } catch (Exception ex) {
                    new ErrorHandler(ex).show();
                }
            } else {
                try {
                    // Incremental sync: take the last change time stored in the cache for this
                    // folder, ask the server which entries changed since then, drop those from the
                    // cache, read the remaining cached content, then fetch entries newer than the
                    // timestamp and store them.
                    String folderId = folderObject.get_id().toString();

                    Long timestamp = cacheUtilities.getLastChange(folderId, folderObject.getDomain());

                    ArrayList<String> changedContent = new DocumentReceiveUtilities().getChangedContent(folderObject.getDomain(), folderObject.get_id(), timestamp);
                    cacheUtilities.dropChangedContent(folderId, changedContent);

                    content = cacheUtilities.getContent(folderId);
                    try {
                        ArrayList<ExsoFormContentIndexObject> newContent = new DocumentReceiveUtilities().getFolderContent(folderObject.getDomain(), folderObject.get_id(), timestamp);
                        DataCacheUtilities.getInstance().persistContent(folderId, newContent);
                        // Going backwards and inserting each entry at index 0 keeps the fetched
                        // order at the front. For new entries A, B, C, the loop inserts C, then B,
                        // then A, which gives A, B, C followed by the cached entries.
                        for (int i = newContent.size(); i > 0; i--) {
                            ExsoFormContentIndexObject indexObject = newContent.get(i - 1);
                            content.add(0, indexObject);
                        }
                    } catch (Exception ignore) {
                        // if fetching fails, the list keeps the state of the persisted data
                    }
                } catch (Exception ex) {
                    // The error is shown and content keeps whatever was assigned before the
                    // failure, which can still be null.
                    new ErrorHandler(ex).show();
                }
            }
        } else {
            try {
                MongoQuery mongoQuery = folderObject.getMongoQuery();

                // Views are cached under the query's id, not under the folder id.
                String queryId = mongoQuery.get_id().toString();
                mongoQuery.getFolderId().toString();

                Long timestamp = cacheUtilities.getLastChange(queryId, folderObject.getDomain());

                // Changed entries are requested from timestamp 0 for the query's source folder,
                // while the new content below uses the stored timestamp.
                ArrayList<String> changedContent = new DocumentReceiveUtilities().getChangedContent(mongoQuery.getDomain(), mongoQuery.getFolderId(), 0L);
                cacheUtilities.dropChangedContent(queryId, changedContent);

                try {
                    ArrayList<ExsoFormContentIndexObject> newContent = new DocumentReceiveUtilities().getQueryContent(mongoQuery, timestamp);
                    // Newly fetched entries go into the cache only. The returned list is read from
                    // the cache afterwards, so they reach the lists through the cache rather than
                    // being inserted directly.
                    cacheUtilities.persistContent(queryId, newContent);
                } catch (Exception ignore) {
                    // A failed fetch is reported, but the method goes on and returns whatever is
                    // cached for the query.
                    new ErrorHandler("Problem beim abholen der aktuellen Vorgänge: ", ignore).show();
                }

                content = cacheUtilities.getContent(queryId);
            } catch (Exception ex) {
                new ErrorHandler(ex).show();
            }
        }

        revalidate();
        repaint();

        // Reached after every branch, because each one catches its own exceptions, so the flag
        // does not stay set after a failed load.
        isWorking = false;
        return content;
    }

    /**
     * <br><b>Description:</b> shows the content in the specific list.
     *
     * @param content : List<ExsoFormContentIndexObject>
     * @param contentList : JList
     * @param contentModel : DefaultListModel
     * @param indexList : ArrayList<String>
     * @param dateToCompare : Date
     * @return nUnread : Anzahl ungelesener Dokumente/Vorgänge pro Kalendertag
     * @throws Exception
     */
    private int showContent(List<ExsoFormContentIndexObject> content, JList contentList, DefaultListModel contentModel, ArrayList<String> indexList, Date dateToCompare) throws Exception {
        // The selection is cleared before the model is emptied so no selected index points past
        // the end of the cleared model; any exception from this is ignored.
        try {
            contentList.clearSelection();
        } catch (Exception ignore) {
        }
        contentModel.clear();
        int nUnread = 0;

        int nCounter = 0;
        // Empty content leaves the column empty.
        if (content.size() == 0) {
            return nUnread;
        }
        Iterator<ExsoFormContentIndexObject> contentIterator = content.iterator();
        while (contentIterator.hasNext()) {
            nCounter++;
            ExsoFormContentIndexObject indexObject = contentIterator.next();
            // Only date indexes whose label is one of the mapped start-time labels are checked;
            // other dates on the item, such as end dates, do not place it on a day.
            ArrayList<DateIndexField> dateIndexes = indexObject.getDateIndexes();

            Iterator<DateIndexField> dateIndexIterator = dateIndexes.iterator();

            while (dateIndexIterator.hasNext()) {
                DateIndexField dateIndexField = dateIndexIterator.next();
                String label = dateIndexField.getLabel();

                if (indexList.contains(label)) {
                    Date value = dateIndexField.getValue();

                    // The window runs from the day's midnight up to, but not including, the next
                    // midnight. With dateToCompare at 00:00, a value at 23:59 the same day is
                    // added and a value at 00:00 the next day is not. An item is added once for
                    // each matching date index that falls in the window.
                    long compareTime = dateToCompare.getTime();
                    // ein Tag in Millisekunden
                    long plusTime = compareTime + 86400000L;
                    long valueTime = value.getTime();
                    if (valueTime >= compareTime) {
                        if (value.getTime() < plusTime) {
                            contentModel.addElement(indexObject);
                        }
                    }
                }
            }
        }
        revalidate();
        // Rebinds the list to the model it already uses.
        contentList.setModel(contentModel);

        return nUnread;
    }

    /**
     * Shared by all seven day lists. It starts a SwingWorker so fetching the document does not
     * block the event thread.
     */
    private ListSelectionListener contentListSelectionListener = new ListSelectionListener() {
        /**
         * <b>valueChanged()</b>
         * <p></p>
         * Invoked when an item's values changed.
         *
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            final JList<ExsoFormContentIndexObject> selectedList = (JList<ExsoFormContentIndexObject>) e.getSource();


            // Intermediate events during a mouse drag are skipped, so one click starts one fetch.
            if (e.getValueIsAdjusting()) {
                return;
            }
            // A load or another open is still running, so this selection is ignored.
            if (isWorking) {
                return;
            }

            // The indicator is switched on before the worker starts. documentSelectionDoneAction
            // switches it off again.
            workIndicatorPanel.setWorking(true);

            SwingWorker swingWorker = new SwingWorker<Document, Void>() {
                ExsoFormContentIndexObject indexObject = null;
                Document document = null;

                int nIndex = 0;
                int nScroll = 0;

                /**
                 * <br><b>Description:</b> Selects a document from the document list
                 *
                 * @return the fetched document
                 */
                @Override
                public Document doInBackground() {
                    getFormFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    try {
                        // Disables the server pane actions while the document loads; the done
                        // action enables them again on every path.
                        getFormFrame().getServerSplitPane().enableActions(false);

                        // Only a single selected item starts a fetch. An empty or multiple
                        // selection leaves the document null.
                        if (selectedList.getSelectedIndices().length == 1) {
                            nIndex = selectedList.getSelectedIndex();
                            // The form frame's scroll position is saved and restored by the done
                            // action after the new document opens.
                            nScroll = getFormFrame().getScrollValue();
                            // Checked again in the background thread and then set. The done action
                            // clears it in its finally block.
                            if (!isWorking) {
                                isWorking = true;
                                if (nIndex > -1) {
                                    Object selectedObject = selectedList.getModel().getElementAt(nIndex);
                                    indexObject = (ExsoFormContentIndexObject) selectedObject;
                                    if (indexObject != null) {
                                        document = documentSelectionBackgroundAction(indexObject);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        workIndicatorPanel.setWorking(false);
                        new ErrorHandler(ex).show();
                    } finally {
                        // Runs after the try block on both success and failure.
                        workIndicatorPanel.setBusy(false);
                    }
                    return document;
                }

                @Override
                protected void done() {
                    // Passes the values captured in the background to the done action, which
                    // SwingWorker runs on the event dispatch thread.
                    documentSelectionDoneAction(document, indexObject, nScroll);
                }
            };
            swingWorker.execute();

        }
    };

    /**
     * <br><b>Description:</b> Hintergrundthread für Dokumentenauswahl
     *
     * @param indexObject
     * @return the fetched document
     */
    private Document documentSelectionBackgroundAction(ExsoFormContentIndexObject indexObject) {
        // First saves the form being shown as a content file. Then it releases the server lock on
        // the previously loaded document if needed, finds the data model UID, and fetches the new
        // document from the local cache, the outbox cache or the server, depending on the folder
        // type.
        ContentManager contentManager = ContentManager.getInstance();
        Document document = null;
        Document currentDocument = null;
        try {
            currentDocument = contentManager.createContentFile(contentManager.getFormTemplate(), getFormFrame().getFormScrollPane().getFormPanel(), ContentManager.FORMAT_EFC);
        } catch (Exception ignore) {
            isWorking = false;
        }
        // The unlock call is made only when a form is loaded, it is not locked, a lock check was
        // done, and the server for its domain can be reached.
        if (contentManager.getFormUID() != null && !contentManager.getLocked()) {
            if (contentManager.getLockChecked()) {
                try {
                    String sUID = ContentManager.getInstance().getFormUID().toString();
                    String domainName = contentManager.getFormTemplate().getDomain();
                    if (ConnectivityManager.getInstance().checkExsoFlowServer(domainName)) {
                        serverUtilities.unlockDocument(domainName, sUID);
                    }
                } catch (Exception ex) {
                    // we have to abort without userinfo, because this is a background method
                    isWorking = false;
                }
            }
        }
        String fileName = indexObject.getFileName();
        UUID dataModelUID = indexObject.getDataModelUID();
        // Items without a data model UID take it from their template. If the template lookup
        // fails, the user sees a hint naming the form type and template UID, and null is returned.
        if (dataModelUID == null) {
            // UUID des Datenmodells über das Template holen
            try {
                UUID templateUID = indexObject.getTemplateUID();

                FormTemplate template = TemplateManager.getInstance().getTemplateByUID(templateUID);
                dataModelUID = template.getDataModel().getUID();
            } catch (Exception ex) {
                isWorking = false;
                new Hinweis("Formtemplate kann nicht geholt werden.\r\n" + indexObject.getFormType() + "/" + indexObject.getTemplateUID() + "\r\n" + ex).show();
                return null;
            }
        }
        try {
            // Briefcase documents come from the local cache, outbox and sent documents from the
            // outbox cache by file name, and all others from the server.
            if (selectedFolder.getFolderType() == ExsoFormFolderObject.TYPE_BRIEFCASE) {
                document = cacheUtilities.getContentFromLocalCache(fileName);
            } else if (selectedFolder.getFolderType() == ExsoFormFolderObject.TYPE_OUTBOX) {
                document = cacheUtilities.getContentFromOutbox(fileName);
            } else if (selectedFolder.getFolderType() == ExsoFormFolderObject.TYPE_SENT) {
                document = cacheUtilities.getContentFromOutbox(fileName);
            } else {
                try {
                    // die aktuelle Domain des Elements hat Vorrang vor der Ordner-Domain
                    String domainName = indexObject.getCurrentDomain();
                    if (domainName == null) {
                        domainName = selectedFolder.getDomain();
                    }
                    document = new DocumentReceiveUtilities().fetchDocument(domainName, fileName, dataModelUID);
                } catch (ExsoFormIllegalActionException iaex) {
                    // For a refused action, the user sees the exception message and the snapshot
                    // of the form being shown is returned, so the done action gets a non-null
                    // document.
                    isWorking = false;
                    workIndicatorPanel.setWorking(isWorking);
                    new Hinweis(iaex.getMessage()).show();
                    return currentDocument;
                } catch (Exception ex) {
                    // Other server errors are shown, and the document stays null, which leads the
                    // done action into its reorganisation path.
                    new ErrorHandler(ex).show();
                }
            }
        } catch (Exception ex) {
            // we have to abort without userinfo, because this is a background method
            isWorking = false;
        }
        return document;
    }

    /**
     * <br><b>Description:</b> Rückruf des Workers nach Beendigung
     *
     * @param document
     * @param indexObject
     * @param nScroll
     */
    private void documentSelectionDoneAction(Document document, ExsoFormContentIndexObject indexObject, int nScroll) {
        ContentManager contentManager = ContentManager.getInstance();
        try {
            // A missing document or index object drops the index object from the cache, enables
            // the actions again, tells the user, and refreshes the whole server pane before
            // returning; the finally block still runs.
            if (document == null || indexObject == null) {
                cacheUtilities.dropIndexObject(indexObject.getFileName());
                getFormFrame().getServerSplitPane().enableActions(true);

                new Hinweis(translator.translate("Vorgang kann nicht vom Server geholt werden.\r\nFühre Cache-Reorganisation durch."), true).show();

                getFormFrame().getServerSplitPane().refreshComplete();
                return;
            }

            // The ContentManager is cleared before the new document's workflow status, attachments
            // and index object are put into it, so no state from the previous document is kept.
            contentManager.clear();

            String fileName = indexObject.getFileName();
            // The item is marked as read in the cache before it opens.
            cacheUtilities.setIndexObjectRead(fileName, true);


            contentManager.readWorkflowStatus(document);
            contentManager.setAttachments(XMLUtilities.getInstance().createAttachments(document));
            contentManager.setIndexObject(indexObject);
            // The form frame opens the document only after the ContentManager holds the new
            // document's state.
            getFormFrame().openData(document);
        } catch (Exception ignore) {
            // we have to abort without userinfo, because this is a background method
            isWorking = false;
            // Any failure while opening ends without a message; the actions are enabled here and
            // again in the finally block.
            getFormFrame().getServerSplitPane().enableActions(true);
            return;
        } finally {
            // Runs on every path, including the early returns: it restores the scroll position,
            // clears isWorking, stops the indicator, enables the actions and resets the cursor.
            getFormFrame().setScrollValue(nScroll);
            isWorking = false;
            workIndicatorPanel.setWorking(false);
            getFormFrame().getServerSplitPane().enableActions(true);
            getFormFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
