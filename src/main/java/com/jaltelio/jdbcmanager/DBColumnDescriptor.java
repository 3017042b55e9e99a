package com.jaltelio.jdbcmanager;

import java.io.Serializable;
import java.util.Vector;

/**
 * Dies ist eine schlichte Datenklasse um die Beschreibung einer Tabellenspalte zu speichern.
 * Die Daten werden 1 zu 1 übernommen.
 */
public class DBColumnDescriptor implements Comparable<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These codes are for the validated text field and are not JDBC type codes; they are public
     * and not final, so they can be changed at runtime.
     */
    public static int TYPE_STRING = 0;
    public static int TYPE_NUMBER = 1;
    public static int TYPE_DATE = 2;
    public static int TYPE_DATETIME = 3;
    public static int TYPE_BIGDECIMAL = 4;
    public static int TYPE_MULTILINE_TEXT = 5;
    public static int TYPE_COMPUTED_DECIMAL = 6;
    public static int TYPE_TIME = 7;

    private String sName = new String();
    private String sQualifiedName = new String();
    private String sDataType = new String();
    private String sLabel = new String();
    private int nLength = 0;
    private int nScale = 0;
    private int nDataType = 0;
    private boolean bNullable = true;
    private String sDefault = new String();
    private String sComment = new String();
    private boolean bPrimaryKey = false;
    private boolean bVisible = true;
    private boolean updateEnabled = false;
    private boolean sumEnabled = false;
    private boolean bMaster = false;
    private boolean bContainsList = false;
    /**
     * addConstraint keeps this list free of entries that are equal by equals().
     */
    private Vector<DBConstraintDescriptor> vConstraints = new Vector<DBConstraintDescriptor>();
    private String sFormatPattern = new String();
    private boolean bSearchable = true;
    private boolean exsoDatatypes = false;

    public DBColumnDescriptor() {
        super();
    }

    public void setName(String sName) {
        this.sName = sName;
    }

    public String getName() {
        return sName;
    }

    public void setQualifiedName(String sQualifiedName) {
        this.sQualifiedName = sQualifiedName;
    }

    public String getQualifiedName() {
        return sQualifiedName;
    }

    public void setDataTypeDescription(String sDataType) {
        this.sDataType = sDataType;
    }

    public String getDataTypeDescription() {
        return sDataType;
    }

    public void setLabel(String sLabel) {
        this.sLabel = sLabel;
    }

    public String getLabel() {
        return sLabel;
    }

    public void setLength(int nLength) {
        this.nLength = nLength;
    }

    public int getLength() {
        return nLength;
    }

    public void setScale(int nScale) {
        this.nScale = nScale;
    }

    public int getScale() {
        return nScale;
    }

    public void setDataType(int nDataType) {
        this.nDataType = nDataType;
    }

    public int getDataType() {
        return nDataType;
    }

    /**
     * converts the JDBC data type to the data types for the Validated Field class
     *
     * @return datatype
     */
    public int getDataTypeForValidatedTextField() {
        int nType;
        if (nDataType == java.sql.Types.DECIMAL     // 3
            || nDataType == java.sql.Types.DOUBLE   // 8
            || nDataType == java.sql.Types.FLOAT    // 6
            || nDataType == java.sql.Types.NUMERIC) {   // 2
            if (nScale > 0) {
                nType = DBColumnDescriptor.TYPE_BIGDECIMAL;
            } else {
                nType = DBColumnDescriptor.TYPE_NUMBER;
            }
        } else if ((nDataType > 1 && nDataType < 10) // 2-9
            || nDataType == java.sql.Types.BIGINT    // -5
            || nDataType == java.sql.Types.TINYINT) { // -6
            if (nScale == 0 && nDataType != java.sql.Types.FLOAT) {
                nType = DBColumnDescriptor.TYPE_NUMBER;
            } else {
                nType = DBColumnDescriptor.TYPE_BIGDECIMAL;
            }
        } else if (nDataType >= java.sql.Types.DATE && nDataType <= java.sql.Types.TIMESTAMP) {   // 91 - 93 
            nType = DBColumnDescriptor.TYPE_DATE;
        } else {
            nType = DBColumnDescriptor.TYPE_STRING;
        }
        return nType;
    }

    /**
     * converts the data types for the Validated Field class to the JDBC data types
     *
     * @param nType data type
     */
    public void setDataTypeForValidatedTextField(int nType) {
        if (nType == DBColumnDescriptor.TYPE_NUMBER) {
            nDataType = java.sql.Types.INTEGER;
        } else if (nType == DBColumnDescriptor.TYPE_BIGDECIMAL || nType == DBColumnDescriptor.TYPE_COMPUTED_DECIMAL) {
            nDataType = java.sql.Types.DECIMAL;
            nLength = 20;
            nScale = 2;
        } else if (nType == DBColumnDescriptor.TYPE_DATE || nType == DBColumnDescriptor.TYPE_DATETIME || nType == DBColumnDescriptor.TYPE_TIME) {
            nDataType = java.sql.Types.DATE;
        } else {
            nDataType = java.sql.Types.VARCHAR;
        }
    }

    public void setNullable(boolean bNullable) {
        this.bNullable = bNullable;
    }

    public boolean getNullable() {
        return bNullable;
    }

    public void setDefault(String sDefault) {
        this.sDefault = sDefault;
    }

    public String getDefault() {
        return sDefault;
    }

    public void setComment(String sComment) {
        this.sComment = sComment;
    }

    public String getComment() {
        return sComment;
    }

    public void setPrimaryKey(boolean bPrimaryKey) {
        this.bPrimaryKey = bPrimaryKey;
    }

    public boolean isPrimaryKey() {
        return bPrimaryKey;
    }

    public void setFormatPattern(String sFormatPattern) {
        this.sFormatPattern = sFormatPattern;
    }

    public String getFormatPattern() {
        return sFormatPattern;
    }

    /**
     * Returns description of the column of data
     *
     * @return column name
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns the detail of the column description, for example for creating a Script
     *
     * @return detailed description of column
     */
    public String toDetailedString() {
        String sColumnName = this.getName();
        String sColumnType = new String();
        int nColumnTypeTemp = this.getDataType();
        // When the type code is not known, the text shows it as the raw number, for example
        // "unknown (1111)".
        String sType = new MetaDataManager().getSqlType(nColumnTypeTemp);
        if (sType != null) {
            sColumnType = sType;
        } else {
            sColumnType = "unknown (" + String.valueOf(nColumnTypeTemp) + ")";
        }
        String sColumnSize = String.valueOf(this.getLength());
        // The scale is only added when positive, so length 10 and scale 2 give "10,2" and scale 0
        // gives just "10".
        if (this.getScale() > 0) {
            sColumnSize += "," + String.valueOf(this.getScale());
        }
        String sNull = new String();
        if (this.getNullable()) {
            sNull = "null";
        } else {
            sNull = "not null";
        }
        String sDefault = new String();
        if (this.getDefault() != null && this.getDefault().length() > 0) {
            sDefault = "default " + this.getDefault();
        }
        // Fields are separated by tabs and the line ends with a single carriage return; a null
        // comment is printed as "null".
        String sClip = sColumnName + "\t\t" + sColumnType + "\t" + sColumnSize + "\t" + sNull + "\t" + sDefault + "\t" + this.getComment() + "\r";

        return sClip;
    }

    /**
     * Setter for field visibility of column in data browser
     *
     * @param bVisible true, field is displayed
     */
    public void setVisile(boolean bVisible) {
        this.bVisible = bVisible;
    }

    /**
     * Getter field visibility of column in data browser
     *
     * @return true to make field visible in data browser.
     */
    public boolean getVisible() {
        return bVisible;
    }

    @Override
    public int compareTo(Object object) {
        DBColumnDescriptor otherColumnDescriptor = null;
        // Objects of other types compare as equal (0), which breaks the Comparable contract with
        // other types.
        if (object instanceof DBColumnDescriptor) {
            otherColumnDescriptor = (DBColumnDescriptor) object;
        } else {
            return 0;
        }
        int nCompare = 0;
        try {
            // A null name on either side throws inside the try, which is swallowed, so the result
            // is 0 (equal).
            nCompare = this.sName.compareTo(otherColumnDescriptor.getName());
        } catch (Throwable t) {
        }
        return nCompare;
    }

    /**
     * setzt, ob die Spalte aktualisierbar ist
     *
     * @param updateEnabled aktualisierbar setzen wenn true
     */
    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }

    /**
     * Checks if update is enabled, for the case the user can editing the field
     *
     * @return if true, update enabled
     */
    public boolean getUpdateEnabled() {
        return updateEnabled;
    }

    /**
     * Setter for the sum flag of the column
     *
     * @param sumEnabled true to enable the sum for the field
     */
    public void setSumEnabled(boolean sumEnabled) {
        this.sumEnabled = sumEnabled;
    }

    /**
     * Checks if the sum is enabled for the field
     *
     * @return if true, sum enabled
     */
    public boolean getSumEnabled() {
        return sumEnabled;
    }

    public void setMaster(boolean bMaster) {
        this.bMaster = bMaster;
    }

    public boolean getMaster() {
        return bMaster;
    }

    public void setContainsList(boolean bContainsList) {
        this.bContainsList = bContainsList;
    }

    public boolean getContainsList() {
        return bContainsList;
    }

    public void setSearchable(boolean bSearchable) {
        this.bSearchable = bSearchable;
    }

    public boolean getSearchable() {
        return bSearchable;
    }

    /**
     * Duplicates are detected with equals() on the constraint descriptor, so whether they are
     * found depends on how that class defines equality.
     */
    public void addConstraint(DBConstraintDescriptor constraintDescriptor) {
        boolean bAdd = true;
        for (int i = 0; i < vConstraints.size(); i++) {
            DBConstraintDescriptor constraintDescriptorToCompare = vConstraints.get(i);
            if (constraintDescriptorToCompare.equals(constraintDescriptor)) {
                bAdd = false;
            }
        }
        if (bAdd) {
            vConstraints.addElement(constraintDescriptor);
        }
    }

    public Vector<DBConstraintDescriptor> getConstraints() {
        return vConstraints;
    }

    /**
     * @param exsoDatatypes true definiert die eigenen Datentypen
     */
    public void setExsoDatatypes(boolean exsoDatatypes) {
        this.exsoDatatypes = exsoDatatypes;
    }

    /**
     * @return true, if the own datatypes are used
     */
    public boolean getExsoDatatypes() {
        return exsoDatatypes;
    }

}
