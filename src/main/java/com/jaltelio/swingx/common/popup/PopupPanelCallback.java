/*
 * A callback that returns a JPopupPanel for the command button passed in as its source.
 */
package com.jaltelio.swingx.common.popup;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;

public interface PopupPanelCallback {

	JPopupPanel getPopupPanel(JCommandButton source);

}
