package com.jaltelio.swingx.common.popup;

import com.jaltelio.swingx.common.JCommandButton;

public interface PopupPanelCallback {

	/**
	 * The button is passed in so one callback can serve several buttons.
	 */
	JPopupPanel getPopupPanel(JCommandButton source);

}
