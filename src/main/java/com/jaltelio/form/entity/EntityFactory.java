/*
 * Turns an EntityDescriptor into Java source text for a class that extends BasicEntity.
 * createSourceCode writes the package line, then has createImports, createFields and
 * createSetterGetterMethods append to the same StringBuffer in that order, with a no-argument
 * constructor between the fields and the accessors. Each helper maps a field's integer type code
 * to a Java type through getTypeAsString, and the list paths wrap that type in ArrayList. Every
 * emitted line ends in CRLF.
 */
package com.jaltelio.form.entity;

import java.util.ArrayList;
import java.util.Iterator;

public class EntityFactory {

	/**
	 * Returns the whole source as one string. The class name is copied unchanged into the header
	 * and the constructor, and a null or empty package name falls back to this class's own
	 * package.
	 */
	public String createSourceCode(StringBuffer sbLog, EntityDescriptor entityDescriptor) {
		
		StringBuffer sbSource = new StringBuffer();
		
		String packageName = entityDescriptor.getPackageName();
		if(packageName == null || packageName.length() == 0) {
			packageName = "com.jaltelio.form.entity";
		}
		
		sbSource.append("package " + packageName + ";\r\n");
		sbSource.append("\r\n");
		
		this.createImports(sbLog, sbSource, entityDescriptor.getFields());
		sbSource.append("\r\n");
		
		sbSource.append("\r\n");
		sbSource.append("public class " + entityDescriptor.getClassName());
		// BasicEntity is written by its fully qualified name, so createImports never needs to
		// import it.
		sbSource.append(" extends " + BasicEntity.class.getCanonicalName());
		sbSource.append(" {\r\n");
		sbSource.append("\r\n");
		
		ArrayList<EntityFieldDescriptor> fieldsList = entityDescriptor.getFields();
		
		this.createFields(sbLog, sbSource, fieldsList);
	
		sbSource.append("\r\n");
		sbSource.append("\t" + "public " + entityDescriptor.getClassName() + "()");
		sbSource.append(" {\r\n");
		sbSource.append("\t}" + "\r\n");
		sbSource.append("\r\n");
		
		
		this.createSetterGetterMethods(sbLog, sbSource, fieldsList);
		
		sbSource.append("}" + "\r\n");
		sbSource.append("\r\n");
		
		return sbSource.toString();
	}
	
	/**
	 * Emits one private field per descriptor, in list order, each with a starting value.
	 */
	private void createFields(StringBuffer sbLog, StringBuffer sbSource, ArrayList<EntityFieldDescriptor> fieldsList) {
		Iterator<EntityFieldDescriptor> fieldsIterator = fieldsList.iterator();
		while (fieldsIterator.hasNext()) {

			//##########
			// Field
			//##########

			EntityFieldDescriptor fieldDescriptor = fieldsIterator.next();

			sbSource.append("\t" + "private ");

			int type = fieldDescriptor.getType();
			if (fieldDescriptor.getIsList()) {
				String listType = "ArrayList<";
				String sType = this.getTypeAsString(type);
				// getTypeAsString ends every name with a space, so the last character is dropped
				// before boxing; for a list field ids of type 1 this yields private
				// ArrayList<Long> ids = new ArrayList<Long>();. A code outside 0 to 8 gives an
				// empty string, and substring(0, -1) then throws StringIndexOutOfBoundsException.
				sType = sType.substring(0, (sType.length() - 1));
				sType = this.boxedType(sType);
				listType += sType;
				listType += ">";
				sbSource.append(listType);
				sbSource.append(" ");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(" = new " + listType + "();" + "\r\n");
			} else {
				// No separator is appended after the type because the returned name already ends
				// in a space.
				sbSource.append(this.getTypeAsString(type));
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(" = ");
				// Initializers follow the grouping in getTypeAsString: text codes get an empty
				// String, date codes the current time, decimal codes 0.00, the number code 0 and
				// the boolean code false.
				switch (type) {
					case 0:
						sbSource.append("new String(\"\");");
						break;
	
					case 1:
						sbSource.append("0;");
						break;
	
					case 2:
						sbSource.append("new Date();");
						break;
	
					case 3:
						sbSource.append("new Date();");
						break;
	
					case 4:
					case 6:
						sbSource.append("new BigDecimal(\"0.00\");");
						break;
	
					case 8:
						sbSource.append("false; ");
						break;
	
					case 5:
						sbSource.append("new String(\"\");");
						break;
	
					case 7:
						sbSource.append("new Date();");
						break;
				}
	
				sbSource.append("\r\n");
			}
		}
	}
	
