// Plain stand-in for the admin console's dialog that edits a job bundle. The console is a program
// of its own, outside this build; JobPanel only keeps a reference to the dialog that hosts it.
package com.jaltelio.console.view;

import javax.swing.JDialog;

public class JobBundleDialog extends JDialog
{
}
