/*
 * Publishes two SOAP operations of a running instance: show brings its form window forward and
 * opens the given path or identifier there, and isAlive answers with the user and machine name.
 * show only queues work on the Swing event thread, and does nothing when the session has no form
 * frame.
 */
package com.jaltelio.flow.webservices;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.File;
import java.io.IOException;

import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import java.util.Base64;

@WebService
@SOAPBinding(style=SOAPBinding.Style.DOCUMENT)
public class LocalWeb {
    /**
     * The MIME encoder breaks output into 76-character lines, so an identity longer than 57 bytes
     * comes back with line breaks.
     */
    private Base64.Encoder b64encoder = Base64.getMimeEncoder();

    public void show(final String formUID) throws IOException
    {
        final FormFrame formFrame = ExsoFormSession.getFormFrame();

        if (formFrame != null)
        {
            // The window works on the event thread; the caller (a second launch) is answered at once.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (formFrame.getState() == JFrame.ICONIFIED)
                    {
                        formFrame.setExtendedState(JFrame.NORMAL);
                    }

                    String sSep = System.getProperty("file.separator");
                    // Text holding the platform separator opens as a File, except text starting
                    // with efcp:, which always goes to the string overload.
                    if (formUID.contains(sSep) && !formUID.startsWith("efcp:"))
                    {
                        formFrame.openData(new File(formUID));
                    }
                    else
                    {
                        formFrame.openData(formUID);
                    }

                    formFrame.toFront();
                }
            });
        }
    }

    public String isAlive() throws IOException
    {
        String returnString = new String();
        
        String userName = System.getProperty("user.name"); 
        String machineName = EXSOSystemFunctions.getMaschinenName();

        returnString = userName + "." + machineName;
        // getBytes uses the platform default charset.
        return b64encoder.encodeToString(returnString.getBytes());
    }
}
