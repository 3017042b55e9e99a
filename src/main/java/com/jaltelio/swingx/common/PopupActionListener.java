/*
 * Declares nothing beyond ActionListener, so it only tags an ActionListener by type.
 */
package com.jaltelio.swingx.common;

import java.awt.event.ActionListener;

public interface PopupActionListener
	extends ActionListener {
}
