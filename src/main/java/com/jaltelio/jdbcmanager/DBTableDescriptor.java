package com.jaltelio.jdbcmanager;

import java.sql.Types;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The <code>DBTableDescriptor</code> stores description information for
 * a table in the database connected with the application.
 */
public class DBTableDescriptor
{
	protected int		nType		= 0;		// specifies if this table is a table, a view or a synonym
	protected Vector<DBColumnDescriptor>	vColumns	= new Vector<DBColumnDescriptor>();
	/**
	 * Holds column names in the same order as vColumns, so getColumnIndex can map a name to a
	 * position. The XML constructor, addColumn, addFirstColumn and the removeColumn methods
	 * maintain it.
	 */
	protected Vector	vColumnIndizes	= new Vector();
	protected Vector	vConstraints	= new Vector();
	protected String	sName		= new String();
	protected String	sComment	= new String();
	protected String	sSchema		= new String();

	protected boolean	updateEnabled = false;
	protected boolean	insertEnabled = false;
	protected boolean	deleteEnabled = false;
	protected boolean	hasRowid = false;

	/**
	 * Values for nType as set through setType; the class itself never checks that nType is one of
	 * them.
	 */
	public static int TYPE_TABLE	 	= 0;
	public static int TYPE_VIEW		= 1;
	public static int TYPE_SYNONYM		= 2;

	/** Creates new empty DBTableDescriptor */
	public DBTableDescriptor()
	{
	}

	/** Creates new DBTableDescriptor from XML
	 * @param docTable the XML document with the table contents
	 */
	public DBTableDescriptor( Document docTable )
		throws Exception
	{
		Element eRoot = docTable.getRootElement();
		// The root element name must be exactly "table"; any other name throws before any
		// attribute is read.
		if ( !eRoot.getName().equals( "table" ) )
			throw new Exception( "unreadable table-definition, root-element must be 'table' but is "+eRoot.getName() );
		try
		{
			// JDOM returns null for a missing attribute rather than throwing, so a missing
			// table-name leaves sName null here without an error.
			sName = eRoot.getAttributeValue( "table-name" );
		}
		catch ( Exception ex )
		{
			throw new Exception( "Exception retrieving table-name: "+ex.getMessage() );
		}

		try
		{
			// A missing table-schema leaves sSchema null; toXML then writes no schema attribute.
			sSchema = eRoot.getAttributeValue( "table-schema" );
		}
		catch ( Exception ex )
		{}

		List lImportedColumns = eRoot.getChildren( "column" );
		DBColumnDescriptor columnDescriptor;
		String sType = null;
		String sLength = null;
		String sScale = null;
		String sNull = null;
		Iterator iImportedColumns = lImportedColumns.iterator();
		// Column order follows the order of the column elements in the document.
		while ( iImportedColumns.hasNext() )
		{
			Element eColumn = (Element) iImportedColumns.next();
			columnDescriptor = new DBColumnDescriptor();
			try
			{
				columnDescriptor.setName( eColumn.getAttributeValue( "column-name" ) );
			}
			catch ( Exception ex )
			{
				throw new Exception( "Exception retrieving column-name: "+ex.getMessage() );
			}
// extract the qualified column name
			try
			{
				columnDescriptor.setQualifiedName( eColumn.getAttributeValue( "qualified-column-name" ) );
			}
			catch ( Exception ex )
			{
				throw new Exception( "Exception retrieving qualified-column-name: "+ex.getMessage() );
			}
// determine column data type
			try
			{
				sType = eColumn.getAttributeValue( "data-type" );
				// data-type, length and scale must be integer strings. A missing or non-numeric
				// value makes parseInt throw, and the whole constructor fails.
				columnDescriptor.setDataType( Integer.parseInt( sType ) );
			}
			catch ( Exception ex )
			{
				throw new Exception( "Exception retrieving data-type: "+ex.getMessage() );
			}
// determine max. length of data field
			try
			{
				sLength = eColumn.getAttributeValue( "length" );
				columnDescriptor.setLength( Integer.parseInt( sLength ) );
			}
			catch ( Exception ex )
			{
				throw new Exception( "Exception retrieving length: "+ex.getMessage() );
			}
// determine number of digits after the decimal point
			try
			{
				sScale = eColumn.getAttributeValue( "scale" );
				columnDescriptor.setScale( Integer.parseInt( sScale ) );
			}
			catch ( Exception ex )
			{
				throw new Exception( "Exception retrieving scale: "+ex.getMessage() );
			}
			try
			{
				sNull = eColumn.getAttributeValue( "nullable" );
				// Only "NOT NULL", in any case, makes the column non-nullable; any other value
				// counts as nullable. A missing attribute throws a NullPointerException, which is
				// reported under the length message.
				if ( sNull.equalsIgnoreCase( "NOT NULL" ) )
					columnDescriptor.setNullable( false );
				else
					columnDescriptor.setNullable( true );
			}
			catch ( Exception ex )
			{
				throw new Exception( "Exception retrieving length: "+ex.getMessage() );
			}
// remark: the following attributes are optional, a missing attribute
// does not raise an exception.
			try
			{
				columnDescriptor.setDefault( eColumn.getAttributeValue( "default" ) );
			}
			catch ( Exception ex )
			{
			}
			try
			{
				String sPrimaryKey = eColumn.getAttributeValue( "primaryKey" );
				// Only the exact string "1" marks a primary key. A missing attribute throws a
				// NullPointerException, which the catch turns into false.
				if ( sPrimaryKey.equals( "1" ) )
					columnDescriptor.setPrimaryKey( true );
				else
					columnDescriptor.setPrimaryKey( false );
			}
			catch ( Exception ignore )
			{
				columnDescriptor.setPrimaryKey( false );
			}
			try
			{
				String sSumEnabled = eColumn.getAttributeValue( "sumEnabled" );
				if ( sSumEnabled.equals( "1" ) )
					columnDescriptor.setSumEnabled( true );
				else
					columnDescriptor.setSumEnabled( false );
			}
			catch ( Exception ignore )
			{
				columnDescriptor.setSumEnabled( false );
			}
			try
			{
				String sFormatPattern = eColumn.getAttributeValue( "formatPattern" );
				// An empty formatPattern is skipped, so the column keeps whatever default its
				// descriptor has.
				if ( sFormatPattern != null && sFormatPattern.length() > 0 )
				{
					columnDescriptor.setFormatPattern( sFormatPattern );
				}
			}
			catch ( Exception ex )
			{
			}
			vColumns.addElement( columnDescriptor );
			vColumnIndizes.add( columnDescriptor.getName() );
		}
	}
	/**
	 * sets the type of the table: is it a table or a view?
	 * @param nType
	 */
	public void setType( int nType )
	{
		this.nType = nType;
	}
/**
 * get the type of the table: is it a table or a view?
 * @return nType
 *
 */
	public int getType()
	{
		return this.nType;
	}
	/** Sets the name of the table
	 * @param sName the name
	 */
	public void setName( String sName )
	{
		this.sName = sName;
	}

