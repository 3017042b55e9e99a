/*
 * Builds, on each call to getMetaDataDescriptor, a fresh table description for EF_FORM_METADATA by
 * adding column descriptors one after another. Five text columns of length 255 hold template,
 * form, version and model identifiers, three non-nullable integer flags default to 0, and a
 * timestamp column ends the list. The class keeps no state between calls.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;

import java.sql.Types;

public class ContentPersistenceUtilities
{

    /**
     * DBTableDescriptor für die Metadaten eines Formulars (Tabelle EF_FORM_METADATA)
     * Einträge mit 0 gelten als ohne Wert !!
     *
     * @return DBTableDescriptor mit den Pflichtfeldern
     */
    public DBTableDescriptor getMetaDataDescriptor()
    {
        // A new descriptor is created per call, so a caller may change the returned object without
        // affecting later calls.
        DBTableDescriptor   metaDescriptor             = new DBTableDescriptor();

        metaDescriptor.setName("EF_FORM_METADATA");

        // Each text column follows the same steps: name, VARCHAR type, length 255, then addColumn;
        // another text column needs this block with its own name.
        DBColumnDescriptor  titleColumnDescriptor      = new DBColumnDescriptor();
        titleColumnDescriptor.setName("templateTitle");
        titleColumnDescriptor.setDataType(Types.VARCHAR);
        titleColumnDescriptor.setLength(255);
        metaDescriptor.addColumn(titleColumnDescriptor);

        DBColumnDescriptor  formUIDDescriptor          = new DBColumnDescriptor();
        formUIDDescriptor.setName("formUID");
        formUIDDescriptor.setDataType(Types.VARCHAR);
        formUIDDescriptor.setLength(255);
        metaDescriptor.addColumn(formUIDDescriptor);

        DBColumnDescriptor  versionDescriptor          = new DBColumnDescriptor();
        versionDescriptor.setName("formVersion");
        versionDescriptor.setDataType(Types.VARCHAR);
        versionDescriptor.setLength(255);
        metaDescriptor.addColumn(versionDescriptor);

        // UID des Templates
        DBColumnDescriptor  templateUIDDescriptor      = new DBColumnDescriptor();
        templateUIDDescriptor.setName("templateUID");
        templateUIDDescriptor.setDataType(Types.VARCHAR);
        templateUIDDescriptor.setLength(255);
        metaDescriptor.addColumn(templateUIDDescriptor);

        // UID des Datenmodells
        DBColumnDescriptor  dataModelUIDDescriptor     = new DBColumnDescriptor();
        dataModelUIDDescriptor.setName("dataModelUID");
        dataModelUIDDescriptor.setDataType(Types.VARCHAR);
        dataModelUIDDescriptor.setLength(255);
        metaDescriptor.addColumn(dataModelUIDDescriptor);

        // Wurde der Datensatz schon einmal verarbeitet
        DBColumnDescriptor  flagDescriptor             = new DBColumnDescriptor();
        flagDescriptor.setName("processed");
        // The default is passed as the text "0" although the column is INTEGER; with
        // setNullable(false) this fits the rule above that 0 stands for no value.
        flagDescriptor.setDefault("0");
        flagDescriptor.setDataType(Types.INTEGER);
        flagDescriptor.setNullable(false);
        metaDescriptor.addColumn(flagDescriptor);

        // Ist ggf. eine neuere Version vorhanden
        DBColumnDescriptor  lastVersionDescriptor      = new DBColumnDescriptor();
        // Same flag pattern as processed: INTEGER, default "0", not nullable.
        lastVersionDescriptor.setName("lastVersion");
        lastVersionDescriptor.setDefault("0");
        lastVersionDescriptor.setDataType(Types.INTEGER);
        lastVersionDescriptor.setNullable(false);
        metaDescriptor.addColumn(lastVersionDescriptor);

        // Wurde der Datensatz extern bearbeitet
        DBColumnDescriptor  externalEditingDescriptor  = new DBColumnDescriptor();
        // Third integer flag built the same way, default "0" and not nullable.
        externalEditingDescriptor.setName("edited");
        externalEditingDescriptor.setDefault("0");
        externalEditingDescriptor.setDataType(Types.INTEGER);
        externalEditingDescriptor.setNullable(false);
        metaDescriptor.addColumn(externalEditingDescriptor);

        // Timestamp
        DBColumnDescriptor  timestampDescriptor        = new DBColumnDescriptor();
        // Unlike the flag columns, the timestamp column sets no length, default or nullability.
        timestampDescriptor.setName("tmstmp");
        timestampDescriptor.setDataType(Types.TIMESTAMP);
        metaDescriptor.addColumn(timestampDescriptor);

        // The descriptor now has nine columns, added in the order shown above.
        return  metaDescriptor;
    }

}
