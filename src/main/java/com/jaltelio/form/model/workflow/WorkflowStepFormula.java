package com.jaltelio.form.model.workflow;

import java.io.Serializable;

/**
 * Condition of a workflow step: an index field of the employee compared by an operator ("=",
 * "!=", ">", ">=", "<", "<=") with a value; a value starting with ":" names a data model field.
 */
public class WorkflowStepFormula implements Serializable {
	/**
	 * All three stay null until set, so a formula read before its setters are called has no field,
	 * operator or value.
	 */
	private IndexField field = null;
	private String operator = null;
	private String value = null;

	public void setField(IndexField field) {
		this.field = field;
	}

	public IndexField getField() {
		return field;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