	/** Gets the name of the table
	 * @return the name
	 */
	public String getName()
	{
		return sName;
	}

	/** Sets the schema of the table
	 * @param sSchema the schema
	 */
	public void setSchema( String sSchema )
	{
		this.sSchema = sSchema;
	}

	/** Gets the schema of the table
	 * @return the scema
	 */
	public String getSchema()
	{
		return sSchema;
	}

	/** Adds a column to the table
	 * @param columnDescriptor the column to be added
	 */
	public void addColumn( DBColumnDescriptor columnDescriptor )
	{
		vColumns.addElement( columnDescriptor );
		vColumnIndizes.add( columnDescriptor.getName() );
	}
	/** Adds a column as first column to the table
	 * @param columnDescriptor the column to be added
	 */
	public void addFirstColumn( DBColumnDescriptor columnDescriptor )
	{
		// Inserts into both vectors, so vColumnIndizes stays aligned with vColumns.
		vColumns.insertElementAt( columnDescriptor, 0 );
		vColumnIndizes.insertElementAt( columnDescriptor.getName(), 0 );

	}
	/** Gets the columns of the table
	 * @param bSorted specifies if the list shall be sorted
	 * @return the columns
	 */
	public LinkedList<DBColumnDescriptor> getColumns( boolean bSorted )
	{
		// The list is a new copy, so sorting it leaves vColumns in insertion order. The
		// descriptors themselves are shared.
		LinkedList<DBColumnDescriptor> lColumns = vectorToList( vColumns );
// sort the columns if requested
		if ( bSorted )
		{
			try
			{
				// Uses the natural ordering of DBColumnDescriptor. A failure is only printed, and
				// the list is returned unsorted.
				Collections.sort( lColumns );
			}
			catch ( Exception ex )
			{
				System.out.println( "Exception sorting Columns: "+ex.getMessage() );
			}
		}
		return lColumns;
	}

