/*
 * Shows one datasource's cache state as a fixed-height row (form, datasource, last update,
 * progress bar, status line) and can run an update for it. setStatusInfo fills the labels and bar
 * from a DataCacheStatusInfo; executeUpdate then hands that same info to a DatasourceUpdateThread
 * and starts a timer task that copies the thread's progress, status and detailed status into the
 * row. The status info must be set before executeUpdate is called, which DataCacheUpdatePanel does
 * for every row it builds.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.DataCacheStatusInfo;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DatasourceUpdateThread;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DataCacheStatusPanel extends JPanel {

	/**
	 * Taken from the scheme selected in GUIsettings; here it only supplies the colour of the
	 * bottom border line.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	/**
	 * Set by setStatusInfo and passed unchanged to the update thread in executeUpdate.
	 */
	private DataCacheStatusInfo statusInfo = null;

	private JXLabel formNameHeader = new JXLabel();
	private JXLabel formNameLabel = new JXLabel();
	private JXLabel datasourceHeader = new JXLabel();
	private JXLabel datasourceLabel = new JXLabel();
	private JXLabel updateHeader = new JXLabel();
	private JXLabel updateLabel = new JXLabel();
	private JXLabel statusLabel = new JXLabel();
	private JProgressBar progressBar = new JProgressBar();
	private NakedButton detailsButton = new NakedButton();

	/**
	 * Text shown by the Details button; empty until the first poll of an update copies the
	 * thread's detailed status into it.
	 */
	private String detailedStatus = new String();
	/**
	 * Pattern is day.month.year, then hours and minutes separated by a dot instead of a colon.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH.mm");

	DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

	/**
	 * Replaced on every executeUpdate call; the poll task reads this field rather than a captured
	 * copy, so it always follows the most recently started thread.
	 */
	DatasourceUpdateThread updateThread = null;

	private TimerTask refreshTask = null;

	public DataCacheStatusPanel() {
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		this.setLayout(new GridBagLayout());

		// A fixed preferred height of 100 keeps every row the same size when rows are stacked in
		// the update panel.
		this.setPreferredSize(new Dimension(420, 100));
		this.setBackground(SystemColor.window);
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, colorScheme.getBorderColor()));

		progressBar.setForeground(PredefinedColors.COLOR_LIGHTBLUE.getColor());
		progressBar.setStringPainted(true);
		// With a maximum of 100 the value reads as a percentage, and the painted string shows it,
		// e.g. 42 displays as "42%".
		progressBar.setMaximum(100);

		formNameHeader.setText(ExsoFormSession.translator.translate("Formular"));

		formNameLabel.setFont(GUIsettings.getSystemFontBold());

		datasourceHeader.setText(ExsoFormSession.translator.translate("Datenquelle"));

		datasourceLabel.setFont(GUIsettings.getSystemFontBold());

		updateHeader.setText(ExsoFormSession.translator.translate("Letztes Aktualisierungsdatum"));

		// A single space rather than empty text keeps the label's preferred height, so the row
		// does not jump when the first status arrives.
		statusLabel.setText(" ");

		JPanel detailsPanel = new JPanel();
		detailsPanel.setOpaque(false);
		detailsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		detailsButton.setText("Details");
		detailsButton.setPreferredSize(new Dimension(50, 21));

		detailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the field when clicked, so it shows whatever the last poll stored, or an
				// empty text before any update.
				new Hinweis(detailedStatus).show();
			}
		});

		detailsPanel.add(detailsButton);

		// Row 1 pairs header and value for form (columns 0-1) and datasource (columns 2-3); value
		// columns get weight 1.0 against 0.5 for headers, so they take most of the spare width.
		this.add(formNameHeader, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		this.add(formNameLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		this.add(datasourceHeader, new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		this.add(datasourceLabel, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		this.add(updateHeader, new GridBagConstraints(0, 2, 2, 1, 0.5, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		this.add(updateLabel, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		// GridBagLayout skips empty rows, so rows 10 and 20 sit directly under row 2; the bar
		// spans all four columns, and the status label spans three, leaving column 3 for the
		// Details button.
		this.add(progressBar, new GridBagConstraints(0, 10, 4, 1, 3.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 1, 1));

		this.add(statusLabel, new GridBagConstraints(0, 20, 3, 1, 3.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

		this.add(detailsPanel, new GridBagConstraints(3, 20, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
	}

	public void setStatusInfo(DataCacheStatusInfo statusInfo) {
		this.statusInfo = statusInfo;

		formNameLabel.setText(statusInfo.getFormName());
		datasourceLabel.setText(statusInfo.getDatasourceName());

		Date lastUpdate = statusInfo.getLastUpdate();

		// A last update equal to the epoch start (time 0) marks a datasource never updated and
		// shows the translated "nie" text; any other date is formatted with dateFormat.
		if (lastUpdate.equals(new Date(0))) {
			updateLabel.setText(ExsoFormSession.translator.translate("nie"));
		} else {
			updateLabel.setText(dateFormat.format(lastUpdate));
		}

		// Resets to blue first, so a row that earlier showed 100 in green turns blue again when
		// new info carries a lower value.
		progressBar.setForeground(PredefinedColors.COLOR_LIGHTBLUE.getColor());

		int nValue = statusInfo.getProgress();

		// Only exactly 100 turns the bar green; 99 stays blue.
		if (nValue == 100) {
			progressBar.setForeground(PredefinedColors.COLOR_GREEN.getColor());
		}

		progressBar.setValue(statusInfo.getProgress());
	}

	public void executeUpdate() {
		updateThread = new DatasourceUpdateThread(statusInfo);
		updateThread.start();

		// A new daemon timer is created per call and cancelled once the update thread has
		// finished; it polls every 2.5 seconds until then.
		final Timer refreshTimer = new Timer(true);

		refreshTask = new TimerTask() {
			public void run() {
				if (updateThread != null) {
					// Read before the progress, so a finished thread's last values are shown.
					boolean bFinished = !updateThread.isAlive();
					int nValue = updateThread.getProgress();
					progressBar.setValue(nValue);
					if (nValue == 100) {
						progressBar.setForeground(PredefinedColors.COLOR_GREEN.getColor());
					}

					statusLabel.setText(updateThread.getStatus());

					detailedStatus = updateThread.getDetailedStatus();

					// Progress can pass 100 while rows are still written and a failed update ends
					// below it, so polling stops only once the thread is done.
					if (bFinished) {
						refreshTimer.cancel();
					}
				} else {
					// Shows a full bar when no thread is set.
					progressBar.setValue(100);
				}
			}
		};

		// The first poll runs at once (delay 0), then one every 2500 ms at a fixed rate until the
		// task cancels the timer.
		refreshTimer.scheduleAtFixedRate(refreshTask, 0, 2500);
	}

}
