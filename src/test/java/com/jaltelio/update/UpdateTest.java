/*
 * Runs each stage of the update in its own JVM inside a temporary install folder:
 * ExsoUpdate.executeUpdate downloads and stages the update, Start is the launcher, and
 * UpdateInstaller installs. The tests then check the files left behind, the dialog texts printed
 * by Driver, and the command line that the fake java script wrote to started.txt. The install
 * folder, the fake home and started.txt are fresh for each test. Within a test the stages must run
 * in order: the update check stages files, the launcher sees them and starts the installer, and
 * the installer moves them into place.
 */
package com.jaltelio.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.form.starter.Start;
import com.jaltelio.form.view.SplashFrame;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update path as the programs run it: each program runs in a JVM of its own in an install folder
 * (the launcher and the installer end their JVM). A "java" in front on the path records what the
 * launcher starts instead of starting it.
 */
class UpdateTest {

    @TempDir
    Path temp;

    private Path dir;

    @BeforeEach
    void prepare() throws Exception {
        // The real path, with links resolved, is the form the assertions compare against paths
        // built inside the child JVMs.
        dir = Files.createDirectories(temp.resolve("ExsoForm")).toRealPath();
        // The old main jar holds "alt", so the test can see whether the installer replaced it.
        Files.writeString(dir.resolve("exsoform.jar"), "alt");
        Path java = Files.createDirectories(temp.resolve("bin")).resolve("java");
        // The fake java only writes its arguments to started.txt, so nothing the launcher starts
        // actually runs. It needs /bin/sh.
        Files.writeString(java, "#!/bin/sh\necho \"$@\" > " + temp.resolve("started.txt") + "\n");
        java.toFile().setExecutable(true);
    }