	/** Gets all columns of the table as Vector
	 * @return the columns of the Table as Vector
	 * @param bSorted specifies if the list shall be sorted
	 */
	public Vector<DBColumnDescriptor> getColumnsAsVector (boolean bSorted)
	{
		Vector<DBColumnDescriptor> vColumnsToSort = new Vector<DBColumnDescriptor>();
		DBColumnDescriptor columnDescriptor;

		Iterator<DBColumnDescriptor> iColumns = vColumns.iterator();
	    while (iColumns.hasNext())
		    {
			columnDescriptor = iColumns.next();
			vColumnsToSort.addElement(columnDescriptor);

			if (bSorted)
				try
				{
					// Sorts again after every added element, so for n columns it sorts n times;
					// only the last sort determines the result.
					Collections.sort( vColumnsToSort );
				}
				catch ( Exception ex )
				{
					System.out.println( "Exception sorting Columns: "+ex.getMessage() );
				}
			}

	    return vColumnsToSort;
	}

	/** Gets the visible columns of the table
	 *
	 * @return LinkedList with all visible columns
	 */
	public LinkedList getVisibleColumns()
	{
		Vector<DBColumnDescriptor> vVisibleColumns = new Vector<DBColumnDescriptor>();
		Iterator iColumns = vColumns.iterator();
		while ( iColumns.hasNext() )
		{
			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) iColumns.next();
			if ( columnDescriptor.getVisible() )
				vVisibleColumns.addElement( columnDescriptor );
		}

		LinkedList lVisibleColumns = vectorToList( vVisibleColumns );

