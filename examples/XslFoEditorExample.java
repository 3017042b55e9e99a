import com.jaltelio.flow.model.report.XslFoStylesheetDescriptor;
import com.jaltelio.flow.view.xslfoEditor.XslFoEditorPane;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens the XSL-FO stylesheet editor on a stylesheet file and writes the edited stylesheet back
 * into that file when the window is closed. The file is read and written as ISO-8859-1, the encoding
 * the editor declares in the stylesheet it writes.
 *
 * cd target && java -cp "exsoform.jar:lib/*" ../examples/XslFoEditorExample.java rechnung.xsl
 */
public class XslFoEditorExample {

	/**
	 * A path is required in args[0]. The file is read before any window opens, so an unreadable
	 * file ends main with an exception.
	 */
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		// ISO-8859-1 maps every byte to one character, so reading never fails on the content.
		String sXSL = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		SwingUtilities.invokeLater(() -> {
			XslFoStylesheetDescriptor descriptor = new XslFoStylesheetDescriptor();
			descriptor.setName(file.getName());
			descriptor.setFileName(file.getName());
			XslFoEditorPane editorPane = new XslFoEditorPane();
			editorPane.setStylesheet(sXSL, descriptor);

			JFrame frame = new JFrame("XSL-FO Editor - " + file.getName());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					try {
						// Window listeners run before EXIT_ON_CLOSE ends the program, so the file
						// is written first. Characters outside ISO-8859-1 are written as '?'. A
						// failed write only prints the trace, and the edits are lost.
						Files.write(file.toPath(), editorPane.getStylesheet().getBytes(StandardCharsets.ISO_8859_1));
						System.out.println("gespeichert: " + file);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			frame.getContentPane().add(editorPane);
			frame.setSize(1100, 750);
			frame.setVisible(true);
		});
	}
}
