/*
 * Gives a bitmap image element an empty image byte array, centred alignment and scale "100"; an
 * exception in those three calls is only printed to standard output, and construction goes on.
 */
package com.jaltelio.form.model;

public class BitmapImageFormTemplateElement extends FormTemplateElement
{
	public BitmapImageFormTemplateElement()
	{
		setPropertyValue("name", "image");
		
		try
		{
			byte[] imageData	= new byte[0];

			setPropertyValue("image", imageData);
			setPropertyValue("alignment", "center");
			setPropertyValue("scale", "100");
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}
}
