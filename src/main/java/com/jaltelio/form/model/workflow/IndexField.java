/*
 * Embeddable index entry with a label, a data field name and an untyped value. StringIndexField
 * and NumberIndexField extend it, declare their own fields and override each accessor.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Embedded;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;
import org.mongodb.morphia.annotations.Property;

@Embedded
public class IndexField {

	@Id
	private ObjectId _id;
	
	@Indexed
	private String label = null;
	
	@Indexed
	private String datafieldName = null;
	
	/**
	 * Holds any object; the subclasses override setValue(Object) and cast the argument to their
	 * own type.
	 */
	@Property
	private Object value = null;
	
	/**
	 * Serializer, speichert die ObjectID als String in JSON
	 */
	
 @JsonSerialize(using = MongoObjectIDSerializer.class)
 public void set_id(ObjectId _id) {
	this._id = _id;
 }

 @JsonSerialize(using = MongoObjectIDSerializer.class)
 public ObjectId getId() {
	return _id;
 }
 
 
 public void setLabel (String label) {
	 this.label = label;
 }
 
 
 public String getLabel () {
	 return this.label;
 }
 
 
 public void setDatafieldName (String datafieldName) {
	 this.datafieldName = datafieldName;
 }
 
 
 public String getDatafieldName () {
	 return this.datafieldName;
 }
 
 
 public void setValue (Object value) {
	 this.value = value;
 }
 
 
 public Object getValue () {
	 return this.value;
 }
 
 
 /**
  * Returns the label, which is null until setLabel is called.
  */
 @Override
public String toString() {
	return this.label;
}

}
