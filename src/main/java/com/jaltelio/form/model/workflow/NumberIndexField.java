/*
 * Index entry that keeps a number both as a Double and as a Long. The isDouble flag records which
 * of the two getValue returns.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;
import org.mongodb.morphia.annotations.Property;

/**
 * These fields hide IndexField's private fields of the same name, and the overridden accessors
 * read only these.
 */
public class NumberIndexField extends IndexField {

	@Id
	private ObjectId _id;
	
	@Indexed
	private String label = null;
	
	@Indexed
	private String datafieldName = null;
	
	@Property
	private Double doubleValue = null;
	
	@Property
	private Long longValue = null;
	
	private boolean isDouble = false;
	
	
	/**
	 * Serializer, speichert die ObjectID als String in JSON
	 */
	
 @Override
 @JsonSerialize(using = MongoObjectIDSerializer.class)
 public void set_id(ObjectId _id) {
	this._id = _id;
 }

 
 @Override
 @JsonSerialize(using = MongoObjectIDSerializer.class)
 public ObjectId getId() {
	return _id;
 }
 
 @Override
 public void setLabel (String label) {
	 this.label = label;
 }
 
 
 @Override
 public String getLabel () {
	 return this.label;
 }
 
 
 @Override
 public void setDatafieldName (String datafieldName) {
	 this.datafieldName = datafieldName;
 }
 
 
 @Override
 public String getDatafieldName () {
	 return this.datafieldName;
 }
 
 
 public void setValue (Number value) {
	 
	 // A Double keeps its full value, and longValue truncates it: for 3.7, longValue is 3 and
	 // getValue returns 3.7.
	 if (value instanceof Double) {
		 this.isDouble = true;
		 this.doubleValue = (Double)value;
		 this.longValue = value.longValue();
	 } else if (value instanceof Long) {
		 this.isDouble = false;
		 this.longValue = (Long)value;
		 this.doubleValue = ((Long)value).doubleValue();
	 } else {
		 // unknown class type, try to convert to double
		 try {
			 // Other Number types, such as Integer 7, are stored as 7.0 and 7, and getValue
			 // returns the Double 7.0.
			 this.isDouble = true;
			 this.doubleValue = value.doubleValue();
			 this.longValue = value.longValue();
		 } catch (Exception exp) {
			 // do nothing
		 }
	 }
 }
 
 
 /**
  * A value set through the IndexField type lands in the fields above as well.
  */
 @Override
 public void setValue (Object value) {
	 // The cast throws ClassCastException for a non-Number argument.
	 setValue((Number)value);
 }
 
 
 @Override
 public Number getValue () {
	 // Returns a Double or a Long, chosen by the branch taken on the last setValue call.
	 if (this.isDouble == true) {
		 return this.doubleValue;
	 } else {
		 return this.longValue;
	 }
 }
 
}
