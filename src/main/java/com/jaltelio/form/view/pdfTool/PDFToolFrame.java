package com.jaltelio.form.view.pdfTool;

import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Window of the PDF tool (PDF-Toolbox): pages of source PDFs are put together into a new PDF,
 * which is saved to a file or added to the open form as an attachment.
 */
public class PDFToolFrame extends JFrame {

	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	/**
	 * Inside the anonymous WindowAdapter, "this" is the adapter, so the listener uses this field.
	 */
	private PDFToolFrame thisFrame = this;
	/**
	 * Built from a field initializer, so it already exists, holding this frame, before init runs.
	 */
	private PDFToolPanel toolPanel = new PDFToolPanel(this);

	public PDFToolFrame() {
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setTitle(translator.translate("PDF-Toolbox"));
		setIconImage(colorScheme.getSynchronousLoadingSvgImage("toolbox.svg", new Dimension(16, 16)));
		// Closing disposes only this window. Its size and place are stored first, in
		// windowClosing.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		add(toolPanel, BorderLayout.CENTER);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// the divider is centred on the width the window opened with
				toolPanel.enablePropertyChangeListener();
			}
			public void windowClosing(WindowEvent e) {
				// Size and location are stored under this class's name at each close.
				EXSOSystemFunctions.setWindowParameters(thisFrame.getClass().getName(),
						(int) thisFrame.getSize().getWidth(), (int) thisFrame.getSize().getHeight(),
						(int) thisFrame.getLocation().getX(), (int) thisFrame.getLocation().getY());
			}
		});
	}

	public void setFormFrame(FormFrame formFrame) {
		toolPanel.setFormFrame(formFrame);
	}

	public void addPDF(byte[] pdfValue, String fileName) {
		toolPanel.addPDF(pdfValue, fileName);
	}
}
