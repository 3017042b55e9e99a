/*
 * Keeps one lazily created license state per process. It finds a properties file in the user
 * directory and either loads it or writes a fresh default one, then decrypts its key to get the
 * edition, customer name and allowed user count. refresh runs on construction and can be called
 * again to reload. checkLicense stores what it finds in the fields the getters read, and returns
 * any problems as text. createEmptyLicenseFile and saveLicenceFile both work on pLic and
 * licenseFile, so licenseFile must be set before either of them runs.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.jdbcmanager.Crypter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.translator.Translator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * LicenseChecker
 * 
 */
public class LicenseChecker
{

	/** The instance of LicenseChecker. */
	private static LicenseChecker instance = null;

	/** True wenn File gefunden wurde. */
	boolean bFileFound = false;

	/** Properties von der Lizenzdatei. */
	private Properties pLic = new Properties();

	/** Nutzerlizenz. */
	private int nUser = 0;

	/** Editionlizenz. */
	private int nEdition = 0;

	/** Info für OEM-Custom-Versionen. */
	private String sCustomerInfo = new String();

	/** Name des registrierten Kunden. */
	private String sCustomerName = new String();

	/** Das Lizenzfile. */
	private File licenseFile = null;

	/** The translator instance. */
	private Translator translator = Translator.getInstance();

	/** Editor */
	public static int EDITION_EDITOR = 0;

	/** Professional Editor */
	public static int EDITION_PROFESSIONAL_EDITOR = 1;

	/** Developer */
	public static int EDITION_DEVELOPER = 2;

	/** Demo */
	public static int EDITION_DEMO = 3;

	/**
	 * Constructor.
	 * 
	 */
	private LicenseChecker()
	{
		refresh();
	}

	/**
	 * Gets the instance of LicenseChecker.
	 * 
	 * @return The instance of LicenseChecker
	 */
	public static LicenseChecker getInstance()
	{
		// Not synchronized; the first caller builds the instance, which runs refresh.
		if (instance == null)
		{
			instance = new LicenseChecker();
		}
		return instance;
	}

	/**
	 * Refreshes the license file.
	 * 
	 */
	public void refresh()
	{
		// Das Lizensionsfile
		String licenseFileName = EXSOSystemFunctions.getUserDir();
		String sSep = System.getProperty("file.separator");
		// The separator is added only when missing, so the file name is neither doubled nor glued
		// onto the last folder name.
		if (!licenseFileName.endsWith(sSep))
		{
			licenseFileName = licenseFileName + sSep;
		}
		licenseFileName = licenseFileName + "ExsoForm.licence.properties";
		try
		{
			licenseFile = new File(licenseFileName).getAbsoluteFile();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}

		// Datei laden
		try
		{
			// An existing file is loaded; otherwise a default file is written and its in-memory
			// properties are kept without reading them back.
			if (licenseFile.exists())
			{
				pLic.load(new FileInputStream(licenseFile));
				bFileFound = true;
			}
			else
			{
				bFileFound = createEmptyLicenseFile();
			}
		}
		catch (Exception ex)
		{
			// Any load failure falls back to rewriting a default file and loading it again;
			// bFileFound becomes true only if that reload succeeds.
			try
			{
				bFileFound = createEmptyLicenseFile();
				pLic.load(new FileInputStream(licenseFile));
				bFileFound = true;
			}
			catch (Exception ex2)
			{
				new ErrorHandler(ex2).show();
			}
		}
		// This runs even when loading failed, so the fields keep their earlier or default values.
		checkLicense();
	}

	/**
	 * @return Edition code.
	 */
	public int getEdition()
	{
		return nEdition;
	}

	/**
	 * @return Info about edition.
	 */
	public String getEditionInfo()
	{
		return getEditionInfo(nEdition);
	}

	/**
	 * @return Info about edition.
	 */
	public String getEditionInfo(int nRequestedEdition)
	{
		String sEdition = new String();
		// Codes outside 0 to 3 give an empty string.
		if (nRequestedEdition == 0)
		{
			sEdition = "Editor";
		}
		else if (nRequestedEdition == 1)
		{
			sEdition = "Professional Editor";
		}
		else if (nRequestedEdition == 2)
		{
			sEdition = "Developer";
		}
		else if (nRequestedEdition == 3)
		{
			sEdition = "Demo";
		}
		return sEdition;
	}

