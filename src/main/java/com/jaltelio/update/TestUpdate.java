/*
 * Manual entry point that shows a transparent splash frame and runs an update. The URL and
 * checksum come from the first two arguments or from built-in defaults. checkMappedFolder rewrites
 * a path on a drive letter into root, share and folder form, using the system display name of the
 * drive.
 */
package com.jaltelio.update;

import com.jaltelio.form.view.SplashFrame;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FilenameUtils;

public class TestUpdate {
    public static void main(String args[]) throws IOException {
        ExsoUpdate exsoUpdate = new ExsoUpdate();
        SplashFrame splashFrame = new SplashFrame();
        splashFrame.getContentPane().setBackground(new Color(0, 0, 0, 0));
        splashFrame.setBackground(new Color(0, 0, 0, 0));
        splashFrame.setVisible(true);
        // Adresse und MD5-Summe des Updates: die Parameter, sonst die Vorgaben
        if (args.length > 1) {
            exsoUpdate.executeUpdate(args[0], args[1], splashFrame);
        } else {
            exsoUpdate.executeUpdate("http://203.0.113.9/ExsoFormUpdate/download/ExsoForm_1.81.104.zip", "14e06f61328acfd0af9ecec98bab7671", splashFrame);
        }
    }

    public static String checkMappedFolder(String appDir) {
        String result = "";
        String sSep = System.getProperty("file.separator");
        try {
            // A path already starting with two backslashes is returned unchanged.
            if (appDir.startsWith("\\\\")) {
                return appDir;
            } else {
                String mappedFolder;
                FileSystemView fsv = FileSystemView.getFileSystemView();
                // getPrefix takes the drive part, for example "Z:\" from "Z:\apps\exso"; only that
                // root's display name is used.
                mappedFolder = fsv.getSystemDisplayName(new File(FilenameUtils.getPrefix(appDir)));
                System.out.println(mappedFolder);
                String[] mappedPath = mappedFolder.split(" ");

                // Example: "data (\\srv) (Z:)" splits into three parts, giving root "\\srv" and
                // result "\\srv\data\exso". Only the last path segment of appDir is kept, and
                // fewer than three parts gives "".
                if (mappedPath.length > 2) {
                    String root = mappedPath[1].replace("(", "").replace(")", "");
                    System.out.println(root);
                    File folder = new File(appDir);
                    result = root + sSep + mappedPath[0] + sSep + folder.getName();
                    System.out.println(result);
                }
            }
        } catch (Exception e) {
            // Any exception, for example from a null appDir, also yields "".
            result = "";
        }


        return result;
    }
}
