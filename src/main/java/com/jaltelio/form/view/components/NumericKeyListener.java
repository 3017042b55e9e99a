/*
 * Keeps a text field to characters of numbers, dates and times: this key listener consumes each
 * typed key whose character is not in a fixed list, so the field never receives it.
 */
package com.jaltelio.form.view.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Filters keyboard input for numeric, date and time fields.
 */
public class NumericKeyListener extends KeyAdapter {

  public void keyTyped(KeyEvent e) {
    // A space is consumed at once, before the list is checked.
    if (e.getKeyChar()==' ') {
      e.consume();
    } else {
      char c = e.getKeyChar();
      boolean bNum = false;
      char[] cNum = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',', '-', ':', '\'', '+', '\b', '%'};
      for (int i=0; i<cNum.length; i++) {
        if (c==cNum[i]) {
          bNum = true;
          break;
        }
      }
      if (!bNum) {
        e.consume();
      }
    }
  }
}
