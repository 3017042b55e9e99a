/*
 * A Swing button model with an added read-write flag, fireActionOnPress.
 */
package com.jaltelio.swingx.common.model;

import javax.swing.ButtonModel;

public interface ActionButtonModel extends ButtonModel {

	void setFireActionOnPress(boolean fireActionOnPress);
	boolean isFireActionOnPress();

}
