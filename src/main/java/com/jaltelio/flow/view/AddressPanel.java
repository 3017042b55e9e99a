/*
 * Edits a postal address with four text fields for streets, postcode and city, plus a country
 * combo built from the JVM's available locales. setAddress copies an Address into the fields and
 * keeps a reference to it. getAddress writes the field values back into that same object, or into
 * a new one if none was set, and returns it. Countries are held as Locale objects and exchanged
 * with the Address as ISO 3166 alpha-3 codes.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.Address;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.common.LocaleListRenderer;
import com.jaltelio.swingx.translator.Translator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Subpanel zum editieren einer Adresse
 */
public class AddressPanel extends JPanel {

    /**
     * Color scheme chosen by the global GUI setting; here it is used only for the headline
     * background.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    private Translator translator = Translator.getInstance();

    private HeadlineLabel headlineLabel = new HeadlineLabel();

    private JXLabel street1Label = new JXLabel();

    private JValidatedTextField street1TextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

    private JXLabel street2Label = new JXLabel();

    private JValidatedTextField street2TextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

    private JXLabel postCodeLabel = new JXLabel();

    private JValidatedTextField postCodeTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

    private JValidatedTextField cityTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");

    private JXLabel countryLabel = new JXLabel();

    private ExtendedComboBox countryCombo = new ExtendedComboBox();

    /**
     * The address last passed to setAddress; getAddress mutates and returns this same instance.
     */
    private Address address = null;


    public AddressPanel() {
        try {
            init();
        }
        catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void init() throws Exception {
        this.setOpaque(true);
        this.setLayout(new GridBagLayout());

        headlineLabel.setBackground(colorScheme.getBackgroundColor1());
        street1Label.setText(translator.translate("Stra\u00dfe 1"));
        street2Label.setText(translator.translate("Stra\u00dfe 2"));
        postCodeLabel.setText(translator.translate("PLZ/Ort"));
        countryLabel.setText(translator.translate("Land"));

        this.add(headlineLabel, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(street1Label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));

        // Rows 1 to 4 put labels in column 0 and inputs in columns 1 and 2. Postcode and city
        // share row 3 with weights 0.2 and 0.3, so they split extra width in a 2:3 ratio.
        this.add(street1TextField, new GridBagConstraints(1, 1, 2, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));

        this.add(street2Label, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 5, 5), 1, 1));

        this.add(street2TextField, new GridBagConstraints(1, 2, 2, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 5, 5), 1, 1));

        this.add(postCodeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 5, 5), 1, 1));

        this.add(postCodeTextField, new GridBagConstraints(1, 3, 1, 1, 0.2, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 5, 5), 1, 1));

        this.add(cityTextField, new GridBagConstraints(2, 3, 1, 1, 0.3, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 5, 5), 1, 1));

        this.add(countryLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 5, 5), 1, 1));

        this.add(countryCombo, new GridBagConstraints(1, 4, 2, 1, 0.5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 5, 5, 5), 1, 1));

        countryCombo.setRenderer(new LocaleListRenderer());

        // Runs once during construction, so the country list reflects the locales available at
        // that time.
        fillCountryCombo();
    }

    /**
     * Diese Methode bestückt die Combobox mit allen vorhandenen Ländern
     */
    private void fillCountryCombo() {
        countryCombo.removeAllItems();
        Locale[] allLocales = Locale.getAvailableLocales();

        // Keyed by the country name in Swing's default locale. Locales that share a country, such
        // as several languages of one country, overwrite each other, so one Locale per country
        // survives: the last one in getAvailableLocales order.
        Hashtable<String, Locale> localeHashtable = new Hashtable<String, Locale>();
        for (int i = 0; i < allLocales.length; i++) {
            localeHashtable.put(allLocales[i].getDisplayCountry(getDefaultLocale()), allLocales[i]);
        }

        ArrayList<String> sortedCountries = new ArrayList<String>();

        Set<String> keySet = localeHashtable.keySet();
        Iterator<String> keyIterator = keySet.iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Locales without a country have an empty display name and are skipped here.
            if (key != null && key.length() > 0) {
                sortedCountries.add(key);
            }
        }

        // Sorts by plain String order, which compares characters and not locale collation, so
        // names starting with an accented capital sort after those starting with Z.
        Collections.sort(sortedCountries);

        Iterator<String> sortedIterator = sortedCountries.iterator();
        while (sortedIterator.hasNext()) {
            countryCombo.addItem(localeHashtable.get(sortedIterator.next()));
        }

        Locale defaultLocale = Locale.getDefault();

        // Preselects the JVM default locale by equality against the entries. A default with no
        // country, or one replaced above by another locale of the same country, is not among them.
        countryCombo.setSelectedItem(defaultLocale);
    }

    public void setAddress(Address address) {
        this.address = address;

        // With null, only the reference is cleared and the fields keep their previous text.
        if (address != null) {
            street1TextField.setText(address.getStreet1());
            street2TextField.setText(address.getStreet2());
            postCodeTextField.setText(address.getPostcode());
            cityTextField.setText(address.getCity());

            // If no entry matches the address's code, the combo keeps its current selection.
            for (int i = 0; i < countryCombo.getItemCount(); i++) {
                // The first combo item whose ISO3 country matches is chosen. getISO3Country can
                // throw MissingResourceException for some locales.
                Locale item = (Locale) countryCombo.getItemAt(i);
                if (item.getISO3Country().equals(address.getIsoAlpha3Country())) {
                    countryCombo.setSelectedItem(item);
                    break;
                }
            }
        }
    }

    public Address getAddress() {
        // An Address is created only when none was set; later calls refill that same object.
        if (address == null) {
            address = new Address();
        }

        address.setStreet1(street1TextField.getText());
        address.setStreet2(street2TextField.getText());
        address.setPostcode(postCodeTextField.getText());
        address.setCity(cityTextField.getText());
        // The selected entry is a Locale from fillCountryCombo, and its alpha-3 code is what the
        // address stores.
        Locale selectedCountry = (Locale) countryCombo.getSelectedItem();
        address.setIsoAlpha3Country(selectedCountry.getISO3Country());

        return address;
    }

    public void setHeadline(String headline) {
        headlineLabel.setText(headline);
    }
}
