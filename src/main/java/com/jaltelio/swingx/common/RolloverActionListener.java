/*
 * Adds no methods to ActionListener; implementing it just marks a listener with this type.
 */
package com.jaltelio.swingx.common;

import java.awt.event.ActionListener;

public interface RolloverActionListener
	extends ActionListener {
}
