/*
 * Writes a UUID for Jackson as its standard hyphenated text, such as
 * 123e4567-e89b-12d3-a456-426614174000, and writes a null UUID as JSON null.
 */
package com.jaltelio.flow.utilities;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.UUID;

public class ExsoUUIDSerializer extends JsonSerializer<UUID> {
	@Override
    public void serialize(UUID value, JsonGenerator jsongen, SerializerProvider provider) throws IOException 
    {
		if (value==null)
		{
			jsongen.writeNull();
		}
		else
		{
			jsongen.writeString(value.toString());
		}
    }
}