	/**
	 * Creates an empty licensefile and writes it to the harddisk.
	 * 
	 */
	private boolean createEmptyLicenseFile() throws Exception
	{
		boolean bSuccess = true;

		pLic = new Properties();
		String sModulKey = "300";
		// This local hides the nUser field; only the key text uses it.
		int nUser = 7;
		String uuid = UUID.randomUUID().toString();

		pLic.setProperty("Seriennummer", uuid);
		pLic.setProperty("User", "1");
		pLic.setProperty("Customer", "unknown");

		// With uuid u, sSource first is "7?u". It then becomes "300" + "7?u" + the character at
		// index 5 of "7?u" (the fourth character of u) + "@unknown". checkLicense reads this back
		// as edition 0, customer "unknown" and 7 / 7 = 1 user.
		String sSource = String.valueOf(nUser) + "?" + uuid;
		sSource = sModulKey + sSource + sSource.substring(5, 6) + "@"
				+ "unknown";
		String sTarget = "";
		try
		{
			// An encryption failure is rethrown, so no file is written.
			sTarget = new Crypter().encrypt(sSource);
		}
		catch (Exception ex)
		{
			throw new Exception(ex);
		}
		pLic.setProperty("Key", sTarget);

		// Writes the License File.
		try
		{
			// Save failures are shown and reported by returning false, not thrown.
			saveLicenceFile();
		}
		catch (Exception ex)
		{
			bSuccess = false;
			new ErrorHandler(ex).show();
		}
		return bSuccess;
	}

	/**
	 * Write license file to hard disk.
	 */
	private void saveLicenceFile() throws Exception
	{
		FileOutputStream outputStream = new FileOutputStream(licenseFile);
		// Stores the file.
		pLic.store(outputStream, "Lizenzdaten.");
		// Force save operation.
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * Pruft die Lizenzdatei. Liefert einen Fehler String oder im Okfall
	 * "".
	 */
	public String checkLicense()
	{
		StringBuffer sbMessage = new StringBuffer();
		if (pLic == null)
		{
			sbMessage.append(translator
					.translate("Lizenzfile "
							+ licenseFile.getAbsolutePath()
							+ " konnte nicht geladen werden."));
			return sbMessage.toString();
		}
		int nUsers = 0;
		// Without a loaded file no key is checked, and the edition and user count keep their
		// earlier values.
		if (bFileFound)
		{
			System.getProperty("os.name").toLowerCase();
			try
			{
				String sCryptedKey = pLic.getProperty("Key");
				String sKey = null;
				try
				{
					Crypter crypter = new Crypter();
					sKey = crypter.decrypt(sCryptedKey);
				}
				catch (Exception ex)
				{
					sKey = null;
				}
				// A key that cannot be decrypted falls back to a one-user license.
				if (sKey == null)
				{
					sbMessage.append(translator
							.translate("Lizenzinformation konnte nicht entschlüsselt werden."));
					setUserLicense(1);
					return sbMessage.toString();
				}
				// The third character is the edition digit, and values above 3 become 0. A
				// non-digit throws and is caught below.
				String sEdition = sKey.substring(2, 3);
				nEdition = Integer.parseInt(sEdition);
				if (nEdition > 3)
				{
					nEdition = 0;
				}
				sCustomerName = sKey.substring(sKey.indexOf("@") + 1,
						sKey.length());
				sCustomerInfo = "registriert für " + sCustomerName;
				sKey = sKey.substring(0, sKey.indexOf("@"));
				String sModul = sKey.substring(0, 2);
				// A wrong module prefix or a failed consistency test only adds a message; parsing
				// goes on.
				if (!sModul.equals("30"))
				{
					sbMessage.append("Die Lizenzdatei gehört nicht zu diesem Modul.");
				}
				// After the first three characters are dropped, the character at index 5 must
				// equal the last one, matching the character createEmptyLicenseFile appends before
				// "@".
				sKey = sKey.substring(3, sKey.length());
				String sLastChar = sKey.substring(sKey.length() - 1,
						sKey.length());
				if (!((sKey.substring(5, 6)).equals(sLastChar)))
				{
					sbMessage.append("Die Lizenzdatei ist in sich nicht konsistent.");
				}

				// The user count is the number before "?" divided by 7 with integer division. For
				// example, 14 gives 2, while values below 7 give 0 and leave the stored license
				// unchanged.
				nUsers = Integer.parseInt(sKey.substring(0,
						sKey.indexOf("?")));
				nUsers = nUsers / 7;
			}

			catch (Throwable ex)
			{
				// Catching Throwable turns index and number errors from a malformed key into a
				// message instead of a failure.
				sbMessage.append("Die Lizenzdatei ist in sich nicht korrekt.\r\n"
						+ "Fehlermeldung lautet:\r\n" + ex.getMessage());
			}
			if (nUsers > 0)
			{
				setUserLicense(nUsers);
			}
		}
		return sbMessage.toString();
	}

	/**
	 * @param User
	 */
	public void setUserLicense(int User)
	{
		nUser = User;
	}

	/**
	 * @return Anzahl der erlaubten User
	 */
	public int getUserLicense()
	{
		return nUser;
	}

	/**
	 * @return Information für OEM-Custom-Versionen.
	 */
	public String getCustomerInfo()
	{
		return sCustomerInfo;
	}

	/**
	 * @return The serial number.
	 */
	public String getSerialNumber()
	{
		return (pLic.getProperty("Seriennummer", ""));
	}

}
