/*
 * Runs the mail access class against local sockets. The SSL check uses a port whose socket is
 * closed before the call, so the connection fails and the test reads the failure message. The
 * deletion test runs a small POP3 server on a background thread and points the POP3 port property
 * at it. It asks for deletion of an empty list and expects the logged commands to hold QUIT but no
 * DELE. System properties are copied before each test and restored after it.
 */
package com.jaltelio.swingx.mail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailAccessCommTest {

    /**
     * Snapshot of the system properties, needed because the deletion test removes and sets
     * mail.pop3 entries.
     */
    private Properties savedProperties;

    @BeforeEach
    void saveProperties() {
        // clone gives a separate table, so later changes to the live properties leave the snapshot
        // as it was.
        savedProperties = (Properties) System.getProperties().clone();
    }

    @AfterEach
    void restoreProperties() {
        System.setProperties(savedProperties);
    }

    @Test
    void sslCheckConnectsToTheServer() throws Exception {
        MailAccessComm mailAccess = new MailAccessComm();
        mailAccess.setUseSSL(true);
        // Port 0 lets the OS pick a free port; the socket closes at the end of the block, leaving
        // a port nothing listens on.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            mailAccess.pop3sslPort = closed.getLocalPort();
        }
        Exception ex = assertThrows(Exception.class,
                () -> mailAccess.checkMailAccessSSL("pop3", "127.0.0.1", "anna.maier", "geheim", null));
        assertTrue(ex.getMessage().contains("connecting to mailbox using pop3 with SSL"), ex.getMessage());
    }

    @Test
    void deletionKeepsUnrequestedMailWithoutSender() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after 20 seconds, so the server thread cannot hang when no client
            // connects; the test itself waits up to 30.
            server.setSoTimeout(20000);
            CompletableFuture<String> dialogue = CompletableFuture.supplyAsync(() -> serveOneMailWithoutSender(server));
            // Removing any socket factory settings and setting mail.pop3.port sends the plain POP3
            // connection to the local server.
            System.getProperties().remove("mail.pop3.socketFactory.class");
            System.getProperties().remove("mail.pop3.socketFactory.port");
            System.setProperty("mail.pop3.port", String.valueOf(server.getLocalPort()));

            MailAccessComm mailAccess = new MailAccessComm();
            mailAccess.setMailProtocol("pop3");
            mailAccess.setMailServer("127.0.0.1");
            mailAccess.setMailAccount("anna.maier");
            mailAccess.setMailPassword("geheim".toCharArray());
            // An empty vector requests no deletions, so even the fetched mail without a sender
            // must be kept.
            mailAccess.deleteMessages(new Vector<OfflineMessage>());

            // Waits for the server thread, which ends on QUIT, on a closed connection or on an
            // error.
            String commands = dialogue.get(30, TimeUnit.SECONDS);
            assertTrue(commands.contains("QUIT"), commands);
            assertFalse(commands.contains("DELE"), commands);
        }
    }

    /** A minimal POP3 server holding one message without a From header; returns the client's commands. */
    private static String serveOneMailWithoutSender(ServerSocket server) {
        // The headers end at the first blank line and hold Subject and Date but no From.
        String mail = "Subject: Rechnung\r\nDate: Mon, 2 Mar 2026 10:00:00 +0100\r\n\r\nHallo\r\n";
        StringBuilder commands = new StringBuilder();
        try (Socket socket = server.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            // The POP3 greeting, sent before reading any command.
            out.print("+OK ready\r\n");
            out.flush();
            String line;
            while ((line = in.readLine()) != null) {
                commands.append(line).append('\n');
                String command = line.toUpperCase();
                // CAPA is refused. TOP returns the headers up to and including the blank line,
                // since indexOf plus 4 keeps the CRLFCRLF. Any other command, such as USER, PASS
                // or DELE, gets a bare +OK, so a DELE would be accepted and logged.
                if (command.startsWith("CAPA")) out.print("-ERR\r\n");
                else if (command.startsWith("STAT")) out.print("+OK 1 " + mail.length() + "\r\n");
                else if (command.startsWith("LIST")) out.print("+OK\r\n1 " + mail.length() + "\r\n.\r\n");
                else if (command.startsWith("UIDL")) out.print("+OK\r\n1 m1\r\n.\r\n");
                else if (command.startsWith("TOP")) out.print("+OK\r\n" + mail.substring(0, mail.indexOf("\r\n\r\n") + 4) + ".\r\n");
                else if (command.startsWith("RETR")) out.print("+OK\r\n" + mail + ".\r\n");
                else out.print("+OK\r\n");
                out.flush();
                // Stops after QUIT has been answered; the try block then closes the socket and
                // streams.
                if (command.startsWith("QUIT")) break;
            }
        } catch (Exception ex) {
            // A failure is appended to the log, so the assertions show it instead of the future
            // failing.
            commands.append(ex);
        }
        return commands.toString();
    }
}
