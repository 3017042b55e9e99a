/*
 * Carries one folder object through a drag and drop as a JVM-local object reference. It offers a
 * single flavor that matches the one ExsoFormFolderObjectTransferHandler checks for.
 */
package com.jaltelio.form.model.workflow;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/*
 Drag and Drop Transferable
 Information about the transferable that gets dragged or dropped
 */

public class ExsoFormFolderObjectTransferable implements Transferable {

	private DataFlavor folderFlavor = null;
	private ExsoFormFolderObject folderObject = null;
	
	public ExsoFormFolderObjectTransferable (ExsoFormFolderObject folderObject) {
		

		this.folderObject = folderObject;
		
		try {
			// Must match the handler's folder flavor string, or isDataFlavorSupported returns
			// false for the handler's requests.
			this.folderFlavor = new DataFlavor ("application/x-java-jvm-local-objectref;class=com.jaltelio.form.model.workflow.ExsoFormFolderObject");
		} catch (Exception exp) {
			// do nothing
		}
	}
	
	
		@Override
		public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor [] {this.folderFlavor};
        }
	
            
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
            // DataFlavor.equals compares the MIME type and the representation class.
            return flavor.equals(this.folderFlavor);
        }
	
            @Override
            public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {            
            	// Returns the wrapped object itself, whatever flavor is requested.
            	return this.folderObject;
            }


}
