/*
 * Jackson serializer that writes a MongoDB ObjectId as its hexadecimal string.
 */
package com.jaltelio.flow.utilities;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.bson.types.ObjectId;

public class MongoObjectIDSerializer extends JsonSerializer<ObjectId> {
	@Override
    public void serialize(ObjectId value, JsonGenerator jsongen, SerializerProvider provider) throws IOException 
    {
		// A null id becomes a JSON null instead of reaching toHexString.
		if (value==null)
		{
			jsongen.writeNull();
		}
		else
		{
			jsongen.writeString(value.toHexString());
		}
    }
}
