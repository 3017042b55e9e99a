package com.jaltelio.flow.model;

/**
 * A helperclass to store a single condition of a query
 */
public class MongoQueryElement
{
    /**
     * Type codes come in groups of tens (template 0-2, field 10, organisation 20-22, workflow
     * 30-31, option 40), so a new code should go into its group's range.
     */
    public static int                   TYPE_TEMPLATETITLE      = 0;      //Title of a template
    public static int                   TYPE_TEMPLATEUID        = 1;      //UID of a template
    public static int                   TYPE_DATAMODELUID       = 2;      //UID of a datamodel version
    public static int                   TYPE_INDEXFIELD         = 10;     //Content of a field in the template
    public static int                   TYPE_ORGANISATION       = 20;     //Organisation
    public static int                   TYPE_BUSINESSUNIT       = 21;     //Business unit
    public static int                   TYPE_EMPLOYEE           = 22;     //Employee
    public static int                   TYPE_WORKFLOW_STEP      = 30;     //Current name of the workflowstep
    public static int                   TYPE_WORKFLOW_STATUS    = 31;     //Current status of the workflow
    public static int                   TYPE_OPTION             = 40;     //Option

    /**
     * -1 marks an element built with the no-argument constructor whose type was never set. The
     * TYPE_ constants are all 0 or greater.
     */
    private int                         nType                   = -1;
    /**
     * Holds the link to the previous condition. Per the setter's doc this is "and", "or", or a
     * bracket, kept as plain text and not checked here.
     */
    private String                      andOr                   = null;
    private String                      fieldName               = null;
    /**
     * Stored as given. The documented set is ==, !=, >, >=, <, <=, but nothing here enforces it.
     */
    private String                      operator                = null;
    private String                      value                   = null;
    /**
     * Lets numeric comparisons be told apart from string ones. Only meaningful for field
     * conditions.
     */
    private int                         dataType                = 0;


    /**
     * construct an empty condition
     */
    public MongoQueryElement()
    {

    }


    /**
     * construcs a typed condition
     * @param nType type of the condition
     */
    public MongoQueryElement(int nType)
    {
        this.nType = nType;
    }


    /**
     * set the type of this query-reference
     *
     * @param nType type of the location
     */
    public void setType(int nType)
    {
        this.nType = nType;
    }

    /**
     * get the type of this query-reference
     *
     * @return the type of the location
     */
    public int getType()
    {
        return nType;
    }


    /**
     * set the andOr variable for this condition
     *
     * @param   andOr and/or/( or )
     */
    public void setAndOr(String andOr)
    {
        this.andOr = andOr;
    }

    /**
     * get the andOr term
     *
     * @return term as string
     */
    public String getAndOr()
    {
        return andOr;
    }


    /**
     * If this reference is a field-reference, the field name is stored here
     *
     * @param   fieldName The name of the field in the template
     */
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * Get the name of this field
     *
     * @return the fieldname as string
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * store the operator
     *
     * @param   operator one of the following: == , !=, >, >=, <, <=
     */
    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    /**
     * get the operator
     * @return the operator as string
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * store the value of this condition
     *
     * @param   value textual value
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * get the textual value of this condition
     *
     * @return value as string
     */
    public String getValue()
    {
        return value;
    }

    /**
     * If it is a field: set the fields datatype
     *
     * @param dataType datatype to distinguish numeric values from string values
     */
    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    /**
     * get the datatype of this query-element
     *
     * @return the datatype
     */
    public int getDataType()
    {
        return dataType;
    }
}
