/*
 * A Swing icon whose size callers can set through setDimension.
 */
package com.jaltelio.swingx.common.icon;

import java.awt.Dimension;

import javax.swing.Icon;

public interface ResizableIcon extends Icon {

	void setDimension(Dimension dim);

}
