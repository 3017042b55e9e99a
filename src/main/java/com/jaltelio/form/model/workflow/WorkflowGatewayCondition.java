package com.jaltelio.form.model.workflow;

public class WorkflowGatewayCondition
{
	/** Der Sprung wird in diesem Step durchgeführt */
	private String exitStep = null;
	/** Die Formel, die die Bedingung definiert */
	private String formula = null;
	/** Eine (ggf. sprechende) Bezeichnung */
	private String name = null;
	/** Im Falle, dass mehrere Gateway-Bedingungen an einem exitStep definiert sind,
	    wird die Gesamtbedingungen wie folgt gebildet
	    Bedingung 1: 1
	    Bedingung 2: 0
	    und
	    Bedingung 3: 0
	    oder
	    Bedingung 4: 1
	    Hier: ((1 && 0) && 0) || 1
	    In diesem Fall muss auch mit UND verknüpft werden*/
	private boolean isOr = false;
	/** Im Falle, dass mehrere Gateway-Bedingungen an einem exitStep definiert sind,
	    wird die Gesamtbedingungen wie folgt gebildet
	    Bedingung 1: 1
	    Bedingung 2: 0
	    oder
	    Bedingung 3: 0
	    und
	    Bedingung 4: 1
	    Hier: 1 && (0 || (0 && 1)) = 0
	    In diesem Fall muss die Bedingung 4 mit OR verknüpft werden*/
	private boolean isAnd = false;
	
	public void setName (String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setFormula (String formula)
	{
		this.formula = formula;
	}
	
	public String getFormula()
	{
		return formula;
	}
	
	public void setExitStep (String exitStep)
	{
		this.exitStep = exitStep;
	}
	
	public String getExitStep()
	{
		return exitStep;
	}
	
    /**
     * Macht aus der Gateway-Bedingung einen String
     */
    @Override
    public String toString()
    {
	    // Only called once per toString, so the unsynchronized StringBuilder would do the same
	    // job.
	    StringBuffer stringRepresentation = new StringBuffer();
	    
	    // "immer" only when both name and formula are null; an empty name with a null formula
	    // falls through and appends "null".
	    if (name == null && formula == null)
	    	stringRepresentation.append("immer");
	    else
	    {
		    // Both flags can be set at once, giving "oder und " before the text.
		    if (isOr)
		    	stringRepresentation.append("oder ");
		    if (isAnd)
		    	stringRepresentation.append("und ");
		    
		    // A non-empty name wins over the formula; an empty name falls back to the formula.
		    if (name != null && name.length() != 0)
			    stringRepresentation.append(name);
		    else
			    stringRepresentation.append(formula);
	    }
	    
	    return stringRepresentation.toString();
    }
}