	/**
	 * Scans every field first and sets one flag per import, so each import line appears at most
	 * once however many fields need it; the Date check ignores the list flag, so lists of dates
	 * are covered too.
	 */
	private void createImports(StringBuffer sbLog, StringBuffer sbSource, ArrayList<EntityFieldDescriptor> fieldsList) {
		
		boolean needsList       = false;
		boolean needsDate       = false;
		boolean needsBigDecimal = false;
		
		Iterator<EntityFieldDescriptor> fieldsIterator = fieldsList.iterator();
		while (fieldsIterator.hasNext()) {
			
			EntityFieldDescriptor fieldDescriptor = fieldsIterator.next();
			if(fieldDescriptor.getIsList()) {
				needsList = true;
			}

			if(fieldDescriptor.getType() ==  EntityFieldDescriptor.TYPE_DATE ||
			   fieldDescriptor.getType() ==  EntityFieldDescriptor.TYPE_DATETIME ||
			   fieldDescriptor.getType() ==  EntityFieldDescriptor.TYPE_TIME) {
				needsDate = true;
			}

			if(fieldDescriptor.getType() ==  EntityFieldDescriptor.TYPE_BIGDECIMAL ||
			   fieldDescriptor.getType() ==  EntityFieldDescriptor.TYPE_COMPUTED_DECIMAL) {
				needsBigDecimal = true;
			}
		}
		
		if(needsList) {
			sbSource.append("import java.util.ArrayList");
			sbSource.append(";\r\n");
		}
		
		if(needsDate) {
			sbSource.append("import java.util.Date");
			sbSource.append(";\r\n");
		}
		
		if(needsBigDecimal) {
			sbSource.append("import java.math.BigDecimal");
			sbSource.append(";\r\n");
		}
	}

	/**
	 * Writes a setter and a getter per field by prefixing set or get to the field name exactly as
	 * given, so a field named Title yields setTitle and getTitle, while title yields settitle.
	 */
	private void createSetterGetterMethods(StringBuffer sbLog, StringBuffer sbSource, ArrayList<EntityFieldDescriptor> fieldsList) {
		Iterator<EntityFieldDescriptor> fieldsIterator = fieldsList.iterator();
		while (fieldsIterator.hasNext()) {

			EntityFieldDescriptor fieldDescriptor = fieldsIterator.next();

			//#######
			// Set
			//#######

			int type = fieldDescriptor.getType();
			if (fieldDescriptor.getIsList()) {
				sbSource.append("\t" + "public void set");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append("(");
				// Rebuilds the same boxed ArrayList type as createFields, so the parameter and
				// return types match the declared field.
				String listType = "ArrayList<";
				String sType = this.getTypeAsString(type);
				sType = sType.substring(0, (sType.length() - 1));
				sType = this.boxedType(sType);
				listType += sType;
				listType += ">";
				sbSource.append(listType);
				sbSource.append(" ");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(") {" + "\r\n");
				sbSource.append("\t\tthis.");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(" = ");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(";" + "\r\n");
				sbSource.append("\t}");
				sbSource.append("\r\n");
				sbSource.append("\r\n");

				//#######
				// Get
				//#######

				sbSource.append("\t" + "public ");
				sbSource.append(listType);
				sbSource.append(" get");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append("() {" + "\r\n");
				sbSource.append("\t\treturn this.");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(";" + "\r\n");
				sbSource.append("\t}");
				sbSource.append("\r\n");
				sbSource.append("\r\n");
			}
			else {

				sbSource.append("\t" + "public void set");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append("(");
				sbSource.append(this.getTypeAsString(type));
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(") {" + "\r\n");
				sbSource.append("\t\tthis.");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(" = ");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(";" + "\r\n");
				sbSource.append("\t}");
				sbSource.append("\r\n");
				sbSource.append("\r\n");

				//#######
				// Get
				//#######

				sbSource.append("\t" + "public ");
				sbSource.append(this.getTypeAsString(type));
				// No space is needed before get because the type string already ends with one,
				// giving for example public String getTitle().
				sbSource.append("get");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append("() {" + "\r\n");
				sbSource.append("\t\treturn this.");
				sbSource.append(fieldDescriptor.getName());
				sbSource.append(";" + "\r\n");
				sbSource.append("\t}");
				sbSource.append("\r\n");
				sbSource.append("\r\n");
			}
		}
	}
	
	/**
	 * Returns the wrapper class name for a primitive type name, usable as a list element type.
	 */
	private String boxedType(String sType) {
		// Only long and boolean need boxing here, since String, Date and BigDecimal from
		// getTypeAsString are already reference types.
		if (sType.equals("long")) {
			return "Long";
		}
		if (sType.equals("boolean")) {
			return "Boolean";
		}
		return sType;
	}

	/**
	 * Returns the Java type name with a trailing space for direct concatenation, or an empty
	 * string for any unmapped code.
	 */
	private String getTypeAsString(int type) {
		String sType = new String();
		switch (type) {
			case 0: {
				sType = "String ";
				break;
			}
			case 1: {
				sType = "long ";
				break;
			}
			case 2: {
				sType = "Date ";
				break;
			}
			case 3: {
				sType = "Date ";
				break;
			}
			case 4:
			case 6: {
				sType = "BigDecimal ";
				break;
			}
			case 8: {
				sType = "boolean ";
				break;
			}
			case 5: {
				sType = "String ";
				break;
			}
			case 7: {
				sType = "Date ";
				break;
			}
		}
		return sType;
	}	
}
