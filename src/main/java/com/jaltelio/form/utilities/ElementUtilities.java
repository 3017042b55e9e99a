package com.jaltelio.form.utilities;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.datamodel.DataModel;
import com.jaltelio.form.model.datamodel.DataModelEntry;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Some utilities to manage elements.
 * 
 */
public class ElementUtilities
{

	/** The date format. */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	/** The date-time format. */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm");

	/** The time format. */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Constructor.
	 * 
	 */
	public ElementUtilities()
	{
		// Nothing to do.
	}

	/**
	 * Gets the default properties from a given element instance.
	 * 
	 * @param templateElement Actual template element.
	 * @throws Exception
	 */
	public ElementProperties getDefaultProperties(
			FormTemplateElement templateElement) throws Exception
	{
		ElementProperties elementProperties = new ElementProperties();
		try
		{
			// Builds a fresh instance of the element's own runtime class, so the defaults come
			// from that subclass and not from FormTemplateElement. The class needs a public
			// no-argument constructor.
			Class cl = Class.forName(templateElement.getClass().getName());
			FormTemplateElement referenceElement = (FormTemplateElement) cl
					.getConstructor().newInstance();
			elementProperties = referenceElement.getElementProperties();
			return elementProperties;
		}
		catch (Exception ex)
		{
			// Only the message is carried over, so the original exception type and stack trace are
			// not kept.
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Gets the default properties for a new FormTemplatePart.
	 * 
	 * @throws Exception
	 */
	public ElementProperties getDefaultProperties() throws Exception
	{
		ElementProperties elementProperties = new ElementProperties();
		try
		{
			FormTemplatePart referencePart = new FormTemplatePart();
			elementProperties = referencePart.getElementProperties();
			return elementProperties;
		}
		catch (Exception ex)
		{
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * Merges the default properties for a new FormTemplateElement with given
	 * properties.
	 * 
	 * @param customizedProperties
	 * @param templateElement
	 * @throws Exception
	 */
	public ElementProperties mergeDefaultProperties(
			ElementProperties customizedProperties,
			FormTemplateElement templateElement) throws Exception
	{
		// Defaults come from a newly built element of the same class, never from templateElement's
		// current state.
		ElementProperties elementProperties = getDefaultProperties(templateElement);
		if (elementProperties.getProperties() != null)
		{
			Iterator<ElementProperty> iProps = elementProperties.getProperties()
					.iterator();
			while (iProps.hasNext())
			{
				ElementProperty property = iProps.next();
				// Properties are matched by name. A default is added only when the customized set
				// has no property of that name, so customized values always win.
				if (customizedProperties.getProperty(property.getName()) == null)
				{
					customizedProperties.addProperty(property);
				}
			}
			// The customized set is changed in place and returned. No new ElementProperties is
			// created.
			return customizedProperties;
		}
		else
		{
			return customizedProperties;
		}
	}

	/**
	 * Merges the default properties for a new FormTemplatePart with given
	 * properties.
	 * 
	 * @param customizedProperties
	 * @throws Exception
	 */
	public ElementProperties mergeDefaultProperties(
			ElementProperties customizedProperties) throws Exception
	{
		// Same merge as above, with a fresh FormTemplatePart as the source of defaults.
		ElementProperties elementProperties = getDefaultProperties();
		if (elementProperties.getProperties() != null)
		{
			Iterator<ElementProperty> iProps = elementProperties.getProperties()
					.iterator();
			while (iProps.hasNext())
			{
				ElementProperty property = iProps.next();
				if (customizedProperties.getProperty(property.getName()) == null)
				{
					customizedProperties.addProperty(property);
				}
			}
			return customizedProperties;
		}
		else
		{
			return customizedProperties;
		}
	}

	/**
	 * Composes a color from a textual string.
	 * 
	 * @param propertyValue
	 * @return Composed color.
	 */
	public Color composeColor(String propertyValue)
	{
		// Any channel that cannot be found stays 255. For example, "(10,20,30)" gives red 10,
		// green 20, blue 30.
		int nRed = 255, nGreen = 255, nBlue = 255;
		int nStart = propertyValue.indexOf("(");
		int nEnde = propertyValue.indexOf(",");
		if (nStart > -1 && nEnde > -1)
		{
			nRed = Integer.parseInt(propertyValue.substring(nStart + 1, nEnde));
		}
		// Green lies between the first and last comma, and blue lies between the last comma and
		// the last ")". A value with only one comma gives an empty green substring, and parseInt
		// throws on it.
		nStart = propertyValue.indexOf(",");
		nEnde = propertyValue.lastIndexOf(",");
		if (nStart > -1 && nEnde > -1)
		{
			nGreen = Integer.parseInt(propertyValue.substring(nStart + 1,
					nEnde));
			nBlue = Integer.parseInt(propertyValue.substring(nEnde + 1,
					propertyValue.lastIndexOf(")")));
		}
		// Each channel must be in 0..255, or the Color constructor throws
		// IllegalArgumentException.
		return new Color(nRed, nGreen, nBlue);
	}

	/**
	 * Reads an image from a file and transfers it into a byte array.
	 * 
	 * @param file The file.
	 * @return The image as a byte array.
	 * @throws IOException
	 */
	public byte[] readImage(File file) throws IOException
	{
		BufferedImage image = ImageIO.read(file);
		// BufferedImage -> ByteArray (codec from the file suffix, default JPEG)
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Falls back to "jpeg" only when the path has no dot.
		String codec = "jpeg";
		String fileName = file.getAbsolutePath();
		int nIndex = fileName.lastIndexOf(".");
		if (nIndex > -1)
		{
			// The suffix is used as-is as the ImageIO format name. For "a/b.png" the codec is
			// "png".
			String suffix = fileName.substring(nIndex + 1);
			codec = suffix;
		}
		ImageIO.write(image, codec, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Extracts the fieldnames from a formula expression.
	 * 
	 * @param formula
	 * @return Vector with fieldnames, extracted from the formula expression.
	 */
	public Vector<String> getFieldNamesFromFormula(String formula)
	{
		Vector<String> fieldNames = new Vector<String>();
		// Each field reference starts with ":" and ends at the next space or at the end of the
		// string. For example, ":a + :b" gives [a, b].
		while (formula.contains(":"))
		{
			int nIndex = formula.indexOf(":");
			String fieldName = formula.substring(nIndex + 1);
			int nSpace = fieldName.indexOf(" ");
			if (nSpace == -1)
			{
				fieldName = fieldName.trim();
				fieldNames.addElement(fieldName);
				// The last reference has no trailing space, so the loop stops here.
				break;
			}
			fieldName = fieldName.substring(0, nSpace);
			fieldName = fieldName.trim();
			fieldNames.addElement(fieldName);
			// Cuts the formula at the space after the name, so the next search starts past this
			// reference.
			formula = formula.substring(nIndex + 1 + nSpace);
		}
		return fieldNames;
	}

	/**
	 * Replaces (in a formula expression) each datafield name with its value.
	 * 
	 * @param formula The formula expression.
	 * @param fieldName Fieldname.
	 * @param value The datafield value.
	 * @return Formula expression with replaced datafield names by its values.
	 */
	public String replaceFieldNameWithValue(String formula, String fieldName,
			Object value)
	{
		String newFormula = formula;
		// Stays empty if a date or time value fails to parse, and the reference is then replaced
		// by an empty string.
		String sValue = new String();
		// Wenn absolut keine Value vorhanden, kein Machen.
		if (value == null)
		{
			return formula;
		}
		try
		{
			// A missing entry or a non-datafield entry leaves dataField null. The
			// NullPointerException this causes is caught below, and the formula is returned
			// unchanged.
			DataModel dataModel = ContentManager.getInstance().getDataModel();
			DataModelEntry entry = dataModel.findEntryByName(fieldName);
			Datafield dataField = null;
			if (entry.getType() == DataModelEntry.TYPE_DATAFIELD)
			{
				dataField = (Datafield) entry;
			}
			// Anpassen, wg. datum, zeit, datumzeit!
			if (dataField.getDataType() == Datafield.TYPE_DATE)
			{
				try
				{
					// Date values are replaced by epoch milliseconds, so the formula compares them
					// as numbers. The value must be a String here, or the cast fails and the
					// exception is swallowed.
					Date dTemp = dateFormat.parse((String) value);
					sValue = String.valueOf(dTemp.getTime());
				}
				catch (Exception ex)
				{
				}
			}
			else if (dataField.getDataType() == Datafield.TYPE_DATETIME)
			{
				try
				{
					Date dTemp = dateTimeFormat.parse((String) value);
					sValue = String.valueOf(dTemp.getTime());
				}
				catch (Exception ex)
				{
				}
			}
			else if (dataField.getDataType() == Datafield.TYPE_TIME)
			{
				try
				{
					Date dTemp = timeFormat.parse((String) value);
					sValue = String.valueOf(dTemp.getTime());
				}
				catch (Exception ex)
				{
				}
			}
			else
			{
				if (value instanceof BigDecimal)
				{
					sValue = ((BigDecimal) value).toString();
				}
				else
				{
					sValue = String.valueOf(value);
					// An empty value is treated as zero.
					if (sValue.length() == 0)
					{
						sValue = "0.00";
					}
					// Converts the comma-decimal form to a dot decimal. For example, "1.234,56"
					// becomes "1234.56".
					if (sValue.contains(","))
					{
						sValue = sValue.replace(".", "");
						sValue = sValue.replace(",", ".");
					}
				}
			}
			// Replaces every ":name". A name that is a prefix of another name, such as ":a" inside
			// ":ab", is not replaced there.
			fieldName = ":" + fieldName;
			int nIndex = newFormula.indexOf(fieldName);
			while (nIndex > -1)
			{
				int nEnd = nIndex + fieldName.length();
				if (nEnd < newFormula.length()
						&& (Character.isLetterOrDigit(newFormula.charAt(nEnd)) || newFormula
								.charAt(nEnd) == '_'))
				{
					nIndex = newFormula.indexOf(fieldName, nEnd);
					continue;
				}
				String tempFormula = newFormula.substring(0, nIndex) + sValue
						+ newFormula.substring(nEnd);
				newFormula = tempFormula;
				nIndex = newFormula.indexOf(fieldName, nIndex + sValue.length());
			}
		}
		catch (NullPointerException e)
		{
			return newFormula;
		}
		return newFormula;
	}

	/**
	 * Gets the actual signature info object.
	 * 
	 * @param domainName Name of signer's domain (if no domain -> leave blank!).
	 * @param nState State of actual signature info.
	 * @return Signature info object.
	 * @throws Exception
	 */
	public SignatureInfo getSignatureInfo(String domainName, int nState)
			throws Exception
	{
		SignatureInfo signatureInfo = new SignatureInfo();
		// The object built just above is replaced by the one from ConnectivityManager. Only the
		// date, state and display fields set below are overwritten.
		signatureInfo = ConnectivityManager.getInstance()
				.getCurrentSignatureInfo(domainName);
		signatureInfo.setDate(new Date(System.currentTimeMillis()));
		signatureInfo.setState(nState);
		// Each known state sets an icon, a description and a border color. An unknown state keeps
		// whatever those fields held before.
		if (nState == SignatureInfo.STATE_APPROVED)
		{
			signatureInfo.setStatusIcon("wf_accepted.png"); // Genehmigt -> grün
			signatureInfo.setStateDescription("genehmigt");
			signatureInfo.setBorderColor(PredefinedColors.COLOR_GREEN
					.getColor());
		}
		else if (nState == SignatureInfo.STATE_CALL_BACK_REQUEST)
		{
			signatureInfo.setStatusIcon("wf_callback.png"); // Rückfragen ->
															// Orange
			signatureInfo.setStateDescription("Rückfragen");
			signatureInfo.setBorderColor(PredefinedColors.COLOR_ORANGE
					.getColor());
		}
		else if (nState == SignatureInfo.STATE_NONE)
		{
			signatureInfo.setStatusIcon("wf_none.png"); // Kein Status
			signatureInfo.setStateDescription("kein Status");
			signatureInfo.setBorderColor(PredefinedColors.COLOR_GRAY.getColor());
		}
		else if (nState == SignatureInfo.STATE_PENDING)
		{
			signatureInfo.setStatusIcon("wf_pending.png"); // Grau
			signatureInfo.setStateDescription("anhängig");
			signatureInfo.setBorderColor(PredefinedColors.COLOR_GRAY.getColor());
		}
		else if (nState == SignatureInfo.STATE_REJECTED)
		{
			signatureInfo.setStatusIcon("wf_rejected.png"); // Rot
			signatureInfo.setStateDescription("abgelehnt");
			signatureInfo.setBorderColor(PredefinedColors.COLOR_RED.getColor());
		}
		else if (nState == SignatureInfo.STATE_CANCELED_START)
		{
			signatureInfo.setStatusIcon("wf_canceled_start.png");
			signatureInfo.setStateDescription("storniert");
			signatureInfo.setBorderColor(PredefinedColors.COLOR_LIGHTBLUE
					.getColor());
		}
		return signatureInfo;
	}

	/**
	 * Deletes characters from the given string.
	 * 
	 * @param sValue
	 * @param characterToDelete
	 * @return String minus the deleted char.
	 */
	@SuppressWarnings("unused")
	private String deleteChars(String sValue, char characterToDelete)
	{
		StringBuffer sbResult = new StringBuffer();
		// Removes every occurrence of the character, not only the first one.
		for (int i = 0; i < sValue.length(); i++)
		{
			if (sValue.charAt(i) == characterToDelete)
			{
				continue;
			}
			else
			{
				sbResult.append(sValue.charAt(i));
			}
		}
		return sbResult.toString();
	}

	/**
	 * parseDate
	 * 
	 * @param sDate A date(-time) in formatted text format.
	 * @param nDatatype The datatype (not evaluated).
	 * @return Parsed date object.
	 */
	public Date parseDate(String sDate, int nDatatype)
	{
		return parseDate(sDate, nDatatype, null);
	}

	/**
	 * Parse a date. A value like "+3D" or "-1M" is taken relative to the
	 * master date (or now, if no master date is given).
	 * 
	 * @param sDate A date(-time) in formatted text format.
	 * @param nDatatype The datatype (not evaluated).
	 * @param masterDate
	 * @return Parsed date object or null.
	 */
	public Date parseDate(String sDate, int nDatatype, Date masterDate)
	{
		Date date = null;
		// Relative form: a sign, an integer, then one unit letter among D, W, M and Y in either
		// case. For example, "+3D" means three days after the master date or now. An unknown unit
		// leaves nField at -1, and Calendar.add throws on it.
		if (sDate.startsWith("+") || sDate.startsWith("-"))
		{
			// The number lies between the sign and the last character. A non-integer makes
			// parseInt throw, and that exception is not caught here.
			String sDelta = sDate.substring(1, sDate.length() - 1);
			int nDelta = Integer.parseInt(sDelta);
			String sField = sDate.substring(sDate.length() - 1);
			int nField = -1;
			if (sField.toUpperCase().equals("D"))
			{
				nField = GregorianCalendar.DAY_OF_MONTH;
			}
			else if (sField.toUpperCase().equals("W"))
			{
				nField = GregorianCalendar.WEEK_OF_YEAR;
			}
			else if (sField.toUpperCase().equals("M"))
			{
				nField = GregorianCalendar.MONTH;
			}
			else if (sField.toUpperCase().equals("Y"))
			{
				nField = GregorianCalendar.YEAR;
			}
			Calendar calendar = GregorianCalendar.getInstance();
			// Lenient mode lets the add roll over month and year boundaries.
			calendar.setLenient(true);
			if (masterDate != null)
			{
				calendar.setTime(masterDate);
			}
			if (sDate.startsWith("+"))
			{
				calendar.add(nField, nDelta);
			}
			else
			{
				calendar.add(nField, -1 * nDelta);
			}
			date = new Date(calendar.getTimeInMillis());
		}
		else
		{
			// Absolute dates are parsed with a pattern derived from the input's own delimiters.
			// Failure returns null.
			String pattern = createDatePattern(sDate);
			try
			{
				date = new SimpleDateFormat(pattern).parse(sDate);
			}
			catch (Exception ex)
			{
				date = null;
			}
		}
		return date;
	}

	/**
	 * Gets the position of a special character in the given string.
	 * 
	 * @param string
	 * @param charToLocalize
	 * @return Integer array with index positions of the searched char. If
	 *         empty, the char wasn't found.
	 */
	private int[] getCharPosition(String string, char charToLocalize)
	{
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < string.length(); i++)
		{
			if (string.charAt(i) == charToLocalize)
			{
				// Positions are collected in ascending order. The result is empty when the
				// character does not occur.
				positions.add(new Integer(i));
				continue;
			}
		}
		int[] nPos = new int[positions.size()];
		for (int i = 0; i < nPos.length; i++)
		{
			nPos[i] = positions.get(i).intValue();
		}
		return nPos;
	}

	/**
	 * Creates a date pattern string, depending on the position of delimeter
	 * chars in the original date string.
	 * 
	 * @param string
	 * @return Date pattern.
	 */
	private String createDatePattern(String string)
	{
		StringBuffer pattern = new StringBuffer();
		// Each delimiter moves on to the next field letter. For example, "12.03.2020 10:15" gives
		// "dd.MM.yyyy HH:mm". A sixth delimiter runs past the end of dateDigits and throws
		// ArrayIndexOutOfBoundsException.
		char[] dateDigits =
		{ 'd', 'M', 'y', 'H', 'm', 's' };
		char[] delimiters =
		{ '.', ' ', ',', '\'', ':', '/' };
		int nDigit = 0;
		for (int i = 0; i < string.length(); i++)
		{
			char singleChar = string.charAt(i);
			boolean bDelimiter = false;
			for (int delim = 0; delim < delimiters.length; delim++)
			{
				if (singleChar == delimiters[delim])
				{
					pattern.append(singleChar);
					bDelimiter = true;
					nDigit++;
				}
			}
			if (!bDelimiter)
			{
				pattern.append(dateDigits[nDigit]);
			}
		}
		return pattern.toString();
	}

	/**
	 * Formats a decimal value with grouping and two decimal places.
	 * 
	 * @param value
	 * @return Formated decimal value.
	 */
	public String formatDecimalValue(String value, Datafield datafield)
			throws Exception
	{
		if (datafield.getDataType() == Datafield.TYPE_BIGDECIMAL
				|| datafield.getDataType() == Datafield.TYPE_COMPUTED_DECIMAL)
		{
			// Always two decimal places with grouping. The grouping and decimal symbols come from
			// the default locale.
			DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
			// Kommas durch Punkte ersetzen
			if (value.contains(","))
			{
				value = value.replace(".", "");
				value = value.replace(",", ".");
			}
			BigDecimal decValue = new BigDecimal(value);
			// Converts through double, so very large or very precise values may lose digits.
			value = decimalFormat.format(decValue.doubleValue());
			return value;
		}
		else
		{
			return value;
		}
	}

}
