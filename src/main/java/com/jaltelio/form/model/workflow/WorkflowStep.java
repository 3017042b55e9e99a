package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.model.BusinessUnit;

import java.util.ArrayList;

/** Ein Step entspricht einem Prozessschritt */
public class WorkflowStep extends WorkflowItem
{
    /** Nummern für die einzelnen Stati entsprechen den i18n-Eintragen von state_#    
     *  Enthält nur Integer, da die einzelnen Strings separat behandelt werden
     *   */
    private ArrayList<Integer> states = null;
    /** Der Bezug auf Gruppen oder Rollen muss als String statt finden wg.
     *  unterschiedlicher Directory Services */
    private ArrayList<String> distribution = null;
    /** Die BusinessUnits, die direkten Zugriff auf ein Dokument haben */
    private ArrayList<BusinessUnit> accessBU = null;
    /** Definiert wie viele Dokumente entschieden sein müssen bevor zum nächsten 
     *  Step gegangen wird */
    private int nAcceptsForNextStep = 1; 
    /** Inaktiviert das zeitbasierte Springen aus diesem Prozessschritt */
    private boolean fastForwardLock = false;
    /** Formeln, die am Anfang und Ende eines Prozessschrittes
     *  ausgeführt werden */
    private ArrayList<WorkflowStepFormula> formulas = null;
    
    /**
     * Only states and distribution are created up front; accessBU and formulas stay null until
     * their first add.
     */
    public WorkflowStep()
    {
        states = new ArrayList<Integer>();
        distribution = new ArrayList<String>();
    }
    
    public void addState (Integer state)
    {
        states.add (state);
    }
    
    public void removeState (Integer state)
    {
        // Passing an Integer selects remove(Object), deleting the first equal value rather than
        // the element at that index.
        states.remove(state);
    }
    
    /**
     * Clears only the states; distribution, access BUs and formulas stay.
     */
    public void clear()
    {
        states.clear();
    }
    
    /** Liefert auf Anfrage ein Array mit allen Stati */
    public Integer[] getStates()
    {
    	// Copies into a new array, so changing the result does not touch the step.
    	Integer[] stateArray = new Integer[states.size()];
        for (int i=0; i < stateArray.length; i++)
        	stateArray[i] = states.get(i);
        
        return stateArray;
    }
    
    
    /** Fügt einen Verteiler hinzu
     * @param instance Der Verteiler (Rolle, Gruppe, User)
     */
    public void addDistributionInstance (String instance)
    {
        // Recreated lazily in case a loaded step arrives with a null distribution.
        if (distribution == null)
            distribution = new ArrayList<String>();
        
        distribution.add (instance);
    }
    
    /** Entfernt eine Instanz aus dem Verteiler
     * @param instance Die zu entfernende Instanz
     */
    public void removeDistributionInstance (String instance)
    {
        if (distribution != null)
            distribution.remove(instance);
    }

    /** Gibt den Verteiler des Steps aus */
    public ArrayList<String> getDistribution()
    {
        // May return null and returns the live list otherwise.
        return distribution;
    }
    
    /** Fügt eine BU hinzu, die direkten Zugriff auf den Step hat */
    public void addAccessBU (BusinessUnit businessUnit)
    {
        // Lazy creation keeps accessBU null until the first add; getPossibleStati treats null and
        // empty alike as open access.
        if (accessBU == null)
            accessBU = new ArrayList<BusinessUnit>();
        
        accessBU.add (businessUnit);
    }
    
    /** Entfernt eine Business Unit aus der Liste der direkten Zugreifer */
    public void removeAccessBU (BusinessUnit businessUnit)
    {
        if (accessBU != null)
            accessBU.remove(businessUnit);
    }
    
    /** Liefert eine BU-Liste mit den direkten, expliziten Zugreifern */
    public ArrayList<BusinessUnit> getAccessBU()
    {
        // Returns null when no BU was ever added; after clearAccessBUs it returns an empty list
        // instead.
        return accessBU;
    }
    
    /** Löscht die Liste der Access-BUs */
    public void clearAccessBUs()
    {
        // Empties the list but leaves it non-null, which still means open access in
        // getPossibleStati.
        if (accessBU != null)
            accessBU.clear();
    }
    
    /** Setzt die Anzahl der Entscheidungen, die für den nächsten Schritt notwendig sind */
    public void setAcceptsForNextStep (int nAcceptsForNextStep)
    {
        // Not checked; zero or negative values are stored as they are.
        this.nAcceptsForNextStep = nAcceptsForNextStep;
    }
    
    /** Liefert die Anzahl der Entscheidungen, die für den nächsten Schritt notwendig sind */
    public int getAcceptsForNextStep()
    {
    	return nAcceptsForNextStep;
    }
    
    /** Schaltet das FastForwardLock für diesen Schritt an oder aus */
    public void setFastForwardLock(boolean fastForwardLock)
    {
    	this.fastForwardLock = fastForwardLock;
    }
    
    /** Liefert true, wenn das FastForwardLock für diesen Schritt gesetzt ist */
    public boolean getFastForwardLock()
    {
    	return fastForwardLock;
    }
    
    /** Fügt eine Formel hinzu, die am Anfang und Ende eines Prozessschrittes ausgeführt werden soll */
    public void addWorkflowStepFormula(WorkflowStepFormula formula)
    {
    	if (formulas == null)
    		formulas = new ArrayList<WorkflowStepFormula>();
    	
    	formulas.add(formula);
    }

    /** Löscht ein WorkflowStepFormula */
    public void deleteWorkflowStepFormula (WorkflowStepFormula formula)
    {
    	if (formulas != null)
    		formulas.remove(formula);
    }
    
    /** Liefert eine Liste der hinterlegten Formeln */
    public ArrayList<WorkflowStepFormula> getWorkflowStepFormulas()
    {
    	// Null until the first formula is added; otherwise the live list.
    	return formulas;
    }
    
    /** Löscht die Liste der Formeln */
    public void clearWorkflowStepFormulas()
    {
    	if (formulas != null)
    		formulas.clear();
    }
}
