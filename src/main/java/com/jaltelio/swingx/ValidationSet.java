/*
 * Collects validated text fields and variable lists that belong together and evaluates them as one
 * group. Objects are registered in a single vector in call order, and every evaluation method
 * walks that vector and branches on the runtime type. getAllValues turns each object into a named
 * VariablesVector. getGlobalVariablesAsXML passes those vectors to the recursive
 * getCombinationOfValues, which builds one XML element per combination, taking one value from each
 * object. getErrorText gathers the error messages of the text fields into one text.
 */
package com.jaltelio.swingx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

import org.jdom.Element;

public class ValidationSet
{
  /**
   * Registered objects in insertion order; that order decides the order of the vectors in
   * getAllValues and of the var children in each generated combination.
   */
  protected Vector vValidationObjects = new Vector();

  /**
   * Konstruktor
   */
  public ValidationSet()
  {
  }

  public void addJValidatedTextField(JValidatedTextField jValidatedTextField)
  {
    vValidationObjects.addElement(jValidatedTextField);
  }

  public void addVariablesList(VariablesList variablesList)
  {
    vValidationObjects.addElement(variablesList);
  }

  /**
   * Builds one line per text field whose error text is non-empty, in the form name, colon,
   * message, ending in CR LF; returns an empty string when no field reports an error.
   */
  public String getErrorText()
  {
    StringBuffer sbErrorText = new StringBuffer();

    // Liste mit Validierungsobjekten durchlaufen
    Iterator iValidationObjects = vValidationObjects.iterator();
    while(iValidationObjects.hasNext())
    {
      Object oValidationObject = iValidationObjects.next();
      if(oValidationObject instanceof JValidatedTextField)
      {
        JValidatedTextField jValidatedTextField = (JValidatedTextField)oValidationObject;

        String sErrorText = jValidatedTextField.getErrorText();
        if(sErrorText != null && sErrorText.length() > 0)
        {
          sbErrorText.append(jValidatedTextField.getName() + ": " + sErrorText + "\r\n");
        }
      }
      else if(oValidationObject instanceof VariablesList)
      {
        VariablesList variablesList = (VariablesList)oValidationObject;

        // Model und Elemente entnehmen.
        DefaultListModel listModel = variablesList.getModel();
        Enumeration enValues = listModel.elements();

        // alle Einträge durchlaufen.
        while(enValues.hasMoreElements())
        {
          ValidatedValue vv = (ValidatedValue)enValues.nextElement();
        }
      }
    }

    return sbErrorText.toString();
  }

  /**
   * Returns the internal vector itself, so elements added or removed through it change the set
   * directly.
   */
  public Vector getValidationObjects()
  {
    return vValidationObjects;
  }

  /**
   * Produces one VariablesVector per registered object, in registration order. A list contributes
   * its current content under the list's name, a text field contributes a one-element vector with
   * its validated value under the field's name, and any other object contributes an empty vector.
   * A new outer vector is built on each call, which matters because getCombinationOfValues removes
   * elements from the vector it receives.
   */
  public Vector getAllValues()
  {
    Vector vAllValues = new Vector();

    Iterator iValidationObjects = vValidationObjects.iterator();
    while(iValidationObjects.hasNext())
    {
      VariablesVector vObjectValues = new VariablesVector();
      Object oValidationObject = iValidationObjects.next();

      // VariablesList ?
      if(oValidationObject instanceof VariablesList)
      {
        VariablesList variablesList = (VariablesList)oValidationObject;

        vObjectValues = variablesList.getContent();
      }
      // JValidatedTextfield
      else if(oValidationObject instanceof JValidatedTextField)
      {
        JValidatedTextField validatedTextField = (JValidatedTextField)oValidationObject;

        vObjectValues.addElement(validatedTextField.getValidatedValue());

        vObjectValues.setName(validatedTextField.getName());
      }

      vAllValues.addElement(vObjectValues);
    }

    return vAllValues;
  }

