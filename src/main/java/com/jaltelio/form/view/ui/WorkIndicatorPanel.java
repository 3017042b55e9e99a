package com.jaltelio.form.view.ui;

import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * JPanel to show a red panel when data is fetched from the backend engine
 */
public class WorkIndicatorPanel extends JPanel {

   private volatile boolean isWorking=false;
   private volatile boolean isBusy=false;

   private Timer refreshTimer=new Timer();
   private Color[] colors = new Color[20];
   //Index for the color array
   private int counter=0;

   public WorkIndicatorPanel() {
      try {
         init();
      } catch (Exception ex) {
      	new ErrorHandler(ex).show();
      }

   }

   private void init() throws Exception {

      setOpaque(false);
      setPreferredSize(new Dimension(80, 4));

      // erzeugt verschiedene Farben um rot mit zunehmender Aktivität deutlicher werden zu lassen
      Color basisColor=PredefinedColors.COLOR_RED.getColor();

      // Slot 0 is the plain panel background; slots 1 to 19 hold the red ramp, so counter never
      // selects slot 0.
      colors[0]=UIManager.getColor("Panel.background");

      // Brightens the base red in steps, for example i=10 adds 60 red and 100 green and blue;
      // channels above 255 make the Color constructor throw, which the constructor reports.
      for (int i=1; i<11; i++) {
         colors[i]=new Color(basisColor.getRed()+(i*6), basisColor.getGreen()+(i*10), basisColor.getBlue()+(i*10));
      }

      // die zweite Hälfte leichter abdunkeln
      for (int i=0; i<9; i++) {
         // Mirrors the first ramp back down, so the color pulses from slot 1 to 19 and starts
         // again.
         colors[i+11]=new Color(basisColor.getRed()+60-(6*i), basisColor.getGreen()+100-(10*i), basisColor.getBlue()+100-(10*i));
      }

      // Advances the color every 200 ms on the timer thread, not the event dispatch thread.
      refreshTimer.scheduleAtFixedRate(workingTask, 0, 200);
   }
   //Controll if the indicator is working (fetching data from the backend),
   //if true the indicator will be displayed  and the background will change
   public void setWorking(final boolean isCurrentlyWorking) {
      // State changes run later on the event dispatch thread, so the revalidate and repaint below
      // may see the old state.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // Restarts the color cycle and the busy stripe on every call.
            counter=1;

            if (isWorking!=isCurrentlyWorking) {
               isWorking=isCurrentlyWorking;
               isBusy=isCurrentlyWorking;
            }

            if (isCurrentlyWorking) {
               setOpaque(true);
            } else {
               setOpaque(false);
            }
         }
      });
      revalidate();
      repaint();
   }
   public boolean getWorking() {
      return isWorking;
   }

   public void setBusy(final boolean isCurrentlyBusy) {
	   // Becoming busy while idle switches the whole indicator on, which also makes it opaque.
	   if (isCurrentlyBusy==true && isWorking==false) {
		   setWorking(isCurrentlyBusy);
	   } else {
	         //update the busy state on the event dispatch thread
	         SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	               if (isBusy!=isCurrentlyBusy) {
	                  isBusy=isCurrentlyBusy;
	                  repaint();
	               }
	            }
	         });
	   }
      revalidate();
      repaint();
   }

   public void paint(Graphics g) {
      super.paint(g);

      //only paint in opaque mode
      if (isOpaque()) {

         // The width is split into 20 steps to match the counter range, for example width 80 gives
         // 4 pixels per step.
         int nRaster=this.getWidth()/20;

         Graphics2D g2d=(Graphics2D)g;
         //aus Background-color soll nach und nach rot werden
         g2d.setColor(getBackground());
         g2d.fillRect(0, 0, getWidth(), getHeight());

         //Indeterminante Fortschrittsanzeige

         if (isBusy) {
            // The yellow stripe moves right by one step per timer tick and jumps back when the
            // counter wraps.
            int nStart=1*(counter*nRaster);

            GradientPaint paint=new GradientPaint(nStart+5, 0, getBackground(), nStart+15, 5, PredefinedColors.COLOR_YELLOW.getColor());
            g2d.setPaint(paint);
            g2d.fillRect(nStart+5, 0, 15, getHeight());

            paint=new GradientPaint(nStart+15, 0, PredefinedColors.COLOR_YELLOW.getColor(), nStart+30, 5, getBackground());
            g2d.setPaint(paint);
            g2d.fillRect(nStart+15, 0, 30, getHeight());
         }
      }
   }

   private TimerTask workingTask=new TimerTask() {
         public void run() {

            if (isOpaque()) {

               //mit jedem Aufruf größere Farbe
               counter++;

               // Wraps to 1, not 0, so the plain background slot is skipped while working.
               if (counter>=20) {
                  counter=1;
               }

               // Changing the background triggers a repaint, which also moves the busy stripe.
               setBackground(colors[counter]);
            }
         }
      };
}
