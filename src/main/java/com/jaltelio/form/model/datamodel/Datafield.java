package com.jaltelio.form.model.datamodel;

import java.io.Serializable;

/**
 * Describes one field of the data model as a tree entry: both constructors mark the entry type as
 * datafield, so DataModel collects it and casts it to this class. It keeps a data type code, a
 * name, length and flag settings, a datagroup name, and text settings for formulas, lookups,
 * master references and a regex, each with a plain setter and getter. compareTo orders fields by
 * name in reverse, and clone copies every setting through the setters into a new field. The
 * datagroup string is what DataModel.addDatafield uses to place the field, and
 * DataModel.notifyChildrenAboutNewName rewrites it when the group is renamed.
 */
public class Datafield extends DataModelEntry implements Serializable, Comparable, Cloneable {

	/**
	 * These data type codes are separate from the inherited entry type codes, and some values
	 * overlap: TYPE_STRING and TYPE_DATAFIELD are both 0, so they must not be mixed up.
	 */
	public static int TYPE_STRING				= 0;
	public static int TYPE_NUMBER				= 1;
	public static int TYPE_DATE					= 2;
	public static int TYPE_DATETIME				= 3;
	public static int TYPE_BIGDECIMAL			= 4;
	public static int TYPE_MULTILINE_TEXT		= 5;
	public static int TYPE_COMPUTED_DECIMAL		= 6;
	public static int TYPE_TIME					= 7;
	public static int TYPE_COMPUTED_STRING		= 8;
	public static int TYPE_COMPUTED_NUMBER		= 9;

	/**
	 * Holds the data type code set by setDataType; the inherited entry type, read by getType,
	 * stays the datafield code.
	 */
	private int type							= 0;
	private boolean nullable					= true;
	private boolean editable					= true;
	private boolean index						= false;
	private boolean hidden						= false;
	private boolean rowLock						= false;
	private int maxLength						= 0;
	/**
	 * String settings start as empty strings rather than null, so callers such as
	 * DataModel.addDatafield see length 0 for an unset group.
	 */
	private String name							= new String();
	private String keyName						= new String("");
	private String defaultValue					= new String("");
	private String datasourceName				= new String("");
	private String visibleValueItem				= new String("");
	private String keyValueItem					= new String("");
	private String dataGroup					= new String("");
	private String formula						= new String("");
	private String lookupDatasourceName			= new String("");
	private String lookupVisibleValueItem		= new String("");
	private String lookupKeyValueItem			= new String("");
	private boolean isSplitSum					= false;
	private boolean isSplitAnchor				= false;
	private String masterFieldReference			= new String("");
	private String regex						= new String("");
	
	/**
	 * The no-argument form leaves the name as an empty string.
	 */
	public Datafield() {
		super();
		super.setType(DataModelEntry.TYPE_DATAFIELD);
	}

	/**
	 * Marks the entry as a datafield so tree walks in the data model collect it, and sets the name.
	 */
	public Datafield(String name) {
		super();
		super.setType(DataModelEntry.TYPE_DATAFIELD);
		this.name = name;
	}

	public void setDataType(int nDataType) {
		this.type = nDataType;
	}

	public int getDataType() {
		return this.type;
	}

	/**
	 * Overrides the base class's no-op, so renaming a field here changes what DataModel name
	 * lookups and toString see.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setMaxLength(int nMaxLength) {
		this.maxLength = nMaxLength;
	}

	public int getMaxLength() {
		return this.maxLength;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean getNullable() {
		return this.nullable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void setIndex(boolean index) {
		this.index = index;
	}

	public boolean getIndex() {
		return this.index;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean getHidden() {
		return this.hidden;
	}

	public void setVisibleValueItem(String visibleValueItem) {
		this.visibleValueItem = visibleValueItem;
	}

	public String getVisibleValueItem() {
		return this.visibleValueItem;
	}

	public void setKeyValueItem(String keyValueItem) {
		this.keyValueItem = keyValueItem;
	}

	public String getKeyValueItem() {
		return this.keyValueItem;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

	public String getDatasourceName() {
		return this.datasourceName;
	}

	/**
	 * Changing this alone does not move the field in the tree; DataModel only reads it when the
	 * field is added.
	 */
	public void setDatagroup(String dataGroup) {
		this.dataGroup = dataGroup;
	}

