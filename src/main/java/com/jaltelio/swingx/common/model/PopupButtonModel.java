/*
 * A Swing button model that also keeps a popup-showing flag and lets popup action listeners be
 * added and removed.
 */
package com.jaltelio.swingx.common.model;

import com.jaltelio.swingx.common.PopupActionListener;

import javax.swing.ButtonModel;

public interface PopupButtonModel extends ButtonModel {

	void addPopupActionListener(PopupActionListener listener);
	void removePopupActionListener(PopupActionListener listener);

	void setPopupShowing(boolean popupShowing);
	boolean isPopupShowing();

}
