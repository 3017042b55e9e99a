/*
 * Index entry whose value is a String. It declares its own fields, so the overridden accessors
 * read and write these rather than IndexField's.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;
import org.mongodb.morphia.annotations.Property;

/**
 * The subclass fields hide the parent's private fields, so values set here are not seen by
 * IndexField's own code.
 */
public class StringIndexField extends IndexField {

	@Id
	private ObjectId _id;
	
	@Indexed
	private String label = null;
	
	@Indexed
	private String datafieldName = null;
	
	@Property
	private String value = null;
	
	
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
 
 
 public void setValue (String value) {
	 this.value = value;
 }
 
 
 /**
  * A value set through the IndexField type lands in the field above as well.
  */
 @Override
 public void setValue (Object value) {
	 // A null argument passes the cast and is stored as null; any non-String argument throws
	 // ClassCastException.
	 setValue((String)value);
 }
 
 
 @Override
 public String getValue () {
	 // Covariant override, so callers typed as StringIndexField get a String with no cast.
	 return this.value;
 }

}
