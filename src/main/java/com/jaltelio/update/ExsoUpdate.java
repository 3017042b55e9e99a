/*
 * Runs a software update through an UpdateManager in fixed steps (download, checksum check,
 * unpacking, moving files) and reports each step on a splash frame with translated texts and a
 * progress bar. A timer polls the manager's progress value once per second. getInstance lazily
 * creates one shared instance, and executeUpdate returns true only when all four manager steps
 * report success.
 */
package com.jaltelio.update;

import com.jaltelio.form.view.SplashFrame;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ExsoUpdate {
    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static ExsoUpdate instance = null;
    public static Translator translator = Translator.getInstance();
    private UpdateManager updateManager = new UpdateManager();
    /**
     * Shared by the timer thread, which writes the polled progress, and by executeUpdate, which
     * resets it to 0 before each step so the bar shows per-step progress.
     */
    private JProgressBar progressBar = new JProgressBar();

    public static ExsoUpdate getInstance() {
        try {
            // This runs before the instance check, so it is repeated on every call; a failure is
            // only printed.
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignore) {
            System.out.println(ignore);
        }

        if (instance == null) {
            instance = new ExsoUpdate();
        }

        return instance;
    }

    public boolean executeUpdate(String url, String md5, SplashFrame splashFrame) {
        boolean result = false;
        progressBar.setStringPainted(true);
        TimerTask action = new TimerTask() {
            public void run() {
                int progressValue = updateManager.getProgressValue();
                progressBar.setValue(progressValue);
            }
        };
        Timer caretaker = new Timer();
        // The first poll comes after 1000 ms, then one every 1000 ms on the timer's own background
        // thread.
        caretaker.schedule(action, 1000, 1000);

        splashFrame.setInfo(translator.translate("Das Update wird vorbereitet... 1/6"));
        JPanel auxPanel = new JPanel();
        auxPanel.setLayout(new BorderLayout());
        auxPanel.setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, Color.white));
        auxPanel.add(progressBar, BorderLayout.CENTER);
        splashFrame.add(auxPanel, BorderLayout.SOUTH);

        progressBar.setValue(0);
        // Rechte überprüfen
        updateManager.checkPermission();

        // Repaints every open window so the look and feel also reaches the newly added progress
        // panel.
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }


        // If either value is null, nothing is downloaded, no lock file is made and false is
        // returned.
        if (url != null && md5 != null) {
            // Update Lock-File erzeugen
            updateManager.createLckFile();

            progressBar.setValue(0);
            splashFrame.setInfo(translator.translate("Das Update wird heruntergeladen... 2/6"));
            // Update downloaden
            if (updateManager.downloadUpdate(url)) {

                progressBar.setValue(0);
                splashFrame.setInfo(translator.translate("MD5 wird überprüft... 3/6"));
                // MD5-Summe prüfen
                if (updateManager.checkMD5(md5)) {

                    progressBar.setValue(0);
                    splashFrame.setInfo(translator.translate("Update Dateien werden geöffnet... 4/6"));
                    // Archiv entpacken
                    if (updateManager.unzipUpdate()) {

                        progressBar.setValue(0);
                        splashFrame.setInfo(translator.translate("Update wird installiert... 5/6"));
                        // Updatefiles verschieben
                        if (updateManager.moveUpdate()) {
                            // ExsoForm-Files wurden geändert
                            result = true;
                        }
                    }
                }
            }
            // Reached on success and failure alike, so the final text and 100% show either way
            // before the lock file is removed.
            splashFrame.setInfo(translator.translate("Update ist abgeschlossen... 6/6"));
            progressBar.setValue(100);
            // Update Lock-File löschen
            updateManager.deleteLckFile();
        }

        return result;
    }

    public void checkJRE() {
        updateManager.checkJRE();
    }

    public void logOff() {
        updateManager.logOff();
    }
}