  /**
   * Erzeugt ein Array von Globalen Variablen XML-Elementen
   * BSP: <var name="konto" value="0000011345"/>
   * @return Element[]
   */
  public Element[] getGlobalVariablesAsXML()
  {
    // Template that every combination is cloned from; var children are only ever added to the
    // clones.
    Element eRoot = new Element("globalVariables");

          /** Alle Werte des Validierungsset.
           * Vector mit JValidatedTextFields und VariablesLists
           * enthält VariablesVectors (Namen und Elemente)
           */
    Vector vValues = getAllValues();

          /** Enthält die Liste der Ergebnisse.
           * Vector mit XML-Elementen <var name="name" value="value"/>
           */
    Vector vGlobalVariables = new Vector();

    // Werte in das toplevel-XML-Element einhängen
    getCombinationOfValues(vValues, vGlobalVariables, eRoot);

    // Array mit XML-Elementen erzeugen und zurückgeben.
    Element[] eGlobalVariables = new Element[vGlobalVariables.size()];
    for(int i=0; i < eGlobalVariables.length; i++)
      eGlobalVariables[i] = (Element)vGlobalVariables.get(i);

    // Each returned element is a globalVariables root with one var child per registered object;
    // for a list holding a1, a2 and a text field holding b1, the array has two elements, one with
    // a1 and b1 and one with a2 and b1.
    return eGlobalVariables;
  }

  /**
   * Ermittelt alle kombinierten Werte von Übergabevektoren.
   * Ergebnis-Format = XML.
   * @param vSource Vector
   * @param vTarget Vector
   */
  public void getCombinationOfValues(
    Vector vSource, // vValues
    Vector vTarget, // vGlobalVariables
    Element eGlobalVariables
    )
  {

    // Recursion step: the first vector is taken out of vSource, and each of its values is added as
    // a var child to its own copy of the element built so far before the rest is processed. When
    // vSource is empty, one full combination is complete and a copy is stored in vTarget. vSource
    // is changed in place, so callers must pass a vector they no longer need.
    if(vSource.size() > 0)
    {
      // VariablesVector entnehmen
      VariablesVector vFirst = (VariablesVector)vSource.get(0);
      vSource.remove(0);

      // A vector with no values yields no combination, as in a cartesian product: nothing reaches
      // vTarget through this branch.
      if(vFirst.size() > 0)
      {
        for(int i=0; i < vFirst.size(); i++)
        {
          // Each value gets its own copy, so the var children of one branch never appear in a
          // sibling branch.
          Element eGlobalVariablesClone = (Element)eGlobalVariables.clone();

          Element eVariable = new Element("var");
          // @Attribut Name des VariablesVector
          eVariable.setAttribute("name", vFirst.getName());

          // Elementwert (evtl. ValidatedValue)
          Object oValue = vFirst.get(i);
          // Values from fields and lists may arrive wrapped; the wrapped value is what gets
          // written.
          if(oValue instanceof ValidatedValue)
            oValue = ((ValidatedValue)oValue).getValue();

          // @Attribut Wert
          String sValue = new String();
          // Dates use the dd.MM.yyyy pattern, two-digit day and month and a four-digit year;
          // everything else goes through String.valueOf, so null is written as the text null.
          if(oValue instanceof java.util.Date)
          {
            SimpleDateFormat dateForm = new SimpleDateFormat("dd.MM.yyyy");
            sValue = dateForm.format(oValue);

            System.out.println("DateValue!" + oValue + " -> " + sValue);
          }
          else
          {
            sValue = String.valueOf(oValue);
          }
          eVariable.setAttribute("value", sValue);

          // Attribut in ToplevelXML hängen
          eGlobalVariablesClone.addContent(eVariable);

          // The recursive call removes its first element, so each iteration passes its own copy of
          // the remaining vectors and the next iteration still sees all of them.
          Vector vSourceClone = new Vector();
          Iterator iSource = vSource.iterator();
          while(iSource.hasNext())
            vSourceClone.addElement(((VariablesVector)iSource.next()).clone());

          getCombinationOfValues(vSourceClone, vTarget, eGlobalVariablesClone);
        }

        // Funktion beenden
        return;
      }
    }
    else
    {
      // A copy is stored, so the var children removed from eGlobalVariables below stay in the
      // stored combination.
      Element eGlobalVariablesClone = (Element)eGlobalVariables.clone();

      vTarget.addElement(eGlobalVariablesClone);

      // Attribute löschen
      eGlobalVariables.removeChildren("var");
    }
  }

  /**
   * Walks the same registration vector as the other methods and resets each text field and list;
   * objects of other types are skipped.
   */
  public void clear()
  {
    Iterator iObjects = getValidationObjects().iterator();
    while(iObjects.hasNext())
    {
      Object oValidationObject = iObjects.next();

      if(oValidationObject instanceof JValidatedTextField)
      {
        ((JValidatedTextField)oValidationObject).clear();
      }
      else if(oValidationObject instanceof VariablesList)
      {
        VariablesList variablesList = (VariablesList)oValidationObject;

        variablesList.removeAll();
      }
    }
  }
}