    @Test
    void launcherWarnsAndEndsWhileAnUpdateHoldsTheLock() throws Exception {
        // An operating-system lock on update.lck is held for the whole launcher run and released
        // when the try block ends.
        try (FileChannel channel = FileChannel.open(dir.resolve("update.lck"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                FileLock lock = channel.lock()) {
            String out = run("exsoform.jar", "launcher");
            assertTrue(out.contains("Dialog: Ein ExsoForm Update wird derzeit installiert"), out);
        }
        // The launcher must end without starting anything and without writing a startup log.
        assertFalse(Files.exists(temp.resolve("started.txt")));
        assertFalse(Files.exists(temp.resolve("home/.exsoform/temp/startup.log")));
    }

    @Test
    void launcherStartsTheInstallerThatInstallsTheCheckedUpdate() throws Exception {
        Files.createDirectories(dir.resolve("lib"));
        Files.writeString(dir.resolve("lib/alt.jar"), "alt");
        Path zip = temp.resolve("update.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Every zip entry sits under the top folder ExsoForm/ and holds "neu " plus its name,
            // so replaced files can be recognised.
            for (String name : new String[] {"exsoform.jar", "lib/exsoupdate.jar", "lib/neu.jar"}) {
                out.putNextEntry(new ZipEntry("ExsoForm/" + name));
                out.write(("neu " + name).getBytes());
            }
        }
        String url = zip.toUri().toString();

        // a download whose MD5 sum differs is not installed
        assertTrue(run("exsoform.jar", "update", url, "0123456789abcdef0123456789abcdef").contains("Ergebnis false"));
        // A failed checksum must leave nothing staged.
        assertFalse(Files.exists(dir.resolve("lib_new")));

        // The expected MD5 is computed from the zip's own bytes. On success the lock file is gone
        // and the new main jar waits beside the old one as exsoform.jar_new.
        assertTrue(run("exsoform.jar", "update", url, DigestUtils.md5Hex(Files.readAllBytes(zip))).contains("Ergebnis true"));
        assertFalse(Files.exists(dir.resolve("update.lck")));
        assertTrue(Files.exists(dir.resolve("exsoform.jar_new")));

        run("exsoform.jar", "launcher");
        // With a staged update, the launcher starts UpdateInstaller from exsoupdate.jar in the
        // install folder, not the main program, even though the zip carried that jar under lib.
        assertEquals("-cp " + dir.resolve("exsoupdate.jar") + " com.jaltelio.update.UpdateInstaller", started());

        String out = run("exsoupdate.jar", "installer");
        assertTrue(out.contains("Dialog: Das Update ist installiert"), out);
        assertEquals("neu exsoform.jar", Files.readString(dir.resolve("exsoform.jar")));
        assertTrue(Files.exists(dir.resolve("lib/neu.jar")));
        // The lib folder is replaced as a whole, so alt.jar, which the update did not carry, is
        // gone.
        assertFalse(Files.exists(dir.resolve("lib/alt.jar")));
        assertFalse(Files.exists(dir.resolve("lib_new")));
        assertFalse(Files.exists(dir.resolve("exsoform.jar_new")));
    }

    @Test
    void installerKeepsTheRuntimeWhenTheUpdateBringsNone() throws Exception {
        Files.writeString(dir.resolve("exsoupdate.jar"), "neu");
        Files.createDirectories(dir.resolve("jre64/bin"));
        // The installed runtime is marked "alt"; the update brings no jre64, so this file must
        // survive.
        Files.writeString(dir.resolve("jre64/bin/java"), "alt");

        String out = run("exsoupdate.jar", "installer");
        assertTrue(out.contains("Dialog: Das Update ist installiert"), out);
        assertTrue(Files.exists(dir.resolve("jre64/bin/java")));
    }

    @Test
    void launcherCleansUpAndStartsTheMainProgramWhenNoUpdateWaits() throws Exception {
        // Leftovers from an earlier update: an update jar, a temporary runtime folder, and a lock
        // file that no process holds.
        Files.writeString(dir.resolve("exsoupdate.jar"), "neu");
        Files.createDirectories(dir.resolve("jre64_temp"));
        Files.createFile(dir.resolve("update.lck"));
        int port;
        // Binding port 0 yields a free port, which is released again before the launcher reads it
        // from the properties.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.createDirectories(temp.resolve("home/.exsoform/conf"));
        Files.writeString(temp.resolve("home/.exsoform/conf/exsoform.properties"), "localPort=" + port);

        run("exsoform.jar", "launcher");

        // endsWith is used because the recorded command starts with the class path, and the port
        // from exsoform.properties is passed on as -localPort.
        assertTrue(started().endsWith("com.jaltelio.form.ExsoForm -localPort=" + port), started());
        assertFalse(Files.exists(dir.resolve("exsoupdate.jar")));
        assertFalse(Files.exists(dir.resolve("jre64_temp")));
        assertFalse(Files.exists(dir.resolve("update.lck")));
    }

    private String started() throws Exception {
        // trim drops the line break that echo adds.
        return Files.readString(temp.resolve("started.txt")).trim();
    }

    /** Runs Driver in the install folder; the jar that the class path names last is the program's own. */
    private String run(String jar, String... args) throws Exception {
        // When the test's class loader is a URLClassLoader, its URLs give the class path.
        // Otherwise java.class.path is used.
        ClassLoader loader = getClass().getClassLoader();
        String classPath = System.getProperty("java.class.path");
        if (loader instanceof URLClassLoader) {
            List<String> entries = new ArrayList<>();
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                entries.add(Paths.get(url.toURI()).toString());
            }
            classPath = String.join(File.pathSeparator, entries);
        }
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + temp.resolve("home"),
                "-cp", classPath + File.pathSeparator + dir.resolve(jar),
                Driver.class.getName()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // temp/bin comes first on PATH, so a "java" that the launcher starts resolves to the
        // recording script.
        builder.environment().put("PATH", temp.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Draining output on a separate thread keeps the child from blocking on a full pipe while
        // waitFor runs.
        Thread reader = new Thread(() -> {
            try {
                process.getInputStream().transferTo(out);
            } catch (Exception ignore) {
            }
        });
        reader.start();
        boolean ended = process.waitFor(90, TimeUnit.SECONDS);
        // The process is killed whether or not it ended, so the reader sees end of stream and join
        // returns. The assertion comes afterwards so its message can include the whole output.
        process.destroyForcibly();
        reader.join();
        assertTrue(ended, "the program does not end: " + out);
        return out.toString();
    }

    /** Runs one program, which ends its JVM itself; closes every dialog it shows and writes the dialog's text out. */
    public static class Driver {
        public static void main(String[] args) throws Exception {
            // System.out is captured before the program starts, so dialog lines go to the process
            // output even if the program replaces System.out.
            PrintStream out = System.out;
            // A daemon timer starts after 500 ms and runs every 200 ms on the event thread. It
            // prints the title of each showing dialog, or the message of a JOptionPane dialog,
            // then closes it so the program can go on.
            new Timer(true).schedule(new TimerTask() {
                public void run() {
                    EventQueue.invokeLater(() -> {
                        for (Window window : Window.getWindows()) {
                            if (window instanceof Dialog && window.isShowing()) {
                                String text = ((Dialog) window).getTitle();
                                if (window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                                    text = String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
                                }
                                out.println("Dialog: " + text);
                                window.dispose();
                            }
                        }
                    });
                }
            }, 500, 200);
            // args[0] picks the program. For an update, args[1] is the download URL and args[2]
            // the expected MD5 sum.
            if (args[0].equals("launcher")) {
                Start.main(new String[0]);
            } else if (args[0].equals("installer")) {
                UpdateInstaller.main(new String[0]);
            } else {
                // the main program ends after the update (ExsoFormSession.checkUpdate)
                out.println("Ergebnis " + new ExsoUpdate().executeUpdate(args[1], args[2], new SplashFrame()));
                // The program started in this branch does not end the JVM itself, and the AWT
                // threads started for the SplashFrame would keep it running.
                System.exit(0);
            }
        }
    }
}