		return lVisibleColumns;
	}

	/** Gets a list of string arrays corresponding to the columns of the table.
	 * The string arrays in this list have five elements: the column name,
	 * the icon file name for the data type, the nullable flag, the JDBC
	 * data type and a textual length/scale information.
	 * @return the column description list
	 * @param bSorted specifies if the list shall be sorted
	 */
	public LinkedList getColumnDescription( boolean bSorted )
	{

		LinkedList lDescriptions = new LinkedList();
		DBColumnDescriptor columnDescriptor;
		Iterator iColumns = getColumns( bSorted ).iterator();
		while ( iColumns.hasNext() )
		{
			columnDescriptor = new DBColumnDescriptor();
			try
			{
				columnDescriptor = (DBColumnDescriptor) iColumns.next();
			}
			catch ( Exception ex )
			{
				System.out.println( "Exception getting DBColumnDescriptor: "+ex.getMessage() );
			}
			String[] sValue = new String[ 5 ];
			sValue[0] = columnDescriptor.getName();
			int nType = columnDescriptor.getDataType();
			// JDBC type codes: 2..5 numeric types, 12 VARCHAR, 91 DATE, 93 TIMESTAMP
			if ( nType < 0 )
				sValue[1] = "table.gif";
			else if ( nType > 1 && nType < 6 )
				sValue[1] = "decform.gif";
			else if ( nType == Types.VARCHAR )
				sValue[1] = "textform.gif";
			else if ( nType == Types.DATE || nType == Types.TIMESTAMP )
				sValue[1] = "dateform.gif";
			else
				sValue[1] = "textform.gif";
			sValue[2] = String.valueOf( columnDescriptor.getNullable() );
			sValue[3] = String.valueOf( nType );
			// For example, length 10 and scale 2 give "[10,2]". A nullable column also gets a
			// trailing degree sign: "[10,2] °".
			String sInfo = new String( "["+ String.valueOf( columnDescriptor.getLength() ) );
			if ( columnDescriptor.getScale()>0 )
				sInfo += ( "," + String.valueOf( columnDescriptor.getScale() ) );
			sInfo += "]";
			if ( sValue[2].equals( "true" ) )
				sInfo += " \u00b0";
			sValue[4] = sInfo;
			lDescriptions.addLast( sValue );
		}
		return lDescriptions;
	}




	/**
	 * Gets the column with the given name
	 * @param sName
	 * @return DBColumnDescriptor
	 */
	public DBColumnDescriptor getColumn( String sName )
	{
		DBColumnDescriptor columnDescriptor = null;
		Iterator iColumns = vColumns.iterator();
		while ( iColumns.hasNext() )
		{
			DBColumnDescriptor tempColumnDescriptor = (DBColumnDescriptor) iColumns.next();
			String sTempName = tempColumnDescriptor.getName();
			sTempName = sTempName.toLowerCase();
			// Matching ignores case. A null sName throws here once at least one column exists.
			sName = sName.toLowerCase();

			if ( sTempName.equals( sName ) )
			{
				columnDescriptor = tempColumnDescriptor;
				break;
			}
		}
		return columnDescriptor;
	}

	public DBColumnDescriptor getColumn( int nIndex )
	{
		DBColumnDescriptor columnDescriptor = null;

		// Returns null for an index past the end. A negative index still reaches get and throws.
		if ( vColumns.size() > nIndex )
			columnDescriptor = vColumns.get( nIndex );

		return columnDescriptor;
	}

	/**
	 * Get the Index of a column by its name
	 *
	 * @param sName
	 * @return Integer
	 */
	public int getColumnIndex( String sName )
	{
		int nIndex = -1;

		// Compares with equals, so case counts. The index found is a position in vColumnIndizes,
		// and it is only correct while that vector is aligned with vColumns. Columns that are not
		// searchable are skipped, and -1 means no match.
		for ( int i = 0; i < vColumnIndizes.size(); i++ )
		{
			if ( ( (String) vColumnIndizes.get( i ) ).equals( sName ) )
			{
				DBColumnDescriptor columnDescriptor = getColumn( i );

				if ( columnDescriptor.getSearchable() == true )
				{
					nIndex = i;
					break;
				}
			}
		}

		return nIndex;
	}


	/**
	 * Gets all primary keys of the table
	 *
	 * @return LinkedList with all primary keys
	 */
	public LinkedList getPrimaryKeys()
	{
		LinkedList lPrimaryKeys = new LinkedList();
		LinkedList lColumns = getColumns( false );
		DBColumnDescriptor columnDescriptor;
		Iterator iColumns = lColumns.iterator();
		while ( iColumns.hasNext() )
		{
			columnDescriptor = (DBColumnDescriptor) iColumns.next();
			if ( columnDescriptor.isPrimaryKey() )
				lPrimaryKeys.addLast( columnDescriptor );
		}
		return lPrimaryKeys;
	}


	/** Adds a constraint to the table
	 * @param constraintDescriptor the constraint to be added
	 */
	public void addConstraint( DBConstraintDescriptor constraintDescriptor )
	{
		// The constraint is always stored, and it is also attached to each of its foreign-key and
		// primary-key columns that exist in this table. If both names refer to the same column,
		// that column receives it twice.
		vConstraints.addElement( constraintDescriptor );

		String sFK_Column = constraintDescriptor.getForeignKeyColumn();
		if ( getColumn( sFK_Column ) != null )
		{
			DBColumnDescriptor columnDescriptor = getColumn( sFK_Column );
			columnDescriptor.addConstraint( constraintDescriptor );
		}

		String sPK_Column = constraintDescriptor.getPrimaryKeyColumn();
		if ( getColumn( sPK_Column ) != null )
		{
			DBColumnDescriptor columnDescriptor = getColumn( sPK_Column );
			columnDescriptor.addConstraint( constraintDescriptor );
		}
	}

	/** Gets the constraints of the table
	 * @return the constraints
	 */
	public Vector getConstraints()
	{
		// Returns the internal vector itself, so changes made by the caller affect this table.
		return vConstraints;
	}

	/** Gets the constraint with the given name
	 * @param sName the name to look for
	 * @return the constraint, or null if none has this name
	 */
	public DBConstraintDescriptor getConstraint( String sName )
	{
		DBConstraintDescriptor constraintDescriptor = null;
		Iterator iConstraints = vConstraints.iterator();
		while ( iConstraints.hasNext() )
		{
			DBConstraintDescriptor tempConstraintDescriptor = (DBConstraintDescriptor) iConstraints.next();
			if ( tempConstraintDescriptor.getName().equals( sName ) )
			{
				constraintDescriptor = tempConstraintDescriptor;
				break;
			}
		}
		return constraintDescriptor;
	}

	/** Gets the XML document of the table
	 * @return the XML document
	 */
	public Document toXML()
		throws Exception
	{
		Document docTable = null;
		try
		{
			docTable = new Document();
			Element eRoot = new Element( "table" );
			docTable.setRootElement( eRoot );
			eRoot.setAttribute( "table-name", sName );
			if ( sSchema != null )
			{
				eRoot.setAttribute( "table-schema", sSchema );
			}
			if ( getComment() != null && getComment().length() > 0 )
				eRoot.setAttribute( "comment", getComment() );
			Iterator iColumns = vColumns.iterator();
			while ( iColumns.hasNext() )
			{
				DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) iColumns.next();
				Element eColumn = new Element( "column" );
				String sColumnName = columnDescriptor.getName();
				// the rowid column is not exported
				if ( sColumnName.equalsIgnoreCase( "_rowid" ) )
					continue;
				eColumn.setAttribute( "column-name", sColumnName );
				eColumn.setAttribute( "qualified-column-name", columnDescriptor.getQualifiedName() );
				int nType = columnDescriptor.getDataType();
				eColumn.setAttribute( "data-type", String.valueOf( nType ) );
				int nLength = columnDescriptor.getLength();
				eColumn.setAttribute( "length", String.valueOf( nLength ) );
				int nScale = columnDescriptor.getScale();
				eColumn.setAttribute( "scale", String.valueOf( nScale ) );
				boolean bNullable = columnDescriptor.getNullable();
				if ( bNullable )
					eColumn.setAttribute( "nullable", "NULL" );
				else
					eColumn.setAttribute( "nullable", "NOT NULL" );
				String sDefault = columnDescriptor.getDefault();
				if ( sDefault != null && sDefault.length() > 0 )
					eColumn.setAttribute( "default", sDefault );
				String sComment = columnDescriptor.getComment();
				if ( sComment != null && sComment.length() > 0 )
					eColumn.setAttribute( "comment", sComment );
				if ( columnDescriptor.isPrimaryKey() )
					eColumn.setAttribute( "primaryKey", "1" );
				else
					eColumn.setAttribute( "primaryKey", "0" );

				if ( columnDescriptor.getSumEnabled() )
					eColumn.setAttribute( "sumEnabled", "1" );
				else
					eColumn.setAttribute( "sumEnabled", "0" );
				// The element is attached before formatPattern is set; this works because JDOM
				// elements stay mutable after being added.
				eRoot.addContent( eColumn );

				String sFormatPattern = columnDescriptor.getFormatPattern();
				if ( sFormatPattern != null )
				{
					eColumn.setAttribute( "formatPattern", sFormatPattern );
				}

			}
		}
		catch ( Exception ex )
		{
			// Rethrows keeping only the message; the original exception type and stack trace are
			// lost.
			throw new Exception( ex.getMessage() );
		}
		return docTable;
	}
	/** Gets the total number of columns of the table
	 * @return the number of columns
	 */
	public int getColumnCount()
	{
		return vColumns.size();
	}

	/** Gets the number of visible columns of the table
		 * @return the number of visible columns
		 */
	public int getVisibleColumnCount()
	{
		int nColumnCount = 0;
		Iterator iColumns = vColumns.iterator();
		while ( iColumns.hasNext() )
		{
			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next();
			if ( columnDescriptor.getVisible() )
				nColumnCount++;
		}
		return nColumnCount;
	}
	/**
	 * Sets whether or not records of this table can be updated through the
	 * JDBCManager tool
	 * @param updateEnable
	 */
	public void setUpdateEnabled( boolean updateEnable )
	{
		updateEnabled = updateEnable;
	}

	/**
	 * Gets true if records of this table can be updated through the JDBCManager
	 * tool
	 * @return boolean
	 */
	public boolean getUpdateEnabled()
	{
		return this.updateEnabled;
	}

	/**
	 * Sets whether or not records of this table can be inserted through the
	 * JDBCManager tool
	 * @param insertEnable
	 */
	public void setInsertEnabled( boolean insertEnable )
	{
		insertEnabled = insertEnable;
	}

	/**
	 * Gets true if records of this table can be inserted through the JDBCManager
	 * tool
	 * @return boolean
	 */
	public boolean getInsertEnabled()
	{
		return this.insertEnabled;
	}

	/**
	 * Sets whether or not records of this table can be deleted through the
	 * JDBCManager tool
	 * @param deleteEnable
	 */
	public void setDeleteEnabled( boolean deleteEnable )
	{
		deleteEnabled = deleteEnable;
	}

	/**
	 * Gets true if records of this table can be deleted through the JDBCManager
	 * tool
	 * @return boolean
	 */
	public boolean getDeleteEnabled()
	{
		return this.deleteEnabled;
	}
	/**
	 * Distroys all columns of the table
	 */
	public void removeAllColumns()
	{
		// Also clears the constraints, not just the columns.
		vColumns = new Vector();
		vColumnIndizes = new Vector();
		vConstraints = new Vector();
	}

	/**
	 * Distroys the named column
	 * @param sColumn
	 */
	public void removeColumn( String sColumn )
	{
		if (vColumns==null || vColumns.size()==0)
			return;
		// After a removal the loop index still advances, so a match immediately following another
		// match is skipped. getColumnCount is re-read on every pass as the vectors shrink.
		for(int nIndex = 0;nIndex<this.getColumnCount();nIndex++)
		{
			DBColumnDescriptor testColumnDescriptor = this.getColumn(nIndex);
			if(testColumnDescriptor.getName().equalsIgnoreCase(sColumn))
			{
				vColumns.remove(nIndex);
				vColumnIndizes.remove(nIndex);
			}
		}

	}

	/**
	 * Distroys the column with its index
	 * @param nIndex
	 */
	public void removeColumn( int nIndex )
	{
		if (vColumns==null || vColumns.size()==0)
			return;
		// An index out of range throws. If vColumnIndizes is shorter than vColumns, the second
		// remove can throw after the first has already succeeded.
		vColumns.remove(nIndex);
		vColumnIndizes.remove(nIndex);
	}


	/**
	 * Sets the named column searchable or not
	 *
	 * @param bSearchable
	 * @param nIndex
	 */
	public void setColumnSearchable( boolean bSearchable, int nIndex )
	{
		// A missing index makes getColumn return null, which causes a NullPointerException on the
		// next line.
		DBColumnDescriptor columnDescriptor = getColumn( nIndex );

		columnDescriptor.setSearchable( bSearchable );
	}

	/** Converts a Vector to LinkedList
	 * @return a LinkedList
	 * @param vVector
	 */
	private LinkedList vectorToList( Vector vVector )
	{
		LinkedList linkedList = new LinkedList();
		for ( int i = 0; i < vVector.size(); i++ )
		{
			// Every element must be a DBColumnDescriptor, otherwise this throws a
			// ClassCastException.
			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) vVector.get( i );
			linkedList.addLast( columnDescriptor );
		}
		return linkedList;
	}

	/** Sets the comment
	 * @param sComment the comment
	 */
	public void setComment( String sComment )
	{
		this.sComment = sComment;
	}

	/** Gets the comment of the table
	 * @return the comment
	 */
	public String getComment()
	{
		return sComment;
	}

	/** Sets the state of the table containing a rowid or not
	 */
	public void setHasRowid( boolean hasRowid )
	{
		this.hasRowid = hasRowid;
	}

	/** Get if is a table has the row-id
	 * @return boolean
	 */
	public boolean getHasRowid()
	{
		// Once true, the flag stays cached; it never becomes false again unless setHasRowid is
		// called. A _rowid column, matched in any case, sets it.
		if ( hasRowid == false)
		{
			DBColumnDescriptor columnDescriptor;

			Iterator <DBColumnDescriptor> iColumns = vColumns.iterator();
	        while (iColumns.hasNext())
		    {
			    columnDescriptor = iColumns.next();
			    if (columnDescriptor.getName().equalsIgnoreCase("_rowid"))
				{
					this.hasRowid = true;
	        		break;
		    	}
			}
		}
		return this.hasRowid;
	}
	/** Gets a detailes String representation of the table including all
	* details of all columns.
	* @return the String representation
	*/
	public String toString()
	{
		StringBuffer sbTable = new StringBuffer();

		// Throws a NullPointerException if the name is null.
		sbTable.append( "Table Definition "+getName().toUpperCase()+"\r\n" );
		sbTable.append( "--------------------------------------------------\r\n" );
		Iterator iColumns = getColumns( false ).iterator();
		while ( iColumns.hasNext() )
		{
			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor) iColumns.next();
			sbTable.append( columnDescriptor.toDetailedString()+"\r\n" );
		}
		sbTable.append( "--------------------------------------------------" );
		return sbTable.toString();
	}
}
