/*
 * Converts form-model objects to and from XML elements, in both JDOM and W3C DOM form, through one
 * XStream setup. getXStreamFormDefinition builds a fresh XStream on each call with a type
 * allow-list, no reference tracking, element aliases, attribute mappings and omitted fields. Each
 * of the four converters calls it, so writing and reading agree on the same XML shape. The
 * object-to-element methods serialize to a string, parse it and return a copy of the root element.
 * The element-to-object methods copy the input, turn it back into a string and let XStream rebuild
 * the object.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.BitmapImageFormTemplateElement;
import com.jaltelio.form.model.CalendarFieldTemplateElement;
import com.jaltelio.form.model.CentralCounterFormTemplateElement;
import com.jaltelio.form.model.CheckBoxFormTemplateElement;
import com.jaltelio.form.model.CounterFormTemplateElement;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.InfoTextFormTemplateElement;
import com.jaltelio.form.model.LabelFormTemplateElement;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.TableFormTemplateElement;
import com.jaltelio.form.model.TextEditorFormTemplateElement;
import com.jaltelio.form.model.TextFieldFormTemplateElement;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.model.datamodel.Datagroup;
import com.jaltelio.form.model.datamodel.StaticField;
import com.jaltelio.form.model.workflow.WorkflowGateway;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.XMLConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.InputSource;

public class XStreamUtilities 
{
	/**
	 * No instance is cached, so each call pays the full setup cost. A change here affects both the
	 * XML that gets written and the XML that can be read back, so older documents may stop
	 * parsing.
	 */
	public XStream getXStreamFormDefinition()
	{
		XStream xstream = new XStream();
		// NONE must come first: it clears all permissions, and the following calls then allow only
		// nulls, primitives, arrays, the listed JDK types, collections, maps and classes under
		// com.jaltelio. Any other class in the XML is rejected when reading.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, StringBuffer.class, Date.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypesByWildcard(new String[] { "com.jaltelio.**" });
		xstream.denyTypes(new Class[] { void.class, Void.class });
		// Without reference tracking, an object reached twice is written twice, and XStream
		// refuses to serialize a circular object graph in this mode.
		xstream.setMode(XStream.NO_REFERENCES);
		// An alias makes XStream write the short element name in place of the fully qualified
		// class name, and reading expects the same name back.
		xstream.alias("FormTemplate", FormTemplate.class);
		// Fields marked with useAttributeFor are written as XML attributes rather than child
		// elements, so they must hold values XStream can convert to a single string.
		xstream.useAttributeFor(FormTemplate.class, "templateUID");
		xstream.useAttributeFor(FormTemplate.class, "title");
		xstream.useAttributeFor(FormTemplate.class, "name");
		xstream.useAttributeFor(FormTemplate.class, "majorVersion");
		xstream.useAttributeFor(FormTemplate.class, "minorVersion");
		xstream.useAttributeFor(FormTemplate.class, "formatVersion");
		xstream.useAttributeFor(FormTemplateElement.class, "defaultWidth");
		xstream.useAttributeFor(FormTemplateElement.class, "defaultHeight");
		xstream.useAttributeFor(FormTemplateElement.class, "verticalFill");
		xstream.alias("FormTemplatePart", FormTemplatePart.class);
		xstream.alias("FormTemplateElementSet", FormTemplateElementSet.class);
		xstream.alias("CheckBox", CheckBoxFormTemplateElement.class);
		xstream.alias("Label", LabelFormTemplateElement.class);
		xstream.alias("TextEditor", TextEditorFormTemplateElement.class);
		xstream.alias("TextField", TextFieldFormTemplateElement.class);
		xstream.alias("Table", TableFormTemplateElement.class);
		xstream.alias("CalendarField", CalendarFieldTemplateElement.class);
		xstream.alias("BitmapImage", BitmapImageFormTemplateElement.class);
		xstream.alias("Counter", CounterFormTemplateElement.class);
		xstream.alias("CentralCounter", CentralCounterFormTemplateElement.class);
		xstream.alias("InfoText", InfoTextFormTemplateElement.class);
		xstream.alias("WorkflowModel", WorkflowModel.class);
		xstream.useAttributeFor(WorkflowModel.class, "name");
		xstream.alias("WorkflowStep", WorkflowStep.class);
		xstream.useAttributeFor(WorkflowStep.class, "stepNumber");
		xstream.useAttributeFor(WorkflowStep.class, "laneNumber");
		xstream.useAttributeFor(WorkflowStep.class, "name");
		xstream.alias("WorkflowGateway", WorkflowGateway.class);
		xstream.alias("PositionProperties", ElementPositionProperties.class);
		xstream.useAttributeFor(ElementPositionProperties.class,"positionX");
		xstream.useAttributeFor(ElementPositionProperties.class,"positionY");
		xstream.useAttributeFor(ElementPositionProperties.class,"width");
		xstream.useAttributeFor(ElementPositionProperties.class,"height");
		xstream.useAttributeFor(ElementPositionProperties.class,"verticalFill");	
		xstream.useAttributeFor(ElementPositionProperties.class,"insetTop");
		xstream.useAttributeFor(ElementPositionProperties.class,"insetBottom");
		xstream.alias("ElementProperty", ElementProperty.class);
		xstream.useAttributeFor(ElementProperty.class,"name");
		xstream.useAttributeFor(ElementProperty.class,"value");
		xstream.useAttributeFor(ElementProperty.class,"required");
		
		// Data-model entries share the nType attribute, while their name and other fields are
		// mapped per subclass below.
		xstream.useAttributeFor(DataModelEntry.class, "nType");
		xstream.alias("Datafield", Datafield.class);
		xstream.alias("Datagroup", Datagroup.class);
		xstream.alias("StaticField", StaticField.class);
		xstream.useAttributeFor(Datafield.class, "name");
		xstream.useAttributeFor(Datafield.class, "nullable");
		xstream.useAttributeFor(Datafield.class, "maxLength");
		xstream.useAttributeFor(Datafield.class, "defaultValue");
		xstream.useAttributeFor(Datagroup.class, "name");
		xstream.useAttributeFor(StaticField.class, "name");
		
		xstream.alias("Datasource", Datasource.class);
		// DBColumnDescriptor entries appear as plain "item" elements.
		xstream.alias("item", DBColumnDescriptor.class);
		xstream.alias("SignatureInfo", SignatureInfo.class);	
		
		// Omitted fields are neither written nor read, so these values are not restored when a
		// template is loaded from XML.
		xstream.omitField(FormTemplate.class, "nSelectedPartIndex");
		xstream.omitField(FormTemplate.class, "nLastSelectedPartIndex");
		xstream.omitField(FormTemplate.class, "isInEditMode");
		xstream.omitField(FormTemplateElement.class, "elementUID");
		xstream.omitField(FormTemplatePart.class, "selectedTemplateElement");
		xstream.omitField(ElementPositionProperties.class, "elementUID");		
		return xstream;
	}

	public Element convertObjectToJDOMElement(Object objectToConvert) throws JDOMException, IOException
	{
		XStream xstream = this.getXStreamFormDefinition();
		
		String target = xstream.toXML(objectToConvert);
		// Only this JDOM path runs the XML through XMLConverter.removeReturnsQuickly before
		// parsing; the W3C DOM variant parses the raw XStream output.
		target = XMLConverter.removeReturnsQuickly(target);
		Document dTarget = XMLConverter.string2jdom(target);
		// The root is cloned so it has no parent document, which lets the caller attach it to
		// another JDOM document without an IllegalAddException.
		return (Element)dTarget.getRootElement().clone();
	}
	
	public org.w3c.dom.Element convertObjectToElement(Object objectToConvert) throws Exception
	{
		XStream xstream = this.getXStreamFormDefinition();
		
		String target = xstream.toXML(objectToConvert);
		StringReader reader = new StringReader(target);
		org.w3c.dom.Document document = null;
		try
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.parse(new InputSource(reader));
		}
		catch(Exception ex)
		{
			// Only the message is carried over; the original exception type and its stack trace
			// are not kept as a cause.
			throw new Exception(ex.getMessage());
		}		
		finally
		{
			// The reader is closed whether parsing succeeds or throws.
			reader.close();
		}

		// A deep clone still belongs to the parsed document, so callers must import or adopt it
		// before inserting it into a different DOM document.
		org.w3c.dom.Element eRoot = (org.w3c.dom.Element)document.getDocumentElement().cloneNode(true);

		return eRoot;
	}

	public Object convertJDOMElementToObject(Element elementToConvert ) throws JDOMException, IOException
	{
		// JDOM's Document constructor rejects an element that already has a parent, so a detached
		// clone is wrapped instead of the caller's element.
		Element eTarget = (Element)elementToConvert.clone();
		Document dTarget = new Document(eTarget);
		String target = null;
		try {
			target = XMLConverter.jdom2string( dTarget, false );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reading uses the same XStream configuration as writing, so only the allowed types and
		// the aliases defined above can be rebuilt.
		XStream xstream = this.getXStreamFormDefinition();
		return xstream.fromXML(target);
	}
	
	public Object convertElementToObject(org.w3c.dom.Element elementToConvert) throws Exception
	{
        org.w3c.dom.Document document = null;
        Object targetObject = null;
		try
		{
		    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.newDocument();
			// The clone is adopted before it is appended; appending a node owned by another
			// document raises a WRONG_DOCUMENT_ERR DOMException.
			org.w3c.dom.Element eRoot = (org.w3c.dom.Element)elementToConvert.cloneNode(true);
			document.adoptNode(eRoot);
			document.appendChild(eRoot);
			Writer stringWriter = new StringWriter();
	        StreamResult result = new StreamResult(stringWriter);
	        TransformerFactory tf = TransformerFactory.newInstance();
	        // A transformer created without a stylesheet makes an identity copy, which here
	        // serializes the DOM tree into the string writer.
	        Transformer trans = tf.newTransformer();
	                            		
	        trans.transform(new DOMSource(document), result);
	        stringWriter.toString();
			
			XStream xstream = this.getXStreamFormDefinition();
			targetObject = xstream.fromXML(stringWriter.toString());
		}
		catch(Exception ex)
		{
			// Any failure, including an XStream type-permission rejection, reaches the caller as a
			// plain Exception that carries only the message.
			throw new Exception(ex.getMessage());
		}
		return targetObject;
	}
}
