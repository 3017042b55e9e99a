package com.jaltelio.form.utilities;

import com.jaltelio.form.model.FormTemplateElement;

import javax.swing.table.DefaultTableModel;

/**
* Hält die Positionen der Formularelemente in einer Tabelle 
* (panelPartIndex, element, x, y).
*/
public class ElementPositionMap 
{
   private Object[] oColumns = 
   {
      "panelPartIndex","element","x","y",
   };

   /**
    * Rows are (panelPartIndex, element, x, y); the model starts empty.
    */
   private DefaultTableModel positionModel = new DefaultTableModel(oColumns,0);

   public ElementPositionMap()
   {
   
   }
   
   /**
    * Currently leaves the table unchanged.
    */
   public void addElement(FormTemplateElement element)
   {
   
   
   }


}
