/*
 * Tests for the SMTP settings panel. A one-connection SMTP server on a free loopback port records
 * the client's dialogue while the panel's test button sends a mail. The assertions check the
 * sender, the recipient and the text. The modal success notice is then closed by polling the open
 * windows. A second test checks that the headline's toggle button and minimizePanel both hide the
 * settings panel.
 */
package com.jaltelio.swingx.mail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class SMTPAccessPanelTest {

    @Test
    void testMailIsSentThroughTheGivenSmtpServer() throws Exception {
        // Port 0 takes any free port, and the backlog is 1 because only one client is expected.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // If no client connects within 20 seconds, accept throws. receiveOneMail then returns
            // the exception text, and the assertions show it.
            server.setSoTimeout(20000);
            // The server runs on a pool thread while the test thread drives the panel.
            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> receiveOneMail(server));

            SMTPAccessPanel panel = new SMTPAccessPanel();
            SwingUtilities.invokeAndWait(() -> {
                // The fields are set on the event thread before the click is queued.
                panel.jTF_SMTPHost.setText("127.0.0.1");
                panel.jTF_SMTPPort.setText(String.valueOf(server.getLocalPort()));
                panel.jTF_SMTPSender.setText("formulare@example.org");
                panel.jTF_Recipient.setText("pruefer@example.org");
            });
            // the panel reports success in a modal notice, so the click runs later on the event thread
            SwingUtilities.invokeLater(panel.jB_MailTest::doClick);

            // Waits up to 30 seconds for the whole dialogue. The server returns after QUIT or when
            // the client closes the connection.
            String mail = received.get(30, TimeUnit.SECONDS);
            assertTrue(mail.contains("MAIL FROM:<formulare@example.org>"), mail);
            assertTrue(mail.contains("RCPT TO:<pruefer@example.org>"), mail);
            assertTrue(mail.contains("Test-Mail"), mail);
            closeNotice();
        }
    }

    @Test
    void headlineCollapsesTheSettingsByButtonAndByCall() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SMTPAccessPanel panel = new SMTPAccessPanel();
            // The first click collapses the panel and the second expands it again.
            panel.headlineLabel.getToggleButton().doClick();
            assertFalse(panel.auxPanel.isVisible());
            panel.headlineLabel.getToggleButton().doClick();
            assertTrue(panel.auxPanel.isVisible());
            // The direct call must hide the panel and also set the minimized state that the
            // headline reports.
            panel.headlineLabel.minimizePanel(true);
            assertFalse(panel.auxPanel.isVisible());
            assertTrue(panel.headlineLabel.isMinimized());
        });
    }

    /** A minimal SMTP server: takes one message and returns the whole dialogue from the client. */
    public static String receiveOneMail(ServerSocket server) {
        // The server sends the greeting with code 220 first, then answers line by line. Every
        // line, including the message body, is added to the returned dialogue.
        StringBuilder dialogue = new StringBuilder();
        try (Socket socket = server.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.print("220 localhost\r\n");
            out.flush();
            boolean inData = false;
            String line;
            while ((line = in.readLine()) != null) {
                dialogue.append(line).append('\n');
                // Inside the message body, only a line holding a single dot ends it. Every other
                // body line gets no reply.
                if (inData) {
                    if (line.equals(".")) {
                        inData = false;
                        reply(out, "250 OK");
                    }
                } else if (line.startsWith("DATA")) {
                    inData = true;
                    reply(out, "354 Ende mit <CRLF>.<CRLF>");
                } else if (line.startsWith("QUIT")) {
                    reply(out, "221 Bye");
                    break;
                } else {
                    reply(out, "250 OK");
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a timeout or a closed socket, is appended to the text instead
            // of thrown, so the assertion message shows it.
            dialogue.append(ex);
        }
        return dialogue.toString();
    }

    private static void reply(PrintWriter out, String text) {
        // SMTP replies end with CRLF. Flushing sends each reply at once, because the client waits
        // for it before it sends more.
        out.print(text + "\r\n");
        out.flush();
    }

    private static void closeNotice() throws Exception {
        // Polls up to 100 times at 100 ms for the first showing modal dialog and disposes it on
        // the event thread. If none appears, it returns without failing.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && ((Dialog) window).isModal() && window.isShowing()) {
                    SwingUtilities.invokeAndWait(window::dispose);
                    return;
                }
            }
            Thread.sleep(100);
        }
    }
}