	public String getDatagroup() {
		return this.dataGroup;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getFormula() {
		return this.formula;
	}

	public void setDefaultValue(String defaultValue) {		
		this.defaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return this.defaultValue;
	}
	
	public void setLookupDatasourceName(String lookupDatasourceName) {
		this.lookupDatasourceName = lookupDatasourceName;
	}

	public String getLookupDatasourceName() {
		return this.lookupDatasourceName;
	}

	public void setLookupVisibleValueItem(String lookupVisibleValueItem) {
		this.lookupVisibleValueItem = lookupVisibleValueItem;
	}

	public String getLookupVisibleValueItem() {
		return this.lookupVisibleValueItem;
	}

	public void setLookupKeyValueItem(String lookupKeyValueItem) {
		this.lookupKeyValueItem = lookupKeyValueItem;
	}

	public String getLookupKeyValueItem() {
		return this.lookupKeyValueItem;
	}
	
	public void setSplitSum(boolean isSplitSum) {
		this.isSplitSum = isSplitSum;
	}
	
	public boolean getSplitSum() {
		return this.isSplitSum;
	}
	
	public void setSplitAnchor(boolean isSplitAnchor) {
		this.isSplitAnchor = isSplitAnchor;
	}
	
	public boolean getSplitAnchor() {
		return this.isSplitAnchor;
	}
	
	public void setMasterFieldReference(String masterFieldReference) {
		this.masterFieldReference = masterFieldReference;
	}
	
	public String getMasterFieldReference() {
		return this.masterFieldReference;
	}
	
	public void setRegex(String regex) {
		this.regex = regex;
	}
	
	public String getRegex() {
		return this.regex;
	}
	
	public void setRowLock(boolean rowLock) {
		this.rowLock = rowLock;
	}
	
	public boolean getRowLock() {
		return this.rowLock;
	}
	
	/**
	 * The argument's name is compared to this one, which reverses the usual order:
	 * "alpha".compareTo("beta") gives "beta".compareTo("alpha"), a positive value, so sorting puts
	 * names in descending order. Any argument that is not a Datafield gives -1.
	 */
	public int compareTo(Object o) {
		if (o instanceof Datafield) {
			Datafield datafield = (Datafield) o;
			return datafield.getName().compareTo(this.getName());
		}
		else {
			return -1;
		}
	}

	/**
	 * The new field starts with empty child entry and attribute lists, because only the settings
	 * below are copied; its entry type comes from the no-argument constructor.
	 */
	public Object clone() {
		Datafield clonedField = new Datafield();

		clonedField.setDataType(this.getDataType());
		clonedField.setName(this.getName());
		clonedField.setMaxLength(this.getMaxLength());
		clonedField.setKeyName(this.getKeyName());
		clonedField.setNullable(this.getNullable());
		clonedField.setEditable(this.getEditable());
		clonedField.setIndex(this.getIndex());
		clonedField.setHidden(this.getHidden());
		clonedField.setVisibleValueItem(this.getVisibleValueItem());
		clonedField.setKeyValueItem(this.getKeyValueItem());
		clonedField.setDatasourceName(this.getDatasourceName());
		clonedField.setDatagroup(this.getDatagroup());
		clonedField.setFormula(this.getFormula());
		clonedField.setDefaultValue(this.getDefaultValue());
		clonedField.setLookupDatasourceName(this.getLookupDatasourceName());
		clonedField.setLookupVisibleValueItem(this.getLookupVisibleValueItem());
		clonedField.setLookupKeyValueItem(this.getLookupKeyValueItem());
		clonedField.setSplitSum(this.getSplitSum());
		clonedField.setSplitAnchor(this.getSplitAnchor());
		clonedField.setMasterFieldReference(this.getMasterFieldReference());
		clonedField.setRegex(this.getRegex());
		clonedField.setRowLock(this.getRowLock());
		return clonedField;
	}
}
