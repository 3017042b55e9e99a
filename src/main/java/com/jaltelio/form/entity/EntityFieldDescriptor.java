/*
 * Describes one field of a class to be generated: its name, an integer type code, a list flag and
 * a not-nullable flag. EntityFactory reads the name, type and list flag to choose the declared
 * Java type, the initializer and the imports.
 */
package com.jaltelio.form.entity;

public class EntityFieldDescriptor {
    
	private String  name          = null;
	/**
	 * Defaults to 0, which is TYPE_STRING.
	 */
	private int     type          = 0;
	private boolean isNotNullable = false;
	private boolean isList        = false;
	
	/**
	 * In generated code, codes 0 and 5 both become String, and codes 2, 3 and 7 all become Date.
	 */
	public static int TYPE_STRING          = 0;
	public static int TYPE_NUMBER          = 1;
	public static int TYPE_DATE            = 2;
	public static int TYPE_DATETIME        = 3;
	public static int TYPE_BIGDECIMAL      = 4;
	public static int TYPE_MULTILINE_TEXT  = 5;
	/**
	 * EntityFactory maps this code to BigDecimal, as TYPE_BIGDECIMAL.
	 */
	public static int TYPE_COMPUTED_DECIMAL= 6;
	public static int TYPE_TIME        	   = 7;
	public static int TYPE_BOOLEAN         = 8;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}

	public void setNotNullable(boolean isNotNullable) {
		this.isNotNullable = isNotNullable;
	}
	
	public boolean getNotNullable() {
		return this.isNotNullable;
	}
	
	public void setIsList(boolean isList) {
		this.isList = isList;
	}
	
	public boolean getIsList() {
		return this.isList;
	}
}
