/*
 * Reads and changes database structure over JDBC and turns the results into DBTableDescriptor,
 * DBColumnDescriptor, DBConstraintDescriptor, privilege and schema descriptors. Many public
 * methods come in pairs: one opens a connection, delegates to an overload taking a Connection, and
 * closes it in a finally block. The overloads taking a Connection leave it open for the caller.
 * The database product name decides the vendor-specific catalog and schema handling, comment
 * queries and DDL type names for Oracle, Microsoft, SQLBase, DB2 and Apache Derby. Query metadata
 * comes from rewriting a query so it returns no rows, and the results are stored in SessionCache
 * keyed by the query text.
 */
package com.jaltelio.jdbcmanager;

import com.jaltelio.swingx.ErrorHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;

/**
 * Class to retrieve datbase metadata.
 * 
 */
public class MetaDataManager {
	
	/** the keyword "set" of an update statement, standing as its own word */
	private static final Pattern SET_WORD = Pattern.compile ("\\sset\\s");

	/**
	 * When true, getTableDescriptorFromQuery(Connection, ...) returns a descriptor already held in
	 * SessionCache for the same query text instead of asking the database; useCache and
	 * isCacheUsed write and read it.
	 */
	protected boolean bUseCache = true;
	
	/**
	 * Maps java.sql.Types codes, boxed as Integer, to their constant names; it stays empty until
	 * the first getSqlType call fills it through initSqlTypes.
	 */
	protected Hashtable ht_SqlTypes = new Hashtable();
	/**
	 * Reverse map from type name to code, filled together with ht_SqlTypes, so the emptiness of
	 * ht_SqlTypes is the only check for both.
	 */
	protected Hashtable ht_SqlTypesReverse = new Hashtable();
	
	/**
	 * Returns the owner of a table.
	 *
	 * @return				Vector with Owners as String-element.
	 * @param	sTable		Name of the table.
	 */
	public Vector getTableOwner (String sTable) throws Exception {

		// Collects the schema (TABLE_SCHEM) of every table or view whose name matches sTable,
		// using the standard connection, which is closed before returning. The Vector is created
		// only on the first matching row, so a name with no match returns null rather than an
		// empty Vector.
		Vector vOwner = null;

		Connection connMeta = null;

		String sDbTyp = new String ();

		try {

			connMeta = ConnectionManager.getStandardConnection();
			DatabaseMetaData metaData = connMeta.getMetaData();

			try {

				// The product name comes from ConnectionManager, not from this connection's
				// metadata, so it describes the configured standard database.
				sDbTyp = ConnectionManager.getDbTyp();
			} catch (Exception ex) {

				throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
			}

			// Oracle keeps unquoted identifiers in upper case, so "orders" is looked up as
			// "ORDERS".
			if (sDbTyp.equals ("Oracle")) {

				sTable = sTable.toUpperCase ();

			}

			String sCat = new String ("");

			// Catalog pattern: "%" for Oracle and SQLBase, the configured SQL database name for
			// Microsoft products, and "" for every other product, which in JDBC limits the search
			// to tables without a catalog.
			if (sDbTyp.equals ("Oracle") || sDbTyp.equals ("SQLBase")) {

				sCat = "%";

			} else if (sDbTyp.startsWith ("Microsoft")) {

				sCat = ConnectionManager.getSqlDatabase ();
			}

			String sSchema = new String ("");

			// Schema "%" matches all schemas for these products; the others keep "", which limits
			// the search to tables without a schema.
			if (sDbTyp.equals ("Oracle") 	|| 
				sDbTyp.equals ("SQLBase")	||
				sDbTyp.startsWith ("Microsoft") ||
				sDbTyp.startsWith ("DB2")) {

				sSchema = "%";
			}

		 	String[] sTypes = {"TABLE","VIEW"};

			// sTable is a JDBC name pattern, so "_" and "%" inside it act as wildcards and may
			// match several tables.
			ResultSet resTables = metaData.getTables (sCat, sSchema, sTable, sTypes);

			while (resTables.next ()){

				if (vOwner == null) {

					vOwner = new Vector ();	// Vector für Owner erzeugen.
				}

				// One element per result row: a name that exists in three schemas yields three
				// owners, in the order the driver returns them.
				String sOwner = resTables.getString ("TABLE_SCHEM");
				vOwner.addElement (sOwner);	// Owner anhängen.
			}

			resTables.close (); resTables = null;
			metaData = null;

		} catch (Exception ex) {

			// Only the message of the underlying exception is carried into the new one.
			throw new Exception ("Exception retrieving table owner: " + ex.getMessage ());

		} finally {

			// When getStandardConnection itself failed, connMeta is still null; the
			// NullPointerException from close is absorbed here so the original error is the one
			// thrown.
			try {

				connMeta.close ();connMeta = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

		return vOwner;
	}

	/**
	 * Returns if a the SQL user exists.
	 *
	 * @return boolean if the use exists or not.
	 * @param	sSchema		Name of the SQL user.
	 */
	public boolean existsSchema (String sSchema) throws Exception {

		// Opens the standard connection, delegates to the Connection overload and closes the
		// connection whatever the outcome.
		boolean bExists = false;

		Connection connMeta = null;
		
		try {

			connMeta = ConnectionManager.getStandardConnection();
			bExists = existsSchema (connMeta, sSchema);

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving schema " + sSchema + ": " + ex.getMessage ());

		} finally {

			try {

				connMeta.close ();connMeta = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

		return bExists;
	}

	/**
	 * Returns if a the SQL user exists.
	 *
	 * @return boolean if the use exists or not.
	 * @param	sSchema		Name of the SQL user.
	 */
	public boolean existsSchema (Connection connMeta, String sSchema) throws Exception {

		// Scans every schema the driver reports and stops at the first case-insensitive match, so
		// "scott" finds "SCOTT". A driver that reports no schemas at all makes this return false
		// for any name, and getTablePropsPublic and getPrimaryKeyConstructor then fall back to the
		// SQL user. The connection belongs to the caller and stays open.
		boolean bExists = false;
		
		try {

			ResultSet rsMeta = connMeta.getMetaData().getSchemas ();

			while (rsMeta.next ()) {

				String sSchemaTemp = rsMeta.getString ("TABLE_SCHEM");

				if (sSchemaTemp.equalsIgnoreCase (sSchema)) {

					bExists = true;
					break;
				}
			}

			rsMeta.close (); rsMeta = null;

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving schema " + sSchema + ": " + ex.getMessage ());

		} 

		return bExists;
	}

	/**
	 * Returns a frame tabledescriptor for a table.
	 *
	 * @return				Frame tabledescriptor for table with the coloums.
	 * @param	sSchema		Name of the SQL user.
	 * @param	sTable		Name of the table.
	 */
	public synchronized DBTableDescriptor getTableDescriptor (Document dConn, String sSchema, String sTable) throws Exception {
		
		// Loads the full descriptor: columns, primary key flags, comments and both kinds of key
		// constraints.
		return getTableDescriptor (dConn, sSchema, sTable, false);
	}

	
	/**
	 * Returns a frame tabledescriptor for a table.
	 *
	 * @return				Frame tabledescriptor for table with the coloums.
	 * @param	sSchema		Name of the SQL user.
	 * @param	sTable		Name of the table.
	 */
	public synchronized DBTableDescriptor getTableDescriptor (Document dConn, String sSchema, String sTable, boolean bHeaderOnly) throws Exception {

		DBTableDescriptor tableDescriptor = null;

		Connection connMeta = null;

		try {
			// A null connection document selects the standard connection; otherwise a
			// JdbcConnectionSet built from the document supplies one. Either way this method owns
			// it and closes it in the finally block.
			if (dConn == null)
				connMeta = ConnectionManager.getStandardConnection();
			else
				connMeta = new JdbcConnectionSet (dConn).getConnection ();
			
			tableDescriptor = getTableDescriptor (connMeta,  sSchema, sTable, bHeaderOnly);

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving table information: " + ex.getMessage ());

		} finally {

			try {

				connMeta.close ();
				connMeta = null;
				
			} catch (Exception ex) {

				ex = null;
			}
		}

		return tableDescriptor;
		
	}
	
	/**
	 * Returns a frame tabledescriptor for a table.
	 *
	 * @return				Frame tabledescriptor for table with the coloums.
	 * @param	sSchema		Name of the SQL user.
	 * @param	sTable		Name of the table.
	 */
	public synchronized DBTableDescriptor getTableDescriptor (Connection connMeta, String sSchema, String sTable, boolean bHeaderOnly) throws Exception {

		// Builds the descriptor in stages on the caller's connection, which stays open: resolve
		// catalog and schema for the product, read the table comment, then, unless bHeaderOnly is
		// set, primary keys, columns with defaults and comments, imported keys and exported keys.
		// Statements and result sets opened in a stage are closed before the next one.
		DBTableDescriptor tableDescriptor = null;

		tableDescriptor = new DBTableDescriptor ();

		// The name is set from the raw argument first; it is overwritten only at the end, and only
		// when columns were found.
		tableDescriptor.setName (sTable);

		DatabaseMetaData metaData = connMeta.getMetaData ();

			String sDbTyp = new String ();
			String sCat = null;
			boolean bCatalog = false;

			try {

				// The product name is read from this connection's own metadata, so a
				// document-built connection to another product follows that product's rules.
				sDbTyp = metaData.getDatabaseProductName ();

			} catch (Exception ex) {

				throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
			}

			// Oracle: both names are upper-cased and the catalog pattern "%" is used, which also
			// triggers the schema probe below.
			if (sDbTyp.equals ("Oracle")) {

				sSchema = sSchema.toUpperCase ();
				sTable = sTable.toUpperCase ();
				sCat = "%";
			}

			// Microsoft products search inside the connection's current database.
			if (sDbTyp.startsWith ("Microsoft")) {

				sCat = connMeta.getCatalog ();

			}

			// When the driver reports no schemas at all, the schema name is passed as the catalog
			// instead, and bCatalog records this swap. Without a catalog chosen above, a name other
			// than "" or "%" is checked as well: on such a driver it can only be a catalog, as the
			// database browser passes it in catalog mode.
			if ("%".equals (sCat) || sCat == null && sSchema != null && !sSchema.equals ("") && !sSchema.equals ("%")) {	// Schema und Catalog vertauschen. Schema kann nicht ausgefiltert werden.

				// getSchemas is only probed for whether it returns any row at all.
				ResultSet rs = connMeta.getMetaData().getSchemas ();
				
				if (!rs.next ()) {

					sCat = sSchema;
					sSchema = "";
					bCatalog = true;
				}

				rs.close (); rs = null;
			}

			// For a DB2 product name containing "400", the catalog becomes the last TABLE_CAT that
			// getCatalogs lists, whatever the earlier steps chose; an empty list leaves sCat as it
			// was.
			String sAS400Cat = new String ();

			if (sDbTyp.startsWith ("DB2") && sDbTyp.indexOf ("400") > -1) {

				ResultSet rs_test = connMeta.getMetaData().getCatalogs ();

				while (rs_test.next ()) {

					sAS400Cat = rs_test.getString ("TABLE_CAT");
				}

				rs_test.close ();; rs_test = null;

				if (sAS400Cat.length () > 0) {

					sCat = sAS400Cat;
				}

			}

			// An empty or null schema is widened to the pattern "%" for Oracle and Microsoft
			// products; this runs after the swap, so a swapped-out schema of "" is widened as
			// well.
			if ((sSchema == null || sSchema.equals ("")) && (sDbTyp.equals ("Oracle") || sDbTyp.startsWith ("Microsoft"))) {

				sSchema = "%";
			}

			// SQLBase overrides everything above: no schema filter and catalog "%".
			if (sDbTyp.equals ("SQLBase")) {

				sSchema = "";
				sCat = "%";
			}

			String sComment = new String ("");

			// Table comment: any failure in this block is swallowed and the comment keeps whatever
			// was collected so far, usually "".
			try {

				if (sDbTyp.equals ("Oracle")) {

					// Oracle reads the table comment from all_tab_comments by owner and name; the
					// name bound is the descriptor's, which still holds the argument as passed,
					// before upper-casing.
					PreparedStatement stComment = connMeta.
																		prepareStatement ("select comments from all_tab_comments  where owner = ? and table_name = ? ");

					stComment.setString (1, sSchema);
					stComment.setString (2, tableDescriptor.getName ());

					ResultSet rsComment = stComment.executeQuery ();
					
					if (rsComment.next ()) {

						sComment = rsComment.getString (1);

					}

					rsComment.close (); rsComment = null;
					stComment.close (); stComment = null;

				} else if (sDbTyp.startsWith ("Microsoft")) {

					// The version from ConnectionManager chooses the catalog view: version 8 or
					// lower reads sysproperties joined on id, higher versions
					// sys.extended_properties joined on major_id.
					int nVersion = ConnectionManager.getDBVersion ();

					String sSQL = new String ();

					if (nVersion <= 8) {

						sSQL = "select s.value from INFORMATION_SCHEMA.tables i_s " +
								" left outer join sysproperties s " +
								" on s.id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) " +
								" where i_s.TABLE_NAME = ? ";

					} else {

						sSQL = "select s.value from INFORMATION_SCHEMA.tables i_s " +
								" left outer join sys.extended_properties s " +
								" on s.major_id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) " +
								"  where i_s.TABLE_NAME = ? ";

					}

					PreparedStatement stComment = connMeta.
																		prepareStatement (sSQL);

					// Only the table name is bound, so same-named tables in several schemas all
					// contribute property rows.
					stComment.setString (1, sTable);

					ResultSet rsComment = stComment.executeQuery ();
					
					// The left outer join yields a row with a null value for a table without
					// properties. Non-empty values that are not the text "null" in any letter case
					// are joined with CRLF: rows "A", null, "B" give "A\r\nB". A failure reading
					// one row skips just that row.
					while (rsComment.next ()) {

						try {

							String sCommentTemp = rsComment.getString (1);	
							
							if (sCommentTemp != null && !sCommentTemp.toLowerCase ().equals ("null") && sCommentTemp.length () > 0) {
								
								if (sComment.length () > 0)
									sComment += "\r\n";
								
								sComment += sCommentTemp;
							}
						} catch (Exception ex) {
						
						}
						
					}

					rsComment.close (); rsComment = null;
					stComment.close (); stComment = null;
				}

			} catch (Exception ex2) {

			}

			tableDescriptor.setComment (sComment);
			
			// Header-only mode stops here: name and comment are set, but no columns, keys,
			// constraints or schema.
			if (bHeaderOnly) {

				metaData = null;
			
				return tableDescriptor;
			}
		
			//Bestimme Primärschlüssel

			LinkedList lPrimaryKeyColumns = new LinkedList ();
			LinkedList lPrimaryKeyNames = new LinkedList ();

			// Primary key column names are gathered before the column scan so each column can be
			// flagged as it is read; the match in the scan is exact and case-sensitive.
			ResultSet rsPrimaryKeys = metaData.getPrimaryKeys (sCat, sSchema, sTable);

			while (rsPrimaryKeys.next ()) {

				String sKey = rsPrimaryKeys.getString ("COLUMN_NAME");
				String sName = rsPrimaryKeys.getString ("PK_NAME");

				lPrimaryKeyColumns.addLast (sKey);
				lPrimaryKeyNames.addLast (sName);			
			}

			rsPrimaryKeys.close (); rsPrimaryKeys = null;

			// "%" asks for every column of the table; the driver's row order becomes the
			// descriptor's column order.
			ResultSet rs = connMeta.getMetaData().getColumns (sCat, sSchema, sTable, "%");

			while (rs.next ()) {

				DBColumnDescriptor columnDescriptor = new DBColumnDescriptor ();

				String sDefault = new String ();

				try {

					// A driver that cannot read COLUMN_DEF only logs to standard output; sDefault
					// then stays the empty string and is still stored.
					sDefault = rs.getString ("COLUMN_DEF");
				
				} catch (Exception ex) {

					System.out.println ("Exception reading column defaults: " + ex.getMessage ());
				}

				if (sDefault != null) {

					// For Microsoft products one leading "(" and one trailing ")" are removed
					// independently: "(0)" becomes "0", and "((getdate()))" becomes "(getdate())".
					if (sDbTyp.startsWith ("Microsoft")) {

						if (sDefault.startsWith ("(")) {

							sDefault = sDefault.substring (1);
						}

						if (sDefault.endsWith (")")) {

							sDefault = sDefault.substring (0, sDefault.length () - 1);
						}

					}

					columnDescriptor.setDefault (sDefault);

				}

				String sColumnName = rs.getString ("COLUMN_NAME");

				columnDescriptor.setName (sColumnName);
				columnDescriptor.setVisile (true);

				if (lPrimaryKeyColumns.contains (sColumnName)) {

					columnDescriptor.setPrimaryKey (true);
				}

				columnDescriptor.setDataType (rs.getInt ("DATA_TYPE"));
				columnDescriptor.setDataTypeDescription (rs.getString ("TYPE_NAME"));
				columnDescriptor.setLength (rs.getInt ("COLUMN_SIZE"));
				columnDescriptor.setScale (rs.getInt ("DECIMAL_DIGITS"));

				// NULLABLE 0 is DatabaseMetaData.columnNoNulls; 1 (nullable) and 2 (unknown) both
				// mark the column nullable.
				int nNullable = rs.getInt ("NULLABLE");

				if (nNullable == 0) {

					columnDescriptor.setNullable (false);

				} else {

					columnDescriptor.setNullable (true);
				}

				// The driver's REMARKS is the starting comment; the Oracle query below replaces it
				// when it finds a row, while the Microsoft query appends to it.
				sComment = new String ("");

				String sRemarks = rs.getString ("REMARKS");

				if (sRemarks != null) {

					sComment = sRemarks;
				}
			
				try {
									// Oracle column comments are looked up by table and column
									// name only, without owner, and the first row returned wins
									// even when its value is null.
									if (sDbTyp.equals ("Oracle")) {

						PreparedStatement stComment = connMeta.
																			prepareStatement ("select comments from all_col_comments  where table_name = ? and column_name = ? ");

						stComment.setString (1, sTable);
						stComment.setString (2, columnDescriptor.getName ());

						ResultSet rsComment = stComment.executeQuery ();
						
						if (rsComment.next ()) {

							sComment = rsComment.getString (1);

						}

						rsComment.close (); rsComment = null;
						stComment.close (); stComment = null;

					} else if (sDbTyp.startsWith ("Microsoft")) {

						// Same version switch as for the table comment; here the join also matches
						// the column position (smallid or minor_id against ORDINAL_POSITION), so
						// only properties of this column are read.
						int nVersion = ConnectionManager.getDBVersion ();

						String sSQL = new String ();

						if (nVersion <= 8) {

							sSQL = "select s.value from INFORMATION_SCHEMA.columns i_s " +
									" left outer join sysproperties s " +
									" on s.id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) and s.smallid = i_s.ORDINAL_POSITION  " +
									" where i_s.TABLE_NAME = ? and i_s.COLUMN_NAME = ? ";

						} else {

							sSQL = "select s.value from INFORMATION_SCHEMA.columns i_s " +
									" left outer join sys.extended_properties s " +
									" on s.major_id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) and s.minor_id = i_s.ORDINAL_POSITION  " +
									" where i_s.TABLE_NAME = ? and i_s.COLUMN_NAME = ? ";

						}

						PreparedStatement stComment = connMeta.
																			prepareStatement (sSQL);

						stComment.setString (1, sTable);
						stComment.setString (2, columnDescriptor.getName ());

						ResultSet rsComment = stComment.executeQuery ();
						
						while (rsComment.next ()) {

							try {
								
								String sCommentTemp = rsComment.getString (1);	
								
								if (sCommentTemp != null && !sCommentTemp.toLowerCase ().equals ("null") && sCommentTemp.length () > 0) {
									
									if (sComment.length () > 0)
										sComment += "\r\n";
									
									sComment += sCommentTemp;
								}
							} catch (Exception ex) {
							
							}
						}

						rsComment.close (); rsComment = null;
						stComment.close (); stComment = null;
					}

					// Storing the comment sits inside the try, so when a lookup throws the column
					// gets no comment but is still added below.
					columnDescriptor.setComment (sComment);

				} catch (Exception ex2) {

					System.out.println ("Exception retrieving comment: " + ex2.getMessage ());
				}

				tableDescriptor.addColumn (columnDescriptor);
			}

			rs.close (); rs = null;
			
			// Name and schema are set from the adjusted values only when at least one column was
			// found; for Oracle the name is then upper case, and the schema may be "%" or "" after
			// the adjustments above.
			if (tableDescriptor.getColumnCount () > 0) {

				tableDescriptor.setName (sTable);
				tableDescriptor.setSchema (sSchema);

			} 

			//Bestimme Fremdschlüssel

			rs = connMeta.getMetaData().getImportedKeys (sCat, sSchema, sTable);

			// getImportedKeys gives this table's foreign keys pointing to other tables;
			// getExportedKeys below gives other tables' keys pointing here. Both land in the same
			// constraint list and differ only in which side names this table. A key spanning
			// several columns yields one constraint per column row.
			while (rs.next ()) {

				DBConstraintDescriptor constraintDescriptor = new DBConstraintDescriptor ();

				constraintDescriptor.setName (rs.getString ("FK_NAME"));
				constraintDescriptor.setForeignKeyTable (rs.getString ("FKTABLE_NAME"));
				constraintDescriptor.setForeignKeyColumn (rs.getString ("FKCOLUMN_NAME"));
				constraintDescriptor.setPrimaryKeyTable (rs.getString ("PKTABLE_NAME"));
				constraintDescriptor.setPrimaryKeyColumn (rs.getString ("PKCOLUMN_NAME"));
	
				tableDescriptor.addConstraint (constraintDescriptor);
			}

			rs.close (); rs = null;
	
			//Bestimme Referenzschlüssel

			rs = connMeta.getMetaData().getExportedKeys (sCat, sSchema, sTable);

			while (rs.next ()) {

				DBConstraintDescriptor constraintDescriptor = new DBConstraintDescriptor ();

				constraintDescriptor.setName (rs.getString ("FK_NAME"));
				constraintDescriptor.setForeignKeyTable (rs.getString ("FKTABLE_NAME"));
				constraintDescriptor.setForeignKeyColumn (rs.getString ("FKCOLUMN_NAME"));
				constraintDescriptor.setPrimaryKeyTable (rs.getString ("PKTABLE_NAME"));
				constraintDescriptor.setPrimaryKeyColumn (rs.getString ("PKCOLUMN_NAME"));
	
				tableDescriptor.addConstraint (constraintDescriptor);
			}

			rs.close (); rs = null;
		
			metaData = null;
	
		return tableDescriptor;
	}
	
	

	
	/**
	 * Opens a connection the same way as getTableDescriptor, the standard one for a null document,
	 * and closes it after delegating; failures are rewrapped with their message only.
	 */
	public synchronized DBTableDescriptor [] getTableDescriptors (Document dConn, String sSchema, String sTableFilter, boolean bHeaderOnly) throws Exception {
		
		Connection connMeta = null;
		
		DBTableDescriptor [] tableDescriptors = null;
		
		try {
			
			if (dConn == null)
				connMeta = ConnectionManager.getStandardConnection();
			else
				connMeta = new JdbcConnectionSet (dConn).getConnection ();
			
			tableDescriptors = getTableDescriptors (connMeta, sSchema, sTableFilter, bHeaderOnly);
			
		} catch (Exception ex) {

			throw new Exception ("Exception retrieving table information: " + ex.getMessage ());

		} finally {

			try {

				connMeta.close ();connMeta = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

		return tableDescriptors;
		
	
	}
	
	/**
	 * Returns all table desriptors for a certain schema and table filter.
	 *
	 * @return						all table descriptiors for schema and with table filter.
	 * @param	sSchema				Name of the SQL user.
	 * @param	sTableFilter		Name of the table.
	 */
	public DBTableDescriptor [] getTableDescriptors (Connection connMeta, String sSchema, String sTableFilter, boolean bHeaderOnly) throws Exception  {


		// Works in three passes on the caller's connection: list matching tables, views and
		// synonyms into descriptors, attach table comments, then, unless bHeaderOnly is set, load
		// keys, columns and constraints for each descriptor. The returned array keeps the listing
		// order.
		Vector vDescriptors = new Vector ();
		
			DatabaseMetaData metaData = connMeta.getMetaData ();

			String sDbTyp = new String ();
			String sCat = null;
			boolean bCatalog = false;

			try {

				sDbTyp = metaData.getDatabaseProductName ();

			} catch (Exception ex) {

				throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
			}

			// Only the schema is upper-cased for Oracle; the table filter is used as given.
			if (sDbTyp.equals ("Oracle")) {

				sSchema = sSchema.toUpperCase ();
				sCat = "%";
			}

			if (sDbTyp.startsWith ("Microsoft")) {

				sCat = connMeta.getCatalog ();

			}

			// Unlike the single-table lookup, DB2 always checks whether the driver reports
			// schemas, and swaps schema into the catalog when it reports none. As in the
			// single-table lookup, so does a name other than "" or "%" without a catalog chosen.
			if ("%".equals (sCat) || sDbTyp.startsWith ("DB2") || sCat == null && sSchema != null && !sSchema.equals ("") && !sSchema.equals ("%")) {	// Schema und Catalog vertauschen. Schema kann nicht ausgefiltert werden.

				ResultSet rs = connMeta.getMetaData().getSchemas ();

				if (!rs.next ()) {

					sCat = sSchema;
					sSchema = "";
					bCatalog = true;
				}

				rs.close (); rs = null;
			}

			if ((sSchema == null || sSchema.equals ("")) && (sDbTyp.equals ("Oracle") || sDbTyp.startsWith ("Microsoft"))) {

				sSchema = "%";
			}

			if (sDbTyp.equals ("SQLBase")) {

				sSchema = "";
				sCat = "%";
			}

			// Synonyms are requested besides tables and views, unlike getTableOwner.
			String[] sArten = new String[3];

			sArten[0] = "TABLE"; sArten[1] = "VIEW"; sArten[2] = "SYNONYM";

			String sAS400Cat = new String ();

			// Same AS/400 catalog substitution as in the single-table lookup.
			if (sDbTyp.startsWith ("DB2") && sDbTyp.indexOf ("400") > -1) {

				ResultSet rs_test = connMeta.getMetaData().getCatalogs ();

				while (rs_test.next ()) {

					sAS400Cat = rs_test.getString ("TABLE_CAT");
				}

				rs_test.close (); rs_test = null;

				if (sAS400Cat.length () > 0) {

					sCat = sAS400Cat;
				}
			}

			// A filter without a trailing "%" becomes a prefix pattern. A filter that already ends
			// in "%" is used as given. Example: "ORD"
			// becomes "ORD%", while "ORD%" stays "ORD%". A null filter throws a
			// NullPointerException.
			if (!sTableFilter.endsWith ("%"))
				sTableFilter += "%";

			// Holds the previous row's table name so adjacent duplicate rows can be collapsed.
			String sTableRes = new String ();

			//Lese alle Tabellenbasisinformationen.

			ResultSet rs = connMeta.getMetaData ().getTables (sCat, sSchema, sTableFilter, sArten);

			// Only consecutive rows with the same TABLE_NAME collapse: rows ORD (schema A) and ORD
			// (schema B) give one descriptor, but ORD, ITEM, ORD give three. The first row's
			// TABLE_TYPE decides the type.
			while (rs.next ()) {

				String sTable = rs.getString ("TABLE_NAME");

				if (!sTable.equals (sTableRes)) {

					//TableDsecriptoren anlegen.

					DBTableDescriptor tableDescriptor = new DBTableDescriptor ();

					// After the swap each descriptor keeps the catalog as its schema name, which the
					// single-table lookup takes as the catalog again.
					tableDescriptor.setSchema (bCatalog ? sCat : sSchema);
					tableDescriptor.setName (sTable);

					// The type match ignores case; any type other than view or synonym, for
					// example "SYSTEM TABLE", is recorded as TYPE_TABLE.
					String sType = rs.getString ("TABLE_TYPE");

					String [] sValue = new String [2];
					sValue[0] = sTable;

					if (sType.toLowerCase ().compareTo ("view") == 0) {

						tableDescriptor.setType (DBTableDescriptor.TYPE_VIEW);
					
					} else if (sType.toLowerCase ().compareTo ("synonym") == 0){

						tableDescriptor.setType (DBTableDescriptor.TYPE_SYNONYM);
					
					} else {
						
						tableDescriptor.setType (DBTableDescriptor.TYPE_TABLE);
					}
					
					vDescriptors.addElement (tableDescriptor);
					
					sTableRes = sTable;

				}
				
			}

			rs.close (); rs = null;
			
			// Comment pass over the descriptors collected above.
			Iterator iDescriptors = vDescriptors.iterator ();
			
			//Lese Tabellenkommentare.

			while (iDescriptors.hasNext ()) {

				String sComment = new String ("");

				DBTableDescriptor tableDescriptor = (DBTableDescriptor)iDescriptors.next ();

				// Oracle table comments are read by owner and name, with the adjusted sSchema
				// shared by all descriptors as owner; a failed lookup leaves the comment empty.
				if (sDbTyp.equals ("Oracle")) {

					try {

						PreparedStatement stComment = connMeta.
																			prepareStatement ("select comments from all_tab_comments  where owner = ? and table_name = ? ");

						stComment.setString (1, sSchema);
						stComment.setString (2, tableDescriptor.getName ());

						ResultSet rsComment = stComment.executeQuery ();

						if (rsComment.next ()) {

							sComment = rsComment.getString (1);
						}

						rsComment.close (); rsComment = null;
						stComment.close (); stComment = null;

					} catch (Exception ex) {

					}

				} else if (sDbTyp.startsWith ("Microsoft")) {

					// The version lookup sits outside the try, so an error from
					// ConnectionManager.getDBVersion leaves the whole method, unlike failures of
					// the comment query itself.
					int nVersion = ConnectionManager.getDBVersion ();

					String sSQL = new String ();

					// Unlike the single-table lookup, the join also requires smallid or minor_id
					// 0, which excludes the per-column rows that the column lookups match by
					// position.
					if (nVersion <= 8) {

						sSQL = "select s.value from INFORMATION_SCHEMA.tables i_s " +
								" left outer join sysproperties s " +
								" on s.id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) and s.smallid = 0 " +
								" where i_s.TABLE_NAME = ? ";

					} else {

						sSQL = "select s.value from INFORMATION_SCHEMA.tables i_s " +
								" left outer join sys.extended_properties s " +
								" on s.major_id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) and s.minor_id = 0 " +
								" where i_s.TABLE_NAME = ? ";

					}

					try {

						PreparedStatement stComment = connMeta.
																			prepareStatement (sSQL);

						stComment.setString (1, tableDescriptor.getName ());

						ResultSet rsComment = stComment.executeQuery ();

						while (rsComment.next ()) {

							try {

								String sCommentTemp = rsComment.getString (1);	

								if (sCommentTemp != null && !sCommentTemp.toLowerCase ().equals ("null") && sCommentTemp.length () > 0) {

									if (sComment.length () > 0)
										sComment += "\r\n";

									sComment += sCommentTemp;
								}

							} catch (Exception ex) {

							}
						}

						rsComment.close (); rsComment = null;
						stComment.close (); stComment = null;

					} catch (Exception ex) {

					}
				}

				tableDescriptor.setComment (sComment);
			}
			
			// In header-only mode the passed-in connection stays open; the caller owns it.
			if (bHeaderOnly) {
				
				// Copies in listing order; in this mode keys and columns stay unloaded.
				DBTableDescriptor[] descriptors = new DBTableDescriptor[vDescriptors.size ()];
				
				for (int i = 0; i < descriptors.length; i++) {
		
					descriptors[i] = (DBTableDescriptor) vDescriptors.get (i);
		
				}
				
				return descriptors;
			}
					
			
			
			//Vervollständige Tabellendeskriptoren.

			iDescriptors = vDescriptors.iterator ();
			
			// Completion pass: the same steps as the single-table lookup, using the shared catalog
			// and schema values for every table rather than each descriptor's own schema, and
			// without resetting name or schema afterwards.
			while (iDescriptors.hasNext ()) {

				DBTableDescriptor tableDescriptor = (DBTableDescriptor)iDescriptors.next ();

				//Bestimme Primärschlüssel

				LinkedList lPrimaryKeyColumns = new LinkedList ();
				LinkedList lPrimaryKeyNames = new LinkedList ();

				ResultSet rsPrimaryKeys = metaData.getPrimaryKeys (sCat, sSchema, tableDescriptor.getName ());

				while (rsPrimaryKeys.next ()) {

					String sKey = rsPrimaryKeys.getString ("COLUMN_NAME");
					String sName = rsPrimaryKeys.getString ("PK_NAME");

					lPrimaryKeyColumns.addLast (sKey);
					lPrimaryKeyNames.addLast (sName);			
				}

				rsPrimaryKeys.close (); rsPrimaryKeys = null;

				//Bestimme Spalten

				rs = connMeta.getMetaData().getColumns (sCat, sSchema, tableDescriptor.getName (), "%");

				while (rs.next ()) {

					DBColumnDescriptor columnDescriptor = new DBColumnDescriptor ();

					String sDefault = new String ();

					try {

						sDefault = rs.getString ("COLUMN_DEF");
					
					} catch (Exception ex) {

						System.out.println ("Exception reading column defaults: " + ex.getMessage ());
					}

					// Same parenthesis stripping for Microsoft defaults as in the single-table
					// lookup.
					if (sDefault != null) {

						if (sDbTyp.startsWith ("Microsoft")) {

							if (sDefault.startsWith ("(")) {

								sDefault = sDefault.substring (1);
							}

							if (sDefault.endsWith (")")) {

								sDefault = sDefault.substring (0, sDefault.length () - 1);
							} 
						} 

						columnDescriptor.setDefault (sDefault);
					}

					String sColumnName = rs.getString ("COLUMN_NAME");

					columnDescriptor.setName (sColumnName);
					columnDescriptor.setVisile (true);

					if (lPrimaryKeyColumns.contains (sColumnName)) {

						columnDescriptor.setPrimaryKey (true);
					}

					columnDescriptor.setDataType (rs.getInt ("DATA_TYPE"));
					columnDescriptor.setDataTypeDescription (rs.getString ("TYPE_NAME"));
					columnDescriptor.setLength (rs.getInt ("COLUMN_SIZE"));
					columnDescriptor.setScale (rs.getInt ("DECIMAL_DIGITS"));

					int nNullable = rs.getInt ("NULLABLE");

					if (nNullable == 0) {

						columnDescriptor.setNullable (false);

					} else {

						columnDescriptor.setNullable (true);
					}

					// Created fresh per column so one column's comment does not carry into the
					// next.
					String sComment = new String ("");

					String sRemarks = rs.getString ("REMARKS");

					if (sRemarks != null) {

						sComment = sRemarks;
					}
			
					try {

						if (sDbTyp.equals ("Oracle")) {

							PreparedStatement stComment = connMeta.
																				prepareStatement ("select comments from all_col_comments  where table_name = ? and column_name = ? ");

							stComment.setString (1, tableDescriptor.getName ());
							stComment.setString (2, columnDescriptor.getName ());

							ResultSet rsComment = stComment.executeQuery ();
							
							if (rsComment.next ()) {

								sComment = rsComment.getString (1);
							}

							rsComment.close (); rsComment = null;
							stComment.close (); stComment = null;

						} else if (sDbTyp.startsWith ("Microsoft")) {

							int nVersion = ConnectionManager.getDBVersion ();

							String sSQL = new String ();

							if (nVersion <= 8) {

								sSQL = "select s.value from INFORMATION_SCHEMA.columns i_s " +
										" left outer join sysproperties s " +
										" on s.id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) and s.smallid = i_s.ORDINAL_POSITION  " +
										" where i_s.TABLE_NAME = ? and i_s.COLUMN_NAME = ? ";

							} else {

								sSQL = "select s.value from INFORMATION_SCHEMA.columns i_s " +
										" left outer join sys.extended_properties s " +
										" on s.major_id = OBJECT_ID( i_s.TABLE_SCHEMA + '.' + i_s.TABLE_NAME ) and s.minor_id = i_s.ORDINAL_POSITION  " +
										" where i_s.TABLE_NAME = ? and i_s.COLUMN_NAME = ? ";

							}

							PreparedStatement stComment = connMeta.
																				prepareStatement (sSQL);

							stComment.setString (1, tableDescriptor.getName ());
							stComment.setString (2, columnDescriptor.getName ());

							ResultSet rsComment = stComment.executeQuery ();
							
							while (rsComment.next ()) {

								try {

									String sCommentTemp = rsComment.getString (1);	
									
									if (sCommentTemp != null && !sCommentTemp.toLowerCase ().equals ("null") && sCommentTemp.length () > 0) {
										
										if (sComment.length () > 0)
											sComment += "\r\n";
										
										sComment += sCommentTemp;
									}
								
								}
								
								catch (Exception ex) {
								
								}
							
							}

							rsComment.close (); rsComment = null;
							stComment.close (); stComment = null;
						}

						columnDescriptor.setComment (sComment);

					} catch (Exception ex2) {

						System.out.println ("Exception retrieving comment: " + ex2.getMessage ());
					}

					// The column is added even when its comment lookup failed.
					tableDescriptor.addColumn (columnDescriptor);
				}

				rs.close (); rs = null;

				//Bestimme Fremdschlüssel

				rs = connMeta.getMetaData().getImportedKeys (sCat, sSchema, tableDescriptor.getName ());

				// Foreign keys of this table, then keys of other tables that reference it, go into
				// one list as in the single-table lookup.
				while (rs.next ()) {

					DBConstraintDescriptor constraintDescriptor = new DBConstraintDescriptor ();

					constraintDescriptor.setName (rs.getString ("FK_NAME"));
					constraintDescriptor.setForeignKeyTable (rs.getString ("FKTABLE_NAME"));
					constraintDescriptor.setForeignKeyColumn (rs.getString ("FKCOLUMN_NAME"));
					constraintDescriptor.setPrimaryKeyTable (rs.getString ("PKTABLE_NAME"));
					constraintDescriptor.setPrimaryKeyColumn (rs.getString ("PKCOLUMN_NAME"));
	
					tableDescriptor.addConstraint (constraintDescriptor);
				}

				rs.close (); rs = null;
	
				//Bestimme Referenzschlüssel

				rs = connMeta.getMetaData().getExportedKeys (sCat, sSchema, tableDescriptor.getName ());

				while (rs.next ()) {

					DBConstraintDescriptor constraintDescriptor = new DBConstraintDescriptor ();

					constraintDescriptor.setName (rs.getString ("FK_NAME"));
					constraintDescriptor.setForeignKeyTable (rs.getString ("FKTABLE_NAME"));
					constraintDescriptor.setForeignKeyColumn (rs.getString ("FKCOLUMN_NAME"));
					constraintDescriptor.setPrimaryKeyTable (rs.getString ("PKTABLE_NAME"));
					constraintDescriptor.setPrimaryKeyColumn (rs.getString ("PKCOLUMN_NAME"));
	
					tableDescriptor.addConstraint (constraintDescriptor);
				}

				rs.close (); rs = null;
			}

			metaData = null;
  	
  			
  	
  			// Same copy as in header-only mode, now with complete descriptors.
  			DBTableDescriptor[] descriptors = new DBTableDescriptor[vDescriptors.size ()];
	
			for (int i = 0; i < descriptors.length; i++) {
	
				descriptors[i] = (DBTableDescriptor) vDescriptors.get (i);
	
			}
			
			return descriptors;

	}
	
	
	
	

	/**
	 * Returns a frame tabledescriptor for a result-set with a query.
	 *
	 * @return					Frame tabledescriptor for result-set with the coloums.
	 * @param	sQuery			SQL-Query.
	 */
	public synchronized DBTableDescriptor
		getTableDescriptorFromQuery (String sQuery, String sName) throws Exception {

		// Uses the standard connection; the descriptor created here is replaced by the delegate's
		// result, which may come from SessionCache.
		DBTableDescriptor tableDescriptor = new DBTableDescriptor ();
		tableDescriptor.setName (sName);

		Connection connMeta = null;

		try {

			connMeta = ConnectionManager.getStandardConnection();
			
			tableDescriptor = getTableDescriptorFromQuery (connMeta, sQuery, sName);
			
		} catch (Exception ex) {

			// Rewrapped with the message only; the delegate's message already carries the query
			// and its step log.
			throw new Exception (ex.getMessage ());

		} finally {

			try {

				connMeta.close ();connMeta = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

		return tableDescriptor;
	}

	/**
	 * Returns a frame tabledescriptor for a result-set with a query.
	 *
	 * @return					Frame tabledescriptor for result-set with the coloums.
	 * @param	sQuery			SQL-Query.
	 */
	public synchronized DBTableDescriptor
		getTableDescriptorFromQuery (Document dConn, String sQuery, String sName) throws Exception {

		DBTableDescriptor tableDescriptor = new DBTableDescriptor ();
		tableDescriptor.setName (sName);

		Connection connMeta = null;

		try {

			// A null document means the standard connection, as elsewhere; the connection is
			// closed once the metadata is read.
			if (dConn == null)
				connMeta = ConnectionManager.getStandardConnection();
			else
				connMeta = new JdbcConnectionSet (dConn).getConnection ();
			
			tableDescriptor = getTableDescriptorFromQuery (connMeta, sQuery, sName);
			
		} catch (Exception ex) {

			throw new Exception (ex.getMessage ());

		} finally {

			try {

				connMeta.close ();connMeta = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

		return tableDescriptor;
	}

	/**
	 * Reads metadata for a Datasource's query on a connection that DatabaseConnectionManager opens
	 * from its connection descriptor. The connection is opened before the try, so a failure there
	 * leaves nothing to close; later failures close it and propagate unchanged.
	 */
	public synchronized DBTableDescriptor
	getTableDescriptorFromQuery (Datasource dsource) throws Exception {
		
		Connection connMeta = new DatabaseConnectionManager ().getConnection (
			dsource.getConnectionDescriptor ());
		
		DBTableDescriptor tableDescriptor = null;
		
		try {

			tableDescriptor = getTableDescriptorFromQuery (connMeta, dsource.getQuery (), dsource.getName ());

		} finally {

			connMeta.close (); connMeta = null;
		}

		return tableDescriptor;
	}
	
	/**
	 * Turns an insert, delete or update statement into a query that names the touched columns and
	 * returns no rows, then reads its metadata on the target's own connection, which is closed
	 * afterwards. Any other statement returns null without connecting.
	 */
	public synchronized DBTableDescriptor
	getTableDescriptorFromStatement (Datatarget dtarget) throws Exception {
		
		String statement = dtarget.getStatement ();
		
		// Leading spaces, CR and LF are removed so the keyword test sees the first word; tabs are
		// not removed.
		while (statement.startsWith (" ") || statement.startsWith ("\r") || statement.startsWith ("\n"))
			statement = statement.substring (1);
		
		String table = null;
		String items = null;

		// The first word decides the statement kind, ignoring case; the helper pairs below parse
		// the table and the column list.
		if (statement.toLowerCase ().startsWith ("insert")) {
			
			table = getTableFromInsertStatement (statement);
			items = getItemsStringFromInsertStatement (statement);
			
		} else if (statement.toLowerCase ().startsWith ("delete")) {

			table = getTableFromDeleteStatement (statement);
			items = getItemsStringFromDeleteStatement (statement);
			
		} else if (statement.toLowerCase ().startsWith ("update")) {

			table = getTableFromUpdateStatement (statement);
			items = getItemsStringFromUpdateStatement (statement);
			
		} else
			return null;
		
		// Example: "insert into T (A, B) values (?, ?)" gives "select A, B from T where 1 = 0";
		// the false condition keeps the result empty while its metadata still lists A and B. The
		// delegate caches by this generated text, so repeated statements of the same shape can be
		// served from the cache.
		StringBuffer queryBuffer = new StringBuffer ();
		queryBuffer.append ("select ");
		queryBuffer.append (items);
		queryBuffer.append (" from ");
		queryBuffer.append (table);
		queryBuffer.append (" where 1 = 0");
	
		
		Connection connMeta = new DatabaseConnectionManager ().getConnection (
			dtarget.getConnectionDescriptor ());
		
		DBTableDescriptor tableDescriptor = null;
		
		try {

			tableDescriptor = getTableDescriptorFromQuery (connMeta, queryBuffer.toString (), dtarget.getName ());

		} finally {

			connMeta.close (); connMeta = null;
		}

		return tableDescriptor;
	}
	
	/**
	 * Extracts the table of an insert as the text between the first "into" (any case) and the
	 * first "(": "insert into T (A) values (1)" gives "T". Null or empty input gives "". A
	 * statement lacking "(", ")" or "into" throws, and one whose first "(" comes before "into"
	 * makes substring throw.
	 */
	public String getTableFromInsertStatement (String insertStatement) throws Exception {
		
		if (insertStatement == null || insertStatement.length () == 0)
			return new String ();;
		
		int nBracketStart = insertStatement.indexOf ("(");
		int nBracketStop = insertStatement.indexOf (")");
		int nInto = insertStatement.toLowerCase ().indexOf ("into");
		
		if (nBracketStart == -1 || nBracketStop == -1 || nInto == -1)
			throw new Exception ("cannot analyze statement.");
		
		String table = insertStatement.substring (nInto + "into".length (), nBracketStart).trim ();
		
		while (table.startsWith (" "))
			table = table.substring (1);
		
		while (table.endsWith (" "))
			table = table.substring (0, table.length () - 1);
		
		return table;
		
	}
	
	
	/**
	 * Returns the raw text inside the first pair of parentheses: "insert into T (A, B) values (1,
	 * 2)" gives "A, B", spacing kept.
	 */
	public String getItemsStringFromInsertStatement (String insertStatement) throws Exception {
		
		if (insertStatement == null || insertStatement.length () == 0)
			return new String ();;
		
		int nBracketStart = insertStatement.indexOf ("(");
		int nBracketStop = insertStatement.indexOf (")");
		
		if (nBracketStart == -1 || nBracketStop == -1)
			throw new Exception ("cannot analyze statement.");
		
		String items = insertStatement.substring (nBracketStart + 1, nBracketStop);
		
		return items;
	}
	
	/**
	 * Takes the first word after the first "from" (any case): "delete from T where A = ?" gives
	 * "T". Without "from", or for null or empty input, the result is "".
	 */
	public String getTableFromDeleteStatement (String deleteStatement) throws Exception {
		
		if (deleteStatement == null || deleteStatement.length () == 0)
			return new String ();
		
		int nIndex = deleteStatement.toLowerCase ().indexOf ("from");
		
		if (nIndex == -1)
			return new String ();
		
		String table = deleteStatement.substring (nIndex + 4, deleteStatement.length ());
		
		while (table.toLowerCase ().startsWith (" "))
			table = table.substring (1);
		
		nIndex = table.indexOf (" ");
		
		if (nIndex > -1)
			table = table.substring (0, nIndex);
		
		return table;
	}
	
	/**
	 * Collects the column names compared in the where clause: each "=" ends an item, and the item
	 * is the last word before it. Trace for "delete from T where A = ? and B = ?": the tail is "A
	 * = ? and B = ?", the first item "A", the rest " ? and B = ?", whose candidate "? and B" is
	 * reduced to "B"; the result is " A, B" with a leading space. No where clause gives "".
	 */
	public String getItemsStringFromDeleteStatement (String deleteStatement) throws Exception {
		
		if (deleteStatement == null || deleteStatement.length () == 0)
			return new String ();;
		
		String items = new String ();

		String tempString = deleteStatement;
		
		int nIndex = tempString.toLowerCase ().indexOf ("where");
		
		if (nIndex == -1)
			return new String ();
		
		tempString = tempString.substring (nIndex + 5, tempString.length ());
		
		while (tempString.toLowerCase ().startsWith (" "))
			tempString = tempString.substring (1);
		
		for (int i = 0; i < tempString.length (); i++) {
			
			nIndex = tempString.indexOf ("=");
			
			if (nIndex == -1)
				break;
			
			String item = tempString.substring (0, nIndex);
			
			tempString = tempString.substring (nIndex + 1);
			
			while (item.startsWith (" "))
				item = item.substring (1);
			
			while (item.endsWith (" "))
				item = item.substring (0, item.length () - 1);
			
			nIndex = item.lastIndexOf (" ");
			
			if (nIndex > -1)
				item = item.substring (nIndex + 1);
			
			if (item.length () > 0)
				items += " " + item + ",";
			 
		}
		
		// Drops the trailing comma added after the last item.
		items = items.substring (0, items.length () - 1);
		
		return items;
	}
	
	/**
	 * Expects the statement to start with "update" and one separator, as
	 * getTableDescriptorFromStatement ensures; the fixed-length cut removes both. Null or empty
	 * input, or a statement without a standalone "set", gives "".
	 */
	public String getTableFromUpdateStatement (String updateStatement) throws Exception {
		
		if (updateStatement == null || updateStatement.length () == 0)
			return new String ();

		String table = updateStatement.substring ("update ".length ());

		while (table.startsWith (" ") || table.startsWith ("\r") || table.startsWith ("\n"))
			table = table.substring (1);

		// The first "set" that stands as its own word ends the table name, so a name such as
		// "asset" stays whole.
		Matcher setMatcher = SET_WORD.matcher (table.toLowerCase ());
		int nIndex = setMatcher.find () ? setMatcher.start () : -1;
		
		if (nIndex == -1)
			return new String ();
		
		table = table.substring (0, nIndex);
		
		while (table.toLowerCase ().endsWith (" "))
			table = table.substring (0, table.length () - 1);
		
		return table;
	}
	
	/**
	 * Collects the assigned columns from the set list followed by the columns compared in the
	 * where clause. Trace for "update T set A = ?, B = ? where C = ?": the set part " A = ?, B =
	 * ?" gives "A" and then, after the last comma, "B"; the where part " C = ?" gives "C"; the
	 * result is " A, B, C". A statement without a where clause, or without a standalone "set",
	 * returns "".
	 */
	public String getItemsStringFromUpdateStatement (String updateStatement) throws Exception {
		
		String items = new String ();

		
		Matcher setMatcher = SET_WORD.matcher (updateStatement.toLowerCase ());
		// start() points at the whitespace before "set", so adding 1 here and "set".length() below
		// skips exactly the keyword.
		int nIndex = setMatcher.find () ? setMatcher.start () + 1 : -1;
	
		if (nIndex == -1)
			return items;
		
		updateStatement = updateStatement.substring (nIndex + "set".length ());
		
		String updateStatementWhereClause = new String ();
		
		nIndex = updateStatement.toLowerCase ().indexOf (" where");
		
		if (nIndex == -1) {
			
			nIndex = updateStatement.toLowerCase ().indexOf ("where ");
		
			if (nIndex == -1)
				return items;
		}
		
		// " where" and "where " are both six characters long, so this skips whichever form was
		// found.
		updateStatementWhereClause = updateStatement.substring (nIndex + "where ".length ());
		
		updateStatement = updateStatement.substring (0, nIndex);
		
		for (int i = 0; i < updateStatement.length (); i++) {
			
			nIndex = updateStatement.indexOf ("=");
			
			if (nIndex == -1)
				break;
			
			String item = updateStatement.substring (0, nIndex);
			// Everything up to the last comma belongs to the previous assignment's value, so only
			// the text after it names the column.
			int nComma = item.lastIndexOf (",");
			
			if (nComma > -1)
				item = item.substring (nComma + 1);
			
			updateStatement = updateStatement.substring (nIndex + 1);
			
			while (item.startsWith (" "))
				item = item.substring (1);
			
			while (item.endsWith (" "))
				item = item.substring (0, item.length () - 1);
			
			items += " " + item + ",";
			 
		}

		//Where-Klausel
		
		String [] whereClauseParts = updateStatementWhereClause.split (" and ");
		
		// Where conditions are split on the exact lower-case text " and ", and each part is
		// reduced to the name before its "=".
		for (int nPart = 0; nPart < whereClauseParts.length; nPart++) {
		
			for (int i = 0; i < whereClauseParts[nPart].length (); i++) {
			
				nIndex = whereClauseParts[nPart].indexOf ("=");
				
				if (nIndex == -1)
					break;
				
				String item = whereClauseParts[nPart].substring (0, nIndex);
				
				int nComma = item.lastIndexOf (",");
				
				if (nComma > -1)
					item = item.substring (nComma + 1);
				
				whereClauseParts[nPart] = whereClauseParts[nPart].substring (nIndex + 1);
				
				while (item.startsWith (" "))
					item = item.substring (1);
				
				while (item.endsWith (" "))
					item = item.substring (0, item.length () - 1);
				
				items += " " + item + ",";
				 
			}
		
		}
			

		items = items.substring (0, items.length () - 1);
		
		return items;
	}
	
	
	
	/**
	 * Returns a frame tabledescriptor for a result-set with a query.
	 *
	 * @return					Frame tabledescriptor for result-set with the coloums.
	 * @param	sQuery			SQL-Query.
	 */
	public synchronized DBTableDescriptor
		getTableDescriptorFromQuery (Connection connMeta, String sQuery, String sName) throws Exception {

		// sbLog records each step and is only surfaced in the exception message when building the
		// metadata fails.
		StringBuffer sbLog = new StringBuffer ();

		// A null or empty query returns null and is neither run nor cached.
		if (sQuery == null || sQuery.length () == 0)
			return null;
		
		sbLog.append ("Query in MetaDataManager: " + sQuery + "\r\n\r\n");

		DBTableDescriptor tableDescriptor = new DBTableDescriptor ();

		// A cached descriptor is looked up by the query text and returned only while bUseCache is
		// set.
		if (SessionCache.get (sQuery) != null && bUseCache) {

			tableDescriptor = SessionCache.get (sQuery);

			sbLog.append ("Query im Cache gefunden.\r\n\r\n");

			return tableDescriptor;
		}

		sbLog.append ("Query wurde noch nicht ausgeführt, baue Metadaten neu auf.\r\n\r\n");

		tableDescriptor.setName (sName);

		try {

			PreparedStatement stMeta = null;

			String sQueryTemp = sQuery;
			DBQuery dbQuery = null;

			// Only the part before the first lower-case "union select" is examined, since the
			// first branch of a union determines the result columns.
			if (sQueryTemp.indexOf ("union select") > -1) {

				sQueryTemp = sQueryTemp.substring (0, sQueryTemp.indexOf ("union select"));
			}

			if (sQueryTemp == null) {

				sbLog.append ("Preparing metadata-statement and setting the variables to NULL without tempQuery.\r\n");

				stMeta = connMeta.prepareStatement(sQuery);

				int nVariablesCount = getNumberOfVariables (sQuery);

				for (int i = 0; i < nVariablesCount; i++) {

					stMeta.setNull ((i + 1), Types.CHAR);
				}

				dbQuery = new DBQuery (sQuery);

			} else {

				// sGroupOrder will hold a trailing group by or order by clause that is cut off
				// and, when it follows the where clause, re-appended after the rewrite.
				String sGroupOrder = new String ("");

				if (sQueryTemp.indexOf ("union select") == -1) {

					// The last where is searched in several spellings with spaces or CRLF,
					// ignoring case; the first spelling that is found wins.
					int nWhereIndex = sQueryTemp.toLowerCase().lastIndexOf ("where ");

					if (nWhereIndex == -1)
						nWhereIndex = sQueryTemp.toLowerCase().lastIndexOf (" where\r\n");
					if (nWhereIndex == -1)
						nWhereIndex = sQueryTemp.toLowerCase().lastIndexOf ("\r\nwhere");
					if (nWhereIndex == -1)
						nWhereIndex = sQueryTemp.toLowerCase().lastIndexOf ("where\r\n ");

					// Group by is preferred: order by is searched only when no group by form is
					// found, so in "... group by a order by a" the tail starts at "group by" and
					// holds both clauses.
					int nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf ("group by ");

					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf (" group by");
					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf ("\r\ngroup by");
					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf ("group by\r\n");

					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf ("order by ");
					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf (" order by");
					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf ("\r\norder by");
					if (nOrderIndex == -1)
						nOrderIndex = sQueryTemp.toLowerCase().lastIndexOf ("order by\r\n");

					// The character just before the clause, expected to be its separator, is
					// dropped together with it.
					if (nOrderIndex > 1) {

						sGroupOrder = sQueryTemp.substring (nOrderIndex);
						sQueryTemp = sQueryTemp.substring (0, nOrderIndex - 1);
					}

					boolean tryOptimizedQuery = true;

					ResultSet rsTest = null;

					try {

						if (tryOptimizedQuery) {

							// With a where clause, its conditions are cut off and replaced by "
							// where 1 = 0 ", so the query returns no rows and parameters inside
							// the removed conditions disappear. Trace: "select a from t where x =
							// ? order by a" becomes "select a from t where 1 = 0  order by a" with
							// no parameters left.
							if (nWhereIndex > 0) {
								//bedingungen schon vorhanden

								sQueryTemp = sQueryTemp.substring (0, nWhereIndex - 1);

								//ersetze mit 1 = 0

								sQueryTemp += " where 1 = 0 ";

							} else {

								// Without a where clause the false condition is added only when
								// the text contains no " in ".
								if (sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
									sQueryTemp += " where 1 = 0 ";
							}

							// The tail is re-appended only when it was found after the where; with
							// no where clause nWhereIndex is -1, so any tail found is re-appended.
							if (nOrderIndex > nWhereIndex) {

								sQueryTemp += " " + sGroupOrder;
							}

							sbLog.append ("Preparing optimized metadata-statement and setting the variables to NULL.\r\n");

							stMeta = connMeta.prepareStatement (sQueryTemp);

							// Every "?" left in the rewritten text is bound to NULL as CHAR, so
							// the statement can run without real values.
							int nVariablesCount = getNumberOfVariables (sQueryTemp);

							for (int i = 0; i < nVariablesCount; i++) {

								stMeta.setNull ((i + 1), Types.CHAR);
							}

							
							dbQuery = new DBQuery (sQueryTemp);
							// Running the rewrite here is the test: if prepare, binding or
							// execution throws, the fallback chain below takes over.
							rsTest = stMeta.executeQuery ();

						} else {

							if (nWhereIndex > 0) {
								//bedingungen schon vorhanden

								if (nOrderIndex >= 0 && nOrderIndex <= nWhereIndex) {
									//bedingungen nach where

									if (nWhereIndex > nOrderIndex && sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
										//ersetze mit 1 = 0 hinter order by
										sGroupOrder += " and 1 = 0 ";
								} else {

									if (sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
										//ersetze mit 1 = 0 hinter where
										sQueryTemp += " and 1 = 0 ";
								}
							} else  {

								if (sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
									//ersetze mit 1 = 0 hinter where
									sQueryTemp += " where 1 = 0 ";
							}

							sbLog.append ("Preparing non-optimized metadata-statement and setting the variables to NULL.\r\n");

							stMeta = connMeta.prepareStatement (sQueryTemp);

							int nVariablesCount = getNumberOfVariables (sQueryTemp);

							for (int i = 0; i < nVariablesCount; i++) {

								stMeta.setNull ((i + 1), Types.CHAR);
							}

							dbQuery = new DBQuery (sQueryTemp);
							rsTest = stMeta.executeQuery ();
						}

					} catch (Exception ex1) {

						// Fallback chain: first the original text with " and 1 = 0 " added to its
						// existing conditions, then the unmodified query with NULL parameters, and
						// last the unmodified query with nothing bound. Each step sets dbQuery to
						// a DBQuery of the text it prepares.
						try {

							rsTest.close (); rsTest = null;

						} catch (Exception ex2) {

							ex2 = null;
						}

						sbLog.append ("Exception executing modified query " + sQuery + ": " +
								"\r\n" + ex1.getMessage () + "\r\ntrying alternative method.\r\n");

						sQueryTemp = sQuery;
						dbQuery = null;

						if (sQueryTemp.indexOf ("union select") > -1) {

							sQueryTemp = sQueryTemp.substring (0, sQueryTemp.indexOf ("union select"));
						}

						// The group/order tail is split off again with the indices from the first
						// pass; in this chain it is not re-appended.
						if (nOrderIndex > 1) {

							sGroupOrder = sQueryTemp.substring (nOrderIndex);
							sQueryTemp = sQueryTemp.substring (0, nOrderIndex - 1);
						}

						try {

							// Trace: "select a from t where x = ?" becomes "select a from t where
							// x = ? and 1 = 0 ", keeping x's parameter, which is bound to NULL
							// below.
							if (nWhereIndex > 0) {
							//bedingungen schon vorhanden

								if (nOrderIndex >= 0 && nOrderIndex <= nWhereIndex) {
									//bedingungen nach where

									if (nWhereIndex > nOrderIndex && sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
										//ersetze mit 1 = 0 hinter order by
										sGroupOrder += " and 1 = 0 ";
								} else {

									if (sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
										//ersetze mit 1 = 0 hinter where
										sQueryTemp += " and 1 = 0 ";
								}
							} else  {

								if (sQueryTemp.toLowerCase ().indexOf (" in ") == -1)
									//ersetze mit 1 = 0 hinter where
									sQueryTemp += " where 1 = 0 ";
							}

							sbLog.append ("Preparing metadata-statement and setting the variables to NULL.\r\n");

							stMeta = connMeta.prepareStatement (sQueryTemp);

							int nVariablesCount = getNumberOfVariables (sQueryTemp);

							for (int i = 0; i < nVariablesCount; i++) {

								stMeta.setNull ((i + 1), Types.CHAR);
							}

							dbQuery = new DBQuery (sQueryTemp);

							rsTest = stMeta.executeQuery ();

						} catch (Exception ex2) {

							try {

								rsTest.close (); rsTest = null;

							} catch (Exception ex3) {

								ex3 = null;
							}

							sbLog.append ("Exception executing modified query " + sQuery + ": " +
									"\r\n" + ex2.getMessage () + "\r\ntrying to use the unmodified query");

							try {


								// Third attempt: the query exactly as given with parameters bound
								// to NULL, so it may return rows.
								stMeta = connMeta.prepareStatement (sQuery);

								int nVariablesCount = getNumberOfVariables (sQuery);

								for (int i = 0; i < nVariablesCount; i++) {

									stMeta.setNull ((i + 1), Types.CHAR);
								}

								dbQuery = new DBQuery (sQuery);
								rsTest = stMeta.executeQuery ();

							} catch (Exception ex3) {

								try {

									rsTest.close (); rsTest = null;

								} catch (Exception ex4) {

									ex4 = null;
								}

								sbLog.append ("Exception executing modified query " + sQuery + ": " +
										"\r\n" + ex3.getMessage () + "\r\nLast attempt with the bare query without variables.");

								// Final attempt without binding; if it also throws, the exception
								// leaves through the outer catch together with the step log.
								stMeta = connMeta.prepareStatement (sQuery);

								dbQuery = new DBQuery (sQuery);
								rsTest = stMeta.executeQuery ();

							}
						}
					}
				}
			}

			sbLog.append ("Building resultset.\r\n");

			// The statement last prepared is executed again here, and its result set supplies the
			// column metadata.
			ResultSet rs = stMeta.executeQuery();
			

			ResultSetMetaData rsMeta = rs.getMetaData ();

			int nCount = rsMeta.getColumnCount ();

			sbLog.append ("Spaltenanzahl: " + nCount + "\r\n\r\n");

			for (int i = 0; i < nCount; i++) {

				DBColumnDescriptor columnDescriptor = new DBColumnDescriptor ();

				columnDescriptor.setName (rsMeta.getColumnName (i + 1));

				// Each result column is matched to a parsed DBQuery item by name or synonym,
				// exactly or ignoring case; the first match supplies the qualified name, and items
				// without a name are skipped.
				DBQueryItem [] queryItem = dbQuery.getQueryItems ();

				if (queryItem != null) {

					for (int j = 0; j < queryItem.length; j++) {

						String sItemName = queryItem [j].getName ();
						
						if (sItemName == null)
							continue;

						if (	queryItem [j].getName ().equals (columnDescriptor.getName ()) || queryItem [j].getName ().toUpperCase ().equals (columnDescriptor.getName ().toUpperCase ()) ||
								queryItem [j].getSynonym ().equals (columnDescriptor.getName ()) || queryItem [j].getSynonym ().toUpperCase ().equals (columnDescriptor.getName ().toUpperCase ())) {

							String sQualifiedName = queryItem [j].getQualifiedName ();

							sbLog.append ("gefunden: " + sItemName + " = " + sQualifiedName + "\r\n");

							if (sQualifiedName != null)
								columnDescriptor.setQualifiedName (sQualifiedName);
							
							break;
						}
					}
				}

				
				
				columnDescriptor.setVisile (true);
				columnDescriptor.setLabel (rsMeta.getColumnLabel (i + 1));
				// Precision is stored as the length; ResultSetMetaData indexes start at 1, hence i
				// + 1.
				columnDescriptor.setLength (rsMeta.getPrecision (i + 1));
				columnDescriptor.setScale (rsMeta.getScale (i + 1));
				columnDescriptor.setDataType (rsMeta.getColumnType (i + 1));
				
				sbLog.append (columnDescriptor.getName () + ": TextfieldType " + columnDescriptor.getDataTypeForValidatedTextField () + "; realType " + columnDescriptor.getDataType () + "; Scale " + columnDescriptor.getScale () + "\r\n");

				// Same rule as for table columns: only columnNoNulls (0) marks a column not
				// nullable, and unknown counts as nullable.
				int nNullable = rsMeta.isNullable (i + 1);

				if (nNullable == 0) {

					columnDescriptor.setNullable (false);

				} else {

					columnDescriptor.setNullable (true);
				}

				sbLog.append ("Descriptor " + i + ": " + columnDescriptor.toString () + "\r\n");

				tableDescriptor.addColumn (columnDescriptor);
			}

			rs.close (); rs = null;
			stMeta.close (); stMeta = null;

		} catch (Exception ex) {

			// The message carries the query, the step log and the last error message.
			throw new Exception ("Exception getting query-metadata of query " + sQuery + "\r\n" +
					sbLog.toString () + ": \r\n" + ex.getMessage ());
		}

		// The result is stored even while bUseCache is false, so enabling the cache later can
		// return descriptors built in the meantime; removeQueryFromCache is the way to drop one.
		SessionCache.put (sQuery, tableDescriptor);

		return tableDescriptor;
	}

	/**
	 * Passes the query text to SessionCache.removeQuery, the counterpart of the put in
	 * getTableDescriptorFromQuery.
	 */
	public void removeQueryFromCache (String sQuery) {
		
		SessionCache.removeQuery (sQuery);
	}

	/**
	 * Drops the mentioned table.
	 *
	 * @param	tableDescriptor		Descriptor of the table to be dropped.
	 */
	public void dropTable (DBTableDescriptor tableDescriptor) throws Exception, SQLException {

		// Keeps a copy before dropping: unless the name already starts with "del_", any old
		// "del_<name>" table is dropped (errors printed and ignored), then Oracle copies with
		// "create table ... as select" and Microsoft with "select ... into"; other products get no
		// copy. Each statement is committed on its own, so a failing final drop leaves the copy in
		// place. Example: "ORDERS" is copied to "del_ORDERS" and then dropped.
		if (tableDescriptor == null) {

			throw new Exception ("TableDescriptor not set!");
		}

		String sDbTyp = new String ();

		try {

			sDbTyp = ConnectionManager.getDbTyp();

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
		}

		Connection connDrop = null;

		try {

			String sSQL = new String ();

			connDrop = ConnectionManager.getStandardConnection();

			if (!tableDescriptor.getName ().startsWith ("del_")) {

				String sDelTable = "del_" + tableDescriptor.getName ();

				try {

					sSQL = "drop table " + sDelTable;

					Statement copyStatement = connDrop.createStatement ();

					copyStatement.execute (sSQL);
					copyStatement.close ();
					copyStatement = null;
					connDrop.commit ();
					
				} catch (Exception ignore) {
					
					System.out.println (ignore.getMessage ());
				}

				if (sDbTyp.toLowerCase ().startsWith ("oracle")) {

					sSQL = "create table " + sDelTable + " as select * from "
							+ tableDescriptor.getName ();
					Statement copyStatement = connDrop.createStatement ();
					copyStatement.execute (sSQL);
					copyStatement.close ();
					copyStatement = null;
					connDrop.commit ();
				} else if (sDbTyp.toLowerCase ().startsWith ("microsoft")) {

					sSQL = "select * into " +  sDelTable + " from " + tableDescriptor.getName ();
					Statement copyStatement = connDrop.createStatement ();
					copyStatement.execute (sSQL);
					copyStatement.close ();
					copyStatement = null;
					connDrop.commit ();

				}

			}

			// The drop runs for every table, copied or not; a table already named "del_..." is
			// dropped without a copy.
			sSQL = "drop table " + tableDescriptor.getName ();

			Statement dropStatement = connDrop.createStatement ();
			dropStatement.execute (sSQL);

			dropStatement.close ();
			dropStatement = null;
			connDrop.commit ();

		} catch (Exception ex) {

			// Failures after the type check, including a failed copy, which stops before the drop,
			// surface as SQLException naming the table; only the message of the original exception
			// is kept.
			throw new SQLException ("Exception dropping table " + tableDescriptor.getName () + ": " + ex.getMessage ());

		} finally {

			try {

				connDrop.close ();connDrop = null;

			} catch (Exception ex) {

				ex = null;
			}
		}
	}

	/**
	 * Creates the mentioned table.
	 *
	 * @param	tableDescriptor		Descriptor of the table to be created.
	 */
	public String createTable (DBTableDescriptor tableDescriptor) throws Exception, SQLException {
		// Passing null makes the other overload open the standard connection and close it
		// afterwards.
		return createTable (null, tableDescriptor);
	}
			
	public String createTable (Connection connCreate, DBTableDescriptor tableDescriptor) throws Exception, SQLException {
		
		// Tracks ownership: only a connection opened by this method is closed in the finally
		// block; a caller's connection stays open, though it is committed here.
		boolean closeConnection = false;
		
		if (connCreate == null)
			closeConnection = true;
		
		// A null descriptor, an empty name or an empty column list are rejected before any
		// connection is opened.
		if (tableDescriptor == null) {

			throw new Exception ("TableDescriptor not set!");
		}

		if (tableDescriptor.getName () == null || tableDescriptor.getName ().length () == 0) {

			throw new Exception ("name of table not set!");
		}

		LinkedList lColumns = tableDescriptor.getColumns (false);

		if (lColumns == null || lColumns.size () == 0) {

			throw new Exception ("no columns defined!");
		
		}

		String sName = tableDescriptor.getName ();

		String sSQL = new String ();

		String sDbTyp = new String ();

		try {

			if (connCreate == null)
				connCreate = ConnectionManager.getStandardConnection ();

			// The product name read from this connection chooses both the column syntax and the
			// follow-up statements.
			sDbTyp = ConnectionManager.getDbProductName (connCreate);

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
		}

		// A non-empty schema qualifies the table name, as in "create table S.T( ...".
		if (tableDescriptor.getSchema () != null && tableDescriptor.getSchema ().length () > 0)
			sSQL = "create table "  + tableDescriptor.getSchema () + "." + sName + "( ";
		else
			sSQL = "create table "  + sName + "( ";
		
		Iterator iColumns = lColumns.iterator ();

		// Each column definition comes from getColumnCreationSequence followed by ", "; the last
		// pair is trimmed before the closing parenthesis. Example on a Microsoft product: "create
		// table T( A varchar(10) , B int NOT NULL)".
		while (iColumns.hasNext ()) {

			DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next ();

			sSQL += getColumnCreationSequence (connCreate, columnDescriptor);
			sSQL += ", ";
		}

		sSQL = sSQL.substring (0, sSQL.length () - 2);
		sSQL += ")";

		try {
			Statement createStatement = connCreate.createStatement ();
			createStatement.execute (sSQL);

			// The create is committed before grants and keys, so a later failure leaves the new
			// table in place.
			connCreate.commit ();

			// Except for Apache Derby, the access statements from getTablePropsPublic run next;
			// depending on the product there are none, one or two.
			if (!sDbTyp.equals ("Apache Derby")) {

				createStatement = connCreate.createStatement ();
				
				String [] sCommand = this.getTablePropsPublic (connCreate, tableDescriptor.getSchema (), tableDescriptor.getName ());

				for (int i = 0; i < sCommand.length; i++) {

					createStatement = connCreate.createStatement ();

					sSQL = sCommand [i];

					//Ausführen.

					createStatement.execute (sSQL);
				}
			}
			
	
			// Then the primary key statements; null or empty entries, which
			// getPrimaryKeyConstructor returns when there are no key columns, are skipped.
			String [] sCommand = getPrimaryKeyConstructor (connCreate, tableDescriptor);

			for (int i = 0; i < sCommand.length; i++) {

				createStatement = connCreate.createStatement ();

				if (sCommand[i] == null)
					continue;

				sSQL = sCommand [i];

				//Ausführen.

				if (sSQL.length () > 0)
					createStatement.execute (sSQL);
			}
			
			connCreate.commit ();

		} catch (Exception ex) {

			// The SQL that failed is part of the message, which tells whether the create, a grant
			// or the key step broke.
			throw new SQLException (sSQL + ": " + ex.getMessage ());
		} finally {

			if (closeConnection) {
			
				try {
	
					connCreate.close ();connCreate = null;
	
				} catch (Exception ex) {
	
					ex = null;
					
				}
			}
		}
		
		// On success this is the last statement executed, which may be a grant or the primary key
		// statement rather than the create.
		return sSQL;
	}

	/**
	 * Drops the mentioned coloum from the mentioned table.
	 *
	 * @param	columnDescriptor	Descriptor of the coloumn to be dropped.
	 * @param	sTable				Name of the table.
	 */
	public void dropColumnFromTable (String sTable, DBColumnDescriptor columnDescriptor) throws Exception, SQLException {

		// Executes "alter table <table> drop column <name>" on the standard connection and
		// commits; the connection is closed in the finally block.
		String sSQL = new String ();

		String sDbTyp = new String ();

		try {

			sDbTyp = ConnectionManager.getDbTyp();

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
		}

		// Example: table "T" and column "C" give "alter table T drop column C"; names are inserted
		// unquoted.
		sSQL = "alter table " + sTable + " drop column " + columnDescriptor.getName ();

		Connection connChange = null;
		
		try {

			connChange = ConnectionManager.getStandardConnection();
			Statement changeStatement = connChange.createStatement ();
			changeStatement.execute (sSQL);

			connChange.commit ();

		} catch (Exception ex) {

			throw new SQLException ("Exception adding column " + columnDescriptor.getName () + ": " + ex.getMessage ());

		} finally {

			try {

				connChange.close ();

				connChange = null;

			} catch (Exception ex) {

				ex = null;
			}
		}
	}


	/**
	 * Adds the mentioned coloum to the mentioned table.
	 *
	 * @param	columnDescriptor	Descriptor of the coloumn to be added.
	 * @param	sTable				Name of the other table.
	 */
	public void addColumnToTable (Connection connChange, String sTable, DBColumnDescriptor columnDescriptor) throws Exception, SQLException {

		// Works on the caller's connection and commits on it; the connection stays open. The
		// column clause comes from getColumnCreationSequence, e.g. "alter table T add C
		// varchar(20) NOT NULL" on a Microsoft product.
		String sSQL = new String ();

		String sDbTyp = new String ();

		try {

			sSQL = "alter table " + sTable + " add ";
			sSQL += getColumnCreationSequence (connChange, columnDescriptor);

			Statement changeStatement = connChange.createStatement ();
			changeStatement.execute (sSQL);

			connChange.commit ();

		} catch (Exception ex) {

			throw new SQLException ("Exception adding column " + columnDescriptor.getName () + ": " + ex.getMessage ());
		}

	}
	
	/**
	 * Adds the mentioned coloum to the mentioned table.
	 *
	 * @param	columnDescriptor	Descriptor of the coloumn to be added.
	 * @param	sTable				Name of the other table.
	 */
	public void addColumnToTable (String sTable, DBColumnDescriptor columnDescriptor) throws Exception, SQLException {

		// Opens the standard connection, delegates to the overload taking a connection and closes
		// it in the finally block; errors are wrapped twice, so the message names the column
		// twice.
		String sSQL = new String ();

		String sDbTyp = new String ();

		try {

			sDbTyp = ConnectionManager.getDbTyp ();

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
		}

		Connection connChange = null;
		
		try {

			connChange = ConnectionManager.getStandardConnection();
			addColumnToTable (connChange, sTable, columnDescriptor);

		} catch (Exception ex) {

			throw new SQLException ("Exception adding column " + columnDescriptor.getName () + ": " + ex.getMessage ());

		} finally {

			try {

				connChange.close ();connChange = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

	}


	/**
	 * Builds the creation sequence of a coloumn.
	 *
	 * @return			Creation sequence of the coloumn.
	 * @param columnDescriptor	Coloumn descriptor.
	 */
	public String getColumnCreationSequence (Connection connCreate, DBColumnDescriptor columnDescriptor) throws Exception {

		// Builds one column clause: name, product-specific type, optional length and scale,
		// optional default and "NOT NULL". With a null connection the standard connection from
		// ConnectionManager is used instead.
		String sDbTyp = new String ();
		
		if (connCreate == null)
			connCreate = ConnectionManager.getStandardConnection ();

		try {

			sDbTyp = ConnectionManager.getDbProductName (connCreate);

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
		}

		StringBuffer sSequence = new StringBuffer ();
		
		sSequence.append (columnDescriptor.getName ());
		sSequence.append (" ");

		// Type, length and scale are read once; the branches below may set nLength to 0 to
		// suppress the size suffix.
		int nType = columnDescriptor.getDataType ();
		boolean exsoDatatypes = columnDescriptor.getExsoDatatypes ();
		
		int nLength = columnDescriptor.getLength ();
		int nScale = columnDescriptor.getScale ();

		// Oracle: VARCHAR becomes varchar2 and INTEGER, SMALLINT and DECIMAL become number, all
		// keeping their length; dates map to date and long or OTHER types to BLOB without size;
		// any other code uses its java.sql.Types name from getSqlType without size.
		if (sDbTyp.equals ("Oracle")) {

			if (nType == Types.VARCHAR) {

				sSequence.append ("varchar2");

			} else if (nType == Types.DATE || nType == Types.TIMESTAMP) {

				sSequence.append ("date");
				nLength = 0;

			} else if (nType == Types.INTEGER || nType == Types.SMALLINT ||
						 nType == Types.DECIMAL) {

				sSequence.append ("number");

			} else if (nType == Types.LONGVARCHAR || nType == Types.LONGVARBINARY ||
								 nType == Types.OTHER) {

				sSequence.append ("BLOB");
				nLength = 0;

			}	else {

				sSequence.append (getSqlType (nType));
				nLength = 0;
			}

		} else if (sDbTyp.equals ("Apache Derby")) {
			
			// With getExsoDatatypes set, the descriptor's own TYPE_ constants are mapped instead
			// of java.sql.Types codes; a constant outside these groups gets no type name.
			if (exsoDatatypes) {
				
				if (nType == DBColumnDescriptor.TYPE_NUMBER) {
					
					sSequence.append ("bigint");
					
				} else if (
							nType == DBColumnDescriptor.TYPE_BIGDECIMAL ||
							nType == DBColumnDescriptor.TYPE_COMPUTED_DECIMAL) {
					
					sSequence.append ("decimal");
				
				} else if (
								(nType == DBColumnDescriptor.TYPE_DATE) ||
								(nType == DBColumnDescriptor.TYPE_DATETIME) ||
								(nType == DBColumnDescriptor.TYPE_TIME)) {
					
					sSequence.append ("timestamp");

					
				} else if (
						(nType == DBColumnDescriptor.TYPE_STRING) ||
						(nType == DBColumnDescriptor.TYPE_MULTILINE_TEXT)) {
				
					sSequence.append ("varchar");

				}
				
			} else {
			
				// Plain JDBC codes for Derby: CHAR also becomes varchar, and an unlisted code
				// throws with the clause built so far.
				if (nType == Types.VARCHAR || nType == Types.CHAR) {
	
					sSequence.append ("varchar");
	
				} else if (nType == Types.DATE || nType == Types.TIMESTAMP) {

					sSequence.append ("timestamp");
					nLength = 0;

				} else if ((nType > Types.CHAR && nType < Types.FLOAT) || nType == Types.DOUBLE) {

					// Codes between CHAR and FLOAT (NUMERIC, DECIMAL, INTEGER, SMALLINT) and
					// DOUBLE become decimal when the scale is positive, otherwise bigint; a length
					// over 20 is capped to 20 on the passed descriptor itself.
					if (columnDescriptor.getLength () > 20)
						columnDescriptor.setLength (20);

					if (columnDescriptor.getScale () > 0)
						sSequence.append ("decimal");
					else
						sSequence.append ("bigint");
					
				} else {
					
					throw new Exception ("unknown datatype " + String.valueOf (nType) + ", sequence so far: " + sSequence);
				}
				
			}

		} else if (sDbTyp.startsWith ("Microsoft")) {

			// Microsoft: DECIMAL with a scale stays decimal, otherwise int; INTEGER and DOUBLE
			// become int, SMALLINT smallint, LONGVARBINARY and OTHER image, LONGVARCHAR text,
			// BINARY timestamp; other codes use the lower-case java.sql.Types name. Only varchar
			// and decimal keep a size.
			if (nType == Types.VARCHAR) {

				sSequence.append ("varchar");

			} else if (nType == Types.DATE || nType == Types.TIMESTAMP) {

				sSequence.append ("datetime");
				nLength = 0;

			} else if (nType == Types.DECIMAL) {

				if (nScale > 0) {

					sSequence.append ("decimal");

				} else {

					sSequence.append ("int");
					nLength = 0;
				}

			} else if (nType == Types.INTEGER || nType == Types.DOUBLE) {

				sSequence.append ("int");
				nLength = 0;

			} else if (nType == Types.SMALLINT) {

				sSequence.append ("smallint");
				nLength = 0;

			} else if (nType == Types.LONGVARBINARY || nType == Types.OTHER) {

				sSequence.append ("image");
				nLength = 0;

			} else if (nType == Types.LONGVARCHAR) {

				sSequence.append ("text");
				nLength = 0;

			} else if (nType == Types.BINARY) {

				sSequence.append ("timestamp");
				nLength = 0;
			}
		
			else {

				sSequence.append (getSqlType (nType).toLowerCase ());
				nLength = 0;
			}

		} else if (sDbTyp.equals ("SQLBase")) {

			// SQLBase: only varchar keeps a length; dates become date and everything else its
			// java.sql.Types name.
			if (nType == Types.VARCHAR) {

				sSequence.append ("varchar");

			} else if (nType == Types.DATE || nType == Types.TIMESTAMP) {

				sSequence.append ("date");
				nLength = 0;

			} else {

				sSequence.append (getSqlType (nType));
				nLength = 0;
			}
		}
		
		// The size suffix is written when a length is left or the type ends in "decimal". For
		// products other than Derby it is "(length)" or "(length,scale)", e.g. an Oracle number
		// with length 10 and scale 2 gives "number(10,2)".
		if (nLength > 0 || sSequence.toString ().endsWith ("decimal")) {
			
			if (!sDbTyp.equals ("Apache Derby")) {
				
			
				sSequence.append ("(");
				sSequence.append (String.valueOf (nLength));
	
				if (nScale > 0) {
	
					sSequence.append (",");
					sSequence.append (String.valueOf (nScale));
				}
	
				sSequence.append (")");
				
			} else {
	
				// Derby numbers: with a positive scale the length is capped at 20, and a length of
				// 0 or one below the scale becomes 20, so length 0 and scale 4 give
				// "decimal(20,4)"; a decimal without scale gets "(20,6)", and a bigint from a JDBC
				// numeric code gets no suffix.
				if ((nType > Types.CHAR && nType < Types.FLOAT) || nType == Types.DOUBLE || sSequence.toString ().endsWith ("decimal")) {
					
					if (columnDescriptor.getScale () > 0) {
				
						sSequence.append ("(");
						
						if (nLength > 20)
							nLength = 20;
	
						if (nLength == 0 || nLength < nScale)
							nLength = 20;
						
						sSequence.append (String.valueOf (nLength));
			
						if (nScale > 0) {
			
							sSequence.append (",");
							sSequence.append (String.valueOf (nScale));
						}
			
						sSequence.append (")");
						
					} else {
						
						if (sSequence.toString ().endsWith ("decimal"))
							sSequence.append ("(20,6)");
					}
				}
				else {
		
					// Other Derby types with a length, such as varchar with length 50, get
					// "varchar(50)".
					sSequence.append ("(");
					sSequence.append (String.valueOf (nLength));
					if (nScale > 0) {
		
						sSequence.append (",");
						sSequence.append (String.valueOf (nScale));
					}
					sSequence.append (")");
				}
			} 
		}

		// The default text is inserted verbatim. Example: Microsoft DECIMAL, length 10, scale 2,
		// default 0, not nullable, named AMOUNT gives "AMOUNT decimal(10,2)  default 0 NOT NULL".
		sSequence.append (" ");

		String sDefault = columnDescriptor.getDefault ();

		if (sDefault != null && sDefault.length () > 0) {

			sSequence.append (" default ");
			sSequence.append (sDefault);
			sSequence.append (" ");
		}

		if (!columnDescriptor.getNullable ()) {

			sSequence.append ("NOT NULL");
		}

		return sSequence.toString ();
	}

	/**
	 * Returns the commands to make the mentioned table accessible for public.
	 *
	 * @param	connCreate				Connection to be used.
	 * @param	sSchema					Schema of the table.
	 * @param	sTableName				Name of the table.
	 */
	public String[] getTablePropsPublic (Connection connCreate, String sSchema, String sTableName) throws Exception {

		// Returns the statements that open a new table to everyone; the array is empty for
		// products not listed, so createTable then runs nothing.
		String[] sCommand = new String[0];

		String sDbTyp = new String ();

		try {

			sDbTyp = ConnectionManager.getDbProductName (connCreate);

		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
		}

		if (sDbTyp.equals ("Oracle")) {

			// Oracle: an empty schema, or one existsSchema cannot find, falls back to the
			// upper-cased SQL user; the statements are a public synonym "T for S.T" and "grant all
			// on T to public".
			if (sSchema == null || sSchema.length () == 0)
				sSchema = ConnectionManager.getSqlUser ().toUpperCase ();

			if (!existsSchema (connCreate, sSchema))
				sSchema = ConnectionManager.getSqlUser ().toUpperCase ();
			
			sCommand = new String[2];
			sCommand[0] = "create public synonym " + sTableName + " for " +
					sSchema + "." + sTableName;
			sCommand[1] = "grant all on " + sTableName + " to public";

		} else if (sDbTyp.startsWith ("Microsoft")) {

			// Microsoft grants the four data statements only; SQLBase below grants all. Table
			// names are used unqualified.
			sCommand = new String[1];
			sCommand[0] = "grant select, insert, update, delete on " + sTableName + " to public";

		} else if (sDbTyp.equals ("SQLBase")) {

			sCommand = new String[1];
			sCommand[0] = "grant all on " + sTableName + " to public";
		}

		return sCommand;
	}


	/**
	 * Returns all User-privileges on the table.
	 *
	 * @return vPrivileges		Vector with the privileges.
	 * @param sSchema			SQL user.
	 * @param	sTableName	Table to check the privileges on.
	 */
	public Vector getTablePrivileges (String sSchema, String sTableName) throws Exception {

		// sbMessage logs the product, the resolved catalog and schema and the grantees, and is
		// only shown in the message of a failure.
		StringBuffer sbMessage = new StringBuffer ();

		Vector vPrivileges = new Vector ();

		Hashtable htPrivileges = new Hashtable ();
		
		Connection conn = null;
		
		String sCat = null;

		try {

			conn = ConnectionManager.getStandardConnection (); 

			//Bestimme den Datenbanktyp.

			String sDbTyp = new String ();

			try {

				sDbTyp = ConnectionManager.getDbTyp();

			} catch (Exception ex) {

				throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
			}

			// Catalog and schema are resolved as in the table lookups, except that the getSchemas
			// probe below runs for every product (Oracle through its "%" catalog, all others
			// unconditionally) and moves the schema into the catalog when none are reported.
			if (sDbTyp.equals ("Oracle")) {

				sSchema = sSchema.toUpperCase ();
				sCat = "%";
			}

			if (sDbTyp.startsWith ("Microsoft")) {

				sCat = ConnectionManager.getSqlDatabase ();

			} 

			if ("%".equals (sCat) || !sDbTyp.equals ("Oracle")) {	// Schema und Catalog vertauschen. Schema kann nicht ausgefiltert werden.

				ResultSet rs = conn.getMetaData().getSchemas ();
				
				if (!rs.next ()) {

					sCat = sSchema;
					sSchema = "";
				}

				rs.close (); rs = null;
			}

			sbMessage.append ("Datenbanktyp: " + sDbTyp); sbMessage.append ("\r\n");
			sbMessage.append ("Catalog " + sCat + ", Schema " + sSchema + ", Table " + sTableName + "\r\n");

			DatabaseMetaData metaData = conn.getMetaData ();

			ResultSet rs_privileges= metaData.getTablePrivileges (sCat, sSchema, sTableName);

			// Rows are merged per grantee: the first row for a grantee supplies catalog, schema,
			// table and grantor, and each row sets one flag from the start of PRIVILEGE together
			// with its IS_GRANTABLE. Example: rows (U, SELECT, YES) and (U, UPDATE, NO) give one
			// descriptor for U with select grantable and update not grantable. Rows without a
			// grantee are skipped.
			while (rs_privileges.next ()) {

				DBTablePrivilegeDescriptor privilegeDescriptor = null;

				String sGrantee = rs_privileges.getString ("GRANTEE");

				sbMessage.append ("Grantee: " + sGrantee);
				
				if (sGrantee != null) {

					if (htPrivileges.get (sGrantee) == null) {

						privilegeDescriptor = new DBTablePrivilegeDescriptor ();
						privilegeDescriptor.setCatalog (rs_privileges.getString ("TABLE_CAT"));
						privilegeDescriptor.setSchema (rs_privileges.getString ("TABLE_SCHEM"));
						privilegeDescriptor.setTable (rs_privileges.getString ("TABLE_NAME"));
						privilegeDescriptor.setGrantor (rs_privileges.getString ("GRANTOR"));
						privilegeDescriptor.setGrantee (sGrantee);

					} else {

						try {

							privilegeDescriptor = (DBTablePrivilegeDescriptor) htPrivileges.get (sGrantee);

						} catch (NullPointerException ex) {
							
							privilegeDescriptor = new DBTablePrivilegeDescriptor ();
							privilegeDescriptor.setCatalog (rs_privileges.getString ("TABLE_CAT"));
							privilegeDescriptor.setSchema (rs_privileges.getString ("TABLE_SCHEM"));
							privilegeDescriptor.setTable (rs_privileges.getString ("TABLE_NAME"));
							privilegeDescriptor.setGrantor (rs_privileges.getString ("GRANTOR"));
							privilegeDescriptor.setGrantee (sGrantee);
						}
					}

					String sPrivilege = rs_privileges.getString ("PRIVILEGE");

					String sGrantable = rs_privileges.getString ("IS_GRANTABLE");

					boolean bGrantable = false;

					if (sGrantable != null && sGrantable.toUpperCase ().equals ("YES")) {

						bGrantable = true;
					}

					// A privilege other than these four leaves all flags unchanged, but the
					// grantee is still recorded below.
					if (sPrivilege != null) {

						if (sPrivilege.toUpperCase ().startsWith ("SELECT")) {

							privilegeDescriptor.setSelect (true);
							privilegeDescriptor.setSelectGrant (bGrantable);

						} else if (sPrivilege.toUpperCase ().startsWith ("UPDATE")) {

							privilegeDescriptor.setUpdate (true);
							privilegeDescriptor.setUpdateGrant (bGrantable);

						} else if (sPrivilege.toUpperCase ().startsWith ("INSERT")) {

							privilegeDescriptor.setInsert (true);
							privilegeDescriptor.setInsertGrant (bGrantable);

						} else if (sPrivilege.toUpperCase ().startsWith ("DELETE")) {

							privilegeDescriptor.setDelete (true);
							privilegeDescriptor.setDeleteGrant (bGrantable);
						}
					}

					htPrivileges.put (sGrantee, privilegeDescriptor);
				}
			}

			rs_privileges.close (); rs_privileges = null;
			metaData = null;
			
			

		} catch (Exception ex) {

			throw new Exception ("Exception getting table privileges. \r\n" + 
					sbMessage.toString () +
					"\r\n" + ex.getMessage ());

		} finally {

			try {

				conn.close (); conn = null;

			} catch (Throwable t) {

				t = null;
			}
		}

		// The result order follows the Hashtable's key enumeration, which has no defined order.
		Enumeration enKeys = htPrivileges.keys ();

		while (enKeys.hasMoreElements ()) {

			String sKey = (String) enKeys.nextElement ();

			DBTablePrivilegeDescriptor privilegeDescriptor = (DBTablePrivilegeDescriptor) htPrivileges.get (sKey);
			vPrivileges.addElement (privilegeDescriptor);
		}

		return vPrivileges;
	}



	/**
	 * Returns query to make a column of a table the primary key.
	 *
	 * @param	tableDescriptor			Most-left table to create the primary key on.
	 */
	public String[] getPrimaryKeyConstructor (Connection connCreate, DBTableDescriptor tableDescriptor) throws Exception {

	// Returns one "alter table S.T add primary key (...)" statement for Oracle and Microsoft, and
	// an empty array for Apache Derby and any other product.
	String[] sCommand = new String[0];

	String sDbTyp = new String ();

	try {
		
		sDbTyp = ConnectionManager.getDbProductName (connCreate);
		
	} catch (Exception ex) {
		
		throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
	}
	
		if (sDbTyp.equals ("Apache Derby"))  {
			
			return sCommand;
			
		}

		String sSchema = tableDescriptor.getSchema ();

		String sTableName = tableDescriptor.getName ();

		// A schema that existsSchema cannot find, including an empty or null one, is replaced by
		// the upper-cased SQL user.
		if (!existsSchema (connCreate, sSchema))
			sSchema = ConnectionManager.getSqlUser ().toUpperCase ();
		
		// Trace: key columns A and B give "alter table S.T add primary key ( A, B, ", and trimming
		// the last ", " before adding ")" yields "alter table S.T add primary key ( A, B)". With
		// no key columns the array holds one null entry, which createTable skips.
		if (sDbTyp.equals ("Oracle")) {

			sCommand = new String[1];

			LinkedList lColumns = tableDescriptor.getPrimaryKeys ();

			if (lColumns.size () > 0) {

				sCommand[0] = "alter table " + sSchema + "." + sTableName + " add primary key ( ";

				Iterator iColumns = lColumns.iterator ();

				while (iColumns.hasNext ()) {

					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next ();

					String sKey = columnDescriptor.getName ();

					sCommand[0] += sKey + ", ";
				}

				sCommand[0] = sCommand[0].substring (0, sCommand[0].length () - 2);
				sCommand[0] += ")";
			} else

				return sCommand;

		} else if (sDbTyp.startsWith ("Microsoft")) {

			sCommand = new String[1];

			LinkedList lColumns = tableDescriptor.getPrimaryKeys ();

			if (lColumns.size () > 0) {

				sCommand[0] = "alter table " + sSchema + "." + sTableName + " add primary key ( ";

				Iterator iColumns = lColumns.iterator ();

				while (iColumns.hasNext ()) {

					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next ();

					String sKey = columnDescriptor.getName ();

					sCommand[0] += sKey + ", ";
				}

				sCommand[0] = sCommand[0].substring (0, sCommand[0].length () - 2);
				sCommand[0] += ")";

			} else
			
				return sCommand;
		}

		return sCommand;
	}

	/**
	 * Returns the name of the catalog of the default database.
	 *
	 * @return String to be returned.
	 */
	public String getDatabaseName () throws Exception {		

		// Returns the current catalog of the standard connection, which JDBC reports as null when
		// there is none.
		String sDatabase = new String ();

		Connection connMeta = null;

		try {

			connMeta = ConnectionManager.getStandardConnection();
			sDatabase = connMeta.getCatalog ();
				
		} catch (Exception ex) {

			throw new Exception ("Exception retrieving database name: " + ex.getMessage ());
		
		} finally {
			
			try {
	
				connMeta.close ();connMeta = null;
	
			} catch (Exception ex) {
	
				ex = null;
			}
		}

		return sDatabase;
	}

	/**
	 * Returns the number of variables (question marks) of a query.
	 *
	 * @param	sQuery		String query to be analyzed.
	 */
	public int getNumberOfVariables (String sQuery) {

		// Counts every "?" character, including ones inside string literals or comments: "select *
		// from t where a = ? and b = '?'" gives 2. The metadata code binds that many NULL
		// parameters.
		int nVariables = 0;

		for (int i = 0; i < sQuery.length (); i++) {

			if (sQuery.charAt (i) == '?') {

				nVariables++;
			}
		}

		return nVariables;
	}

	/**
	 * Solves the "*" in a query by reading the column names from the metadata of the query.
	 *
	 * @return String to be returned.
	 * @param sQuery Static query.
	 */
	public String solveWildcardQuery (Document dConn, String sQuery) throws Exception {
		
		// Replaces "select *" with an explicit column list. It parses the FROM tables, loads each
		// table's columns through getTableDescriptor with one connection per table, normalizes the
		// query, then runs the query and reads its result columns, qualifying those the driver
		// leaves without a table name.
		String sNewQuery = new String ();

		String sTempQuery = sQuery;

		Vector vTables = getSelectedTables (sQuery);

		Vector vAllColumns = getAllColumnsOfTables (dConn, vTables);

		sQuery = getNormalizedQuery (sQuery, false);

		Connection connMeta = null;

		String sColumns = null;

		// A query containing " :" (named variables) is run without its where clause, so the
		// variables are not sent to the database.
		if (sTempQuery.indexOf (" :") > -1) {

			int nWhereIndex = sTempQuery.toLowerCase ().indexOf (" where");

			if (nWhereIndex == -1) {

				nWhereIndex = sTempQuery.toLowerCase ().indexOf ("where ");
			}

			if (nWhereIndex > -1) {

				sTempQuery = sTempQuery.substring (0, nWhereIndex);
			}
		}

		try {
			if (dConn == null)
				connMeta = ConnectionManager.getStandardConnection ();
			else
				connMeta = new JdbcConnectionSet (dConn).getConnection ();
			// The query is executed as given, not limited to zero rows, since only its metadata is
			// used.
			PreparedStatement stMeta = connMeta.prepareStatement (sTempQuery);

			ResultSet rsMeta = stMeta.executeQuery ();

			ResultSetMetaData resultMetaData = rsMeta.getMetaData ();

			sColumns = new String ("select ");

			for (int i = 0; i < resultMetaData.getColumnCount (); i++) {

				// Each name is assembled as catalog.schema.table.column with empty parts left out,
				// e.g. "T.A" when the driver reports only the table.
				String sCatalog = resultMetaData.getCatalogName (i + 1);

				if (sCatalog != null && sCatalog.length () > 0) {

					sCatalog += ".";
				}

				String sSchema = resultMetaData.getSchemaName (i + 1);

				if (sSchema != null && sSchema.length () > 0) {

					sSchema += ".";
				}

				String sTable = resultMetaData.getTableName (i + 1);

				if (sTable != null && sTable.length () > 0) {

					sTable += ".";
				}

				String sColumn = resultMetaData.getColumnName (i + 1);

				String sCompleteColumn = sCatalog + sSchema + sTable + sColumn;

				// When the driver reports no table, the name is looked up in the collected
				// "table.column" list, and a hit for a selected table replaces it, e.g. "A"
				// becomes "orders.A".
				if (sTable == null || sTable.length () == 0) {

					int nIndex = vAllColumns.indexOf (sCompleteColumn);

					if (nIndex == -1) {

						for (int j = 0; j < vTables.size (); j++) {

							String sAllTable = (String) vTables.get (j);

							sAllTable += "." + sCompleteColumn;

							nIndex = vAllColumns.indexOf (sAllTable);

							if (nIndex > -1) {

								sCompleteColumn = sAllTable;
								vAllColumns.remove (j);
							}
						}
					}
				}

				sColumns += sCompleteColumn + ", ";
			}

			rsMeta.close (); rsMeta = null;
			stMeta.close (); stMeta = null;
			
			

		} catch (Exception ex) {

			throw new Exception ("Exception getting MetaData from Query " + sQuery + ": \r\n" + ex.getMessage ());

		} finally {

			try {

				connMeta.close ();connMeta = null;

			} catch (Exception ex) {

				ex = null;
			}
		}

		if (sColumns.length () > 2) {

			sColumns = sColumns.substring (0, sColumns.length () - 2);
		}

		//Baue Query zusammen.

		int nIndex = sQuery.toLowerCase ().indexOf ("select * ");
		
		// The normalized query's text after the first "select * " is appended: "select * from t
		// where x = 1" becomes "select t.A, t.B from t where x = 1". Without "select * " the
		// result is "".
		if (nIndex > -1) {

			sNewQuery = sQuery.substring (nIndex + 9);
			sNewQuery = sColumns + " " + sNewQuery;
			
		}
		
		

		return sNewQuery;
	}

	/**
	 * Reformats a given SQL-String to only include a single space between each word.
	 *
	 * @return String to be returned.
	 * @param sQuery Static query.
	 */
	public String getNormalizedQuery (String sQuery, boolean bNice) {

		// Rewrites spacing around line breaks, parentheses, commas and operators, editing the text
		// in place; after each edit i is reset so the scan restarts near the start. Example:
		// "select a,b from t where (x=1 )" becomes "select a, b from t where (x= 1)". Null returns
		// "".
		if (sQuery == null) return new String (); 
		
		String sTempQuery = sQuery;

		int nLength = sTempQuery.length ();

		for (int i = 0; i < sTempQuery.length () && i <= nLength; i++) {

			char c = ' ';

			try {
			
				c = sTempQuery.charAt(i);
			
			} catch (Exception ex) {
				
				break;
			}

			//Entferne überflüssige Whitespaces.

			if (c == '\r') {

				// A CR is removed outright, so a CRLF pair is left to the LF rule.
				String sPart1 = sTempQuery.substring (0, i);
				String sPart2 = sTempQuery.substring (i + 1, sTempQuery.length ());

				sTempQuery = sPart1 + sPart2;

				i = 0;

			} else if (c == '\n') {
				
				// An LF becomes a space unless a space precedes it, in which case it is removed;
				// an LF at position 0 is left for the final trim.
				String sPart1 = sTempQuery.substring (0, i);
				String sPart2 = sTempQuery.substring (i + 1, sTempQuery.length ());

				if (i > 0) {
					
					if (sTempQuery.charAt (i - 1) != ' ')

						sTempQuery = sPart1 + " " + sPart2;
					else 
						sTempQuery = sPart1 + sPart2;
					
					i = 0;
					
				}

				
			} else if (c == '(') {

				// A space after "(" is removed; a "(" at the very end gets a space before it.
				if (i < sTempQuery.length () - 1) {

					if (sTempQuery.charAt (i + 1) == ' ') {

						String sPart1 = sTempQuery.substring (0, i + 1);
						String sPart2 = sTempQuery.substring (i + 2, sTempQuery.length ());

						sTempQuery = sPart1 + sPart2;

						i = 0;
					}

				} else {
					
					if (i > 0) {
						
						if (sTempQuery.charAt (i - 1) != ' ') {
							String sPart1 = sTempQuery.substring (0, i);
							String sPart2 = sTempQuery.substring (i, sTempQuery.length ());
	
							sTempQuery = sPart1 + " " + sPart2;
						
							i = 0;
						} 
					}
					
				}

			} else if (c == ')') {
				
				// A space before ")" is removed; only a ")" at position 0 can get a space after
				// it.
				if (i > 0) {

					if (sTempQuery.charAt (i - 1) == ' ') {
	
						String sPart1 = sTempQuery.substring (0, i - 1);
						String sPart2 = sTempQuery.substring (i, sTempQuery.length ());
	
						sTempQuery = sPart1 + sPart2;

						i = 0;
					}
				} else {
					if (i < sTempQuery.length () - 1) {

						if (sTempQuery.charAt (i + 1) != ' ') {
						
							String sPart1 = sTempQuery.substring (0, i + 1);
							String sPart2 = sTempQuery.substring (i + 1, sTempQuery.length ());
		
							sTempQuery = sPart1 + " " + sPart2;
	
							i = 0;
						}
						
					}
					
				}

			} else if (c == ',') {
				
				// A comma gets a space after it; a comma at the very end loses a space before it.
				if (i < sTempQuery.length () - 1) {
					
					if (sTempQuery.charAt (i + 1) != ' ') {

						String sPart1 = sTempQuery.substring (0, i + 1);
						String sPart2 = sTempQuery.substring (i + 1, sTempQuery.length ());
						
						sTempQuery = sPart1 + " " + sPart2;

						i = 0;
					}

				} else {
					
					if (i > 0) {
						if (sTempQuery.charAt (i - 1) == ' ') {
	
							String sPart1 = sTempQuery.substring (0, i - 1);
							String sPart2 = sTempQuery.substring (i, sTempQuery.length ());
		
							sTempQuery = sPart1 + sPart2;
							i = 0;
						}
						
					}
					
				}
				

			}
			
			else if (c == '=' || c == '*' || c == '/') {
				
				// A space is added after "=", "*" and "/" unless the next character is a space,
				// "=", "*" or ")", so operators such as "==" and "**" stay together.
				if (i < sTempQuery.length () - 1) {
					
					if (sTempQuery.charAt (i + 1) != ' ' && sTempQuery.charAt (i + 1) != '=' && sTempQuery.charAt (i + 1) != '*' && sTempQuery.charAt (i + 1) != ')') {
						
						String sPart1 = sTempQuery.substring (0, i + 1);
						String sPart2 = sTempQuery.substring (i + 1, sTempQuery.length ());
						
						sTempQuery = sPart1 + " " + sPart2;

						i = 0;
						
					}

				} else {
					
					if (i > 0) {
						
						if (sTempQuery.charAt (i - 1) != ' ') {
						
							String sPart1 = sTempQuery.substring (0, i);
							String sPart2 = sTempQuery.substring (i, sTempQuery.length ());
							
							sTempQuery = sPart1 + " " + sPart2;
	
							i = 0;
						}
					}
				}
			}
		
		}

		//Füge Return-Characters ein.

		if (bNice) {

			// bNice adds a blank line before the first "from ", "where ", "union select ", "group
			// by " and "order by " (any case); each keyword is handled once and not at position 0.
			int nIndex = sTempQuery.toLowerCase ().indexOf ("from ");

			if (nIndex > 0) {

				String sPart1 = sTempQuery.substring (0, nIndex);
				String sPart2 = sTempQuery.substring (nIndex, sTempQuery.length ());

				sTempQuery = sPart1 + "\n\n" + sPart2;
			}

			nIndex = sTempQuery.toLowerCase ().indexOf ("where ");

			if (nIndex > 0) {

				String sPart1 = sTempQuery.substring (0, nIndex);
				String sPart2 = sTempQuery.substring (nIndex, sTempQuery.length ());

				sTempQuery = sPart1 + "\n\n" + sPart2;
			}

			nIndex = sTempQuery.toLowerCase ().indexOf ("union select ");

			if (nIndex > 0) {

				String sPart1 = sTempQuery.substring (0, nIndex);
				String sPart2 = sTempQuery.substring (nIndex, sTempQuery.length ());

				sTempQuery = sPart1 + "\n\n" + sPart2;
			}

			nIndex = sTempQuery.toLowerCase ().indexOf ("group by ");

			if (nIndex > 0) {

				String sPart1 = sTempQuery.substring (0, nIndex);
				String sPart2 = sTempQuery.substring (nIndex, sTempQuery.length ());

				sTempQuery = sPart1 + "\n\n" + sPart2;
			}

			nIndex = sTempQuery.toLowerCase ().indexOf ("order by ");

			if (nIndex > 0) {

				String sPart1 = sTempQuery.substring (0, nIndex);
				String sPart2 = sTempQuery.substring (nIndex, sTempQuery.length ());

				sTempQuery = sPart1 + "\n\n" + sPart2;
			}


		}

		// Trim also drops leading and trailing whitespace, including an LF left at position 0.
		sTempQuery = sTempQuery.trim ();
		
		return sTempQuery;
	}


	/**
	 * Finds all selected tables in the mentioned query.
	 *
	 * @return Vector with all Table-names (Stringobjects).
	 * @param sQuery	Query to solve.
	 */
	public Vector getSelectedTables (String sQuery) {

		// Returns the table names between the first "from" and the first "where" (failing that
		// "group by" or "order by", else the end), lower-cased. Each comma-separated entry is cut
		// at its first space, so aliases are dropped: "select * from Orders o, Items where ..."
		// gives [orders, items]. Without "from" the list is empty.
		Vector vTables = new Vector ();

		String sTempQuery = sQuery;

		int nFrom = sTempQuery.toLowerCase ().indexOf ("from");
		int nWhere = sTempQuery.toLowerCase ().indexOf ("where");

		if (nWhere == -1) {
			nWhere = sTempQuery.toLowerCase ().indexOf ("group by");
		}
		if (nWhere == -1) {
			nWhere = sTempQuery.toLowerCase ().indexOf ("order by");
		}

		if (nWhere == -1) {

			nWhere = sTempQuery.length ();
		}

		if (nFrom > -1) {

			sTempQuery  = sTempQuery.substring (nFrom + 4, nWhere).toLowerCase ().trim ();

			while (sTempQuery.length () > 0) {

				int nKomma = sTempQuery.indexOf (",");

				if (nKomma != -1) {

					String sTable = sTempQuery.substring (0, nKomma).trim ();

					int nBlank = sTable.indexOf (" ");

					if (nBlank > -1) {

						sTable = sTable.substring (0, nBlank).trim ();
					}

					int le = sTempQuery.length ();
					sTempQuery = sTempQuery.substring (nKomma + 1, le).trim ();

					vTables.addElement (sTable);

				} else {

					int nBlank = sTempQuery.indexOf (" ");

					if (nBlank > -1) {

						sTempQuery = sTempQuery.substring (0, nBlank).trim ();
					}

					vTables.addElement (sTempQuery);

					break;
				}
			}

		} else {

			return vTables;
		}

		return vTables;
	}


	/**
	 * Finds all columns of the mentioned tables.
	 *
	 * @return Vector with all Table.Column-names (Stringobjects).
	 * @param vTables	Vector with the table names (Stringobjects).
	 */
	public Vector getAllColumnsOfTables (Document dConn, Vector vTables) throws Exception {

		// For each name a full descriptor is loaded with an empty schema through
		// getTableDescriptor, which opens and closes its own connection; entries are
		// "table.column" with the table name as passed.
		Vector vColumns = new Vector ();

		Iterator iTables = vTables.iterator ();

		while (iTables.hasNext ()) {

			String sTable = (String) iTables.next ();

			DBTableDescriptor tableDescriptor = getTableDescriptor (dConn, "", sTable);
			
			if (tableDescriptor != null) {

				Iterator iColumns = tableDescriptor.getColumns (false).iterator ();
	
				while (iColumns.hasNext ()) {
	
					DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next ();
	
					vColumns.addElement (sTable + "." + columnDescriptor.getName ());
				}
			}
		}

		return vColumns;
	}


	/**
	 * Sets if a cache should be used or not.
	 *
	 * @param bUseCache	boolean, if a cache should be used or not.
	 */
	public void useCache (boolean bUseCache) {

		// In this class only reads from SessionCache depend on this flag; results are stored there
		// either way.
		this.bUseCache = bUseCache;
	}

	/**
	 * Returns, if a cache is used or not.
	 *
	 */
	public boolean isCacheUsed () {
		
		return bUseCache;
	}
	
	/**
	 * Opens the standard connection for a null document, otherwise one from JdbcConnectionSet, and
	 * closes it after delegating.
	 */
	public DBSchemaDescriptor [] getDatabaseSchemata (Document dConn, boolean checkHasObjects) throws Exception {
		
		DBSchemaDescriptor[] descriptors = null;
		
		Connection c_meta = null;
		
		try {
			if (dConn == null)
				c_meta = ConnectionManager.getStandardConnection();
			else
				c_meta = new JdbcConnectionSet (dConn).getConnection ();
				
			descriptors = getDatabaseSchemata (c_meta, checkHasObjects);
	
		} catch (Exception ex) {
	
			throw new Exception ("Exception retrieving database schemas: " + ex.getMessage ());
	
		} finally {
	
			try {
	
				c_meta.close ();
	
			} catch (Exception ex) {
	
				ex = null;
			}
		}
		
		return descriptors;		
		
	}
	
	/**
	 * Lists schemas as descriptors; when the driver reports none, catalogs are listed instead and
	 * flagged as catalogs. Errors while listing are swallowed, so a failing driver yields an empty
	 * or partial array. With checkHasObjects, each entry is probed for at least one table, view or
	 * synonym and hasObjects is set accordingly.
	 */
	public DBSchemaDescriptor [] getDatabaseSchemata (Connection c_meta, boolean checkHasObjects) throws Exception {
		
		Vector vSchemata = new Vector ();
		ResultSet rs = null;
		try {

			rs = c_meta.getMetaData ().getSchemas ();
		
			while (rs.next ()) {
				 
				DBSchemaDescriptor schemaDescriptor = new DBSchemaDescriptor ();
				
				schemaDescriptor.setName (rs.getString ("TABLE_SCHEM"));
		
				vSchemata.addElement (schemaDescriptor);
		
			}
		} catch (Exception ex) {

		} finally {

			try {
	
				rs.close ();
	
			} catch (Exception ex) {
	
				ex = null;
			}
		}
		
		try {
			
			// Ohne Schemata werden die Kataloge als Schemata geliefert.

			if (vSchemata.size () == 0) {
				
				rs = c_meta.getMetaData ().getCatalogs ();
				
				while (rs.next ()) {
					
					DBSchemaDescriptor schemaDescriptor = new DBSchemaDescriptor ();
					
					 schemaDescriptor.setIsCatalog (true);
		        	 schemaDescriptor.setName (rs.getString (1));
		        		 
		        	 vSchemata.addElement (schemaDescriptor);
		        	 
		         }
				
			}
		} catch (Exception ex) {

		} finally {

			try {
	
				rs.close ();
	
			} catch (Exception ex) {
	
				ex = null;
			}
		}
		
		// The probe resolves catalog and schema per entry much like getTableDescriptors; sCat is
		// declared outside the loop, so a value set for one entry carries into the next.
		if (checkHasObjects) {
			
			String sDbTyp = new String ();
			boolean bCatalog = false;

			try {
	
				sDbTyp = c_meta.getMetaData ().getDatabaseProductName ();
	
			} catch (Exception ex) {
	
				throw new Exception ("Exception retrieving database type: " + ex.getMessage ());
			}
			
			String sCat = null;
			
			String[] sArten = new String[3];

			sArten[0] = "TABLE"; sArten[1] = "VIEW"; sArten[2] = "SYNONYM";

			Iterator iSchemata = vSchemata.iterator ();
			
			while (iSchemata.hasNext ()) {
				
				DBSchemaDescriptor schemaDescriptor = (DBSchemaDescriptor) iSchemata.next ();
				
				String sName = schemaDescriptor.getName ();
				
				// Here DB2 names are upper-cased too, and every DB2 product, not only AS/400,
				// takes the last catalog from getCatalogs below.
				if (sDbTyp.equals ("Oracle") || sDbTyp.startsWith ("DB2")) {

					sName = sName.toUpperCase ();
					sCat = "%";
				}

				if (sDbTyp.startsWith ("Microsoft")) {

					sCat = ConnectionManager.getSqlDatabase ();

				}

				if ("%".equals (sCat)) {	// Schema und Catalog vertauschen. Schema kann nicht ausgefiltert werden.

					try {
						
						rs = c_meta.getMetaData ().getSchemas ();
		
						if (!rs.next ()) {
		
							sCat = sName;
							sName = "";
							bCatalog = true;
						}
		
						
					} catch (Exception ex) {

					} finally {

						try {
	
							rs.close ();
	
						} catch (Exception ex) {
	
							ex = null;
						}
					}
					

					
				}

				if ((sName == null || sName.equals ("")) && (sDbTyp.equals ("Oracle") || sDbTyp.startsWith ("Microsoft") || sDbTyp.startsWith ("DB2"))) {

					sName = "%";
				}

				if (sDbTyp.equals ("SQLBase")) {

					sName = "";
					sCat = "%";
				}
		
				String sAS400Cat = new String ();

				if (sDbTyp.startsWith ("DB2")) {

					// Unlike the other probes this catalog read is not inside a try, so a
					// getCatalogs failure leaves the method.
					ResultSet rs_test = c_meta.getMetaData ().getCatalogs ();

					while (rs_test.next ()) {

						sAS400Cat = rs_test.getString ("TABLE_CAT");
					}

					rs_test.close ();; rs_test = null;

					if (sAS400Cat.length () > 0) {

						sCat = sAS400Cat;
					}

				}
				
				ResultSet rs_tables = null;
				
				try {

					// A single row is enough; any error during the probe counts as no objects.
					rs_tables = c_meta.getMetaData ().getTables (sCat, sName, "%", sArten);
	
					if (rs_tables.next ()) {
						
						schemaDescriptor.hasObjects = true;
						
					} else
						
						schemaDescriptor.hasObjects = false;
	
				} catch (Exception ex) {

					schemaDescriptor.hasObjects = false;
	
				} finally {

					try {
	
						rs_tables.close ();
						
					} catch (Exception ex) {
	
						ex = null;
					}
				}
				
				
			}
			
		}

		DBSchemaDescriptor[] schemaDescriptor = new DBSchemaDescriptor [vSchemata.size ()];
		
		for (int i = 0; i < vSchemata.size (); i++) {

			schemaDescriptor[i] = (DBSchemaDescriptor) vSchemata.get (i);

		}
		
		return schemaDescriptor;
		
	}

	/**
	 * Fills both lookup tables with the same 30 java.sql.Types constants, one keyed by code and
	 * one by name; replacing both tables together keeps them in step.
	 */
	private void initSqlTypes () {
		
		
		ht_SqlTypes = new Hashtable ();
		
		ht_SqlTypes.put (new Integer (java.sql.Types.ARRAY)			,"ARRAY");
		ht_SqlTypes.put (new Integer (java.sql.Types.BIGINT)		, "BIGINT");
		ht_SqlTypes.put (new Integer (java.sql.Types.BINARY)		, "BINARY");
		ht_SqlTypes.put (new Integer (java.sql.Types.BIT)			, "BIT");
		ht_SqlTypes.put (new Integer (java.sql.Types.BLOB)			, "BLOB");
		ht_SqlTypes.put (new Integer (java.sql.Types.BOOLEAN)		, "BOOLEAN");
		ht_SqlTypes.put (new Integer (java.sql.Types.CHAR)			, "CHAR");
		ht_SqlTypes.put (new Integer (java.sql.Types.CLOB)			, "CLOB");
		ht_SqlTypes.put (new Integer (java.sql.Types.DATALINK)		, "DATALINK");
		ht_SqlTypes.put (new Integer (java.sql.Types.DATE)			, "DATE");
		ht_SqlTypes.put (new Integer (java.sql.Types.DECIMAL)		, "DECIMAL");
		ht_SqlTypes.put (new Integer (java.sql.Types.DISTINCT)		, "DISTINCT");
		ht_SqlTypes.put (new Integer (java.sql.Types.DOUBLE)		, "DOUBLE");
		ht_SqlTypes.put (new Integer (java.sql.Types.FLOAT)			, "FLOAT");
		ht_SqlTypes.put (new Integer (java.sql.Types.INTEGER)		, "INTEGER");
		ht_SqlTypes.put (new Integer (java.sql.Types.JAVA_OBJECT)	, "JAVA_OBJECT");
		ht_SqlTypes.put (new Integer (java.sql.Types.LONGVARBINARY)	, "LONGVARBINARY");
		ht_SqlTypes.put (new Integer (java.sql.Types.LONGVARCHAR)	, "LONGVARCHAR");
		ht_SqlTypes.put (new Integer (java.sql.Types.NULL)			, "NULL");
		ht_SqlTypes.put (new Integer (java.sql.Types.NUMERIC)		, "NUMERIC");
		ht_SqlTypes.put (new Integer (java.sql.Types.OTHER)			, "OTHER");
		ht_SqlTypes.put (new Integer (java.sql.Types.REAL)			, "REAL");
		ht_SqlTypes.put (new Integer (java.sql.Types.REF)			, "REF");
		ht_SqlTypes.put (new Integer (java.sql.Types.SMALLINT)		, "SMALLINT");
		ht_SqlTypes.put (new Integer (java.sql.Types.STRUCT)		, "STRUCT");
		ht_SqlTypes.put (new Integer (java.sql.Types.TIME)			, "TIME");
		ht_SqlTypes.put (new Integer (java.sql.Types.TIMESTAMP)		, "TIMESTAMP");
		ht_SqlTypes.put (new Integer (java.sql.Types.TINYINT)		, "TINYINT");
		ht_SqlTypes.put (new Integer (java.sql.Types.VARBINARY)		, "VARBINARY");
		ht_SqlTypes.put (new Integer (java.sql.Types.VARCHAR)		, "VARCHAR");

		ht_SqlTypesReverse = new Hashtable ();
		
		ht_SqlTypesReverse.put ("ARRAY"			,new Integer (java.sql.Types.ARRAY));
		ht_SqlTypesReverse.put ("BIGINT"		, new Integer (java.sql.Types.BIGINT)	);
		ht_SqlTypesReverse.put ("BINARY"		, new Integer (java.sql.Types.BINARY)	);
		ht_SqlTypesReverse.put ("BIT"			, new Integer (java.sql.Types.BIT)	);
		ht_SqlTypesReverse.put ("BLOB"			, new Integer (java.sql.Types.BLOB)	);
		ht_SqlTypesReverse.put ("BOOLEAN"		, new Integer (java.sql.Types.BOOLEAN)	);
		ht_SqlTypesReverse.put ("CHAR"			, new Integer (java.sql.Types.CHAR)	);
		ht_SqlTypesReverse.put ("CLOB"			, new Integer (java.sql.Types.CLOB)	);
		ht_SqlTypesReverse.put ("DATALINK"		, new Integer (java.sql.Types.DATALINK)	);
		ht_SqlTypesReverse.put ("DATE"			, new Integer (java.sql.Types.DATE)	);
		ht_SqlTypesReverse.put ("DECIMAL"		, new Integer (java.sql.Types.DECIMAL)	);
		ht_SqlTypesReverse.put ("DISTINCT"		, new Integer (java.sql.Types.DISTINCT)	);
		ht_SqlTypesReverse.put ("DOUBLE"		, new Integer (java.sql.Types.DOUBLE)	);
		ht_SqlTypesReverse.put ("FLOAT"			, new Integer (java.sql.Types.FLOAT)	);
		ht_SqlTypesReverse.put ("INTEGER"		, new Integer (java.sql.Types.INTEGER)	);
		ht_SqlTypesReverse.put ("JAVA_OBJECT"	, new Integer (java.sql.Types.JAVA_OBJECT)	);
		ht_SqlTypesReverse.put ("LONGVARBINARY"	, new Integer (java.sql.Types.LONGVARBINARY)	);
		ht_SqlTypesReverse.put ("LONGVARCHAR"	, new Integer (java.sql.Types.LONGVARCHAR)	);
		ht_SqlTypesReverse.put ("NULL"			, new Integer (java.sql.Types.NULL)	);
		ht_SqlTypesReverse.put ("NUMERIC"		, new Integer (java.sql.Types.NUMERIC)	);
		ht_SqlTypesReverse.put ("OTHER"			, new Integer (java.sql.Types.OTHER)	);
		ht_SqlTypesReverse.put ("REAL"			, new Integer (java.sql.Types.REAL)	);
		ht_SqlTypesReverse.put ("REF"			, new Integer (java.sql.Types.REF)	);
		ht_SqlTypesReverse.put ("SMALLINT"		, new Integer (java.sql.Types.SMALLINT)	);
		ht_SqlTypesReverse.put ("STRUCT"		, new Integer (java.sql.Types.STRUCT)	);
		ht_SqlTypesReverse.put ("TIME"			, new Integer (java.sql.Types.TIME)	);
		ht_SqlTypesReverse.put ("TIMESTAMP"		, new Integer (java.sql.Types.TIMESTAMP)	);
		ht_SqlTypesReverse.put ("TINYINT"		, new Integer (java.sql.Types.TINYINT)	);
		ht_SqlTypesReverse.put ("VARBINARY"		, new Integer (java.sql.Types.VARBINARY)	);
		ht_SqlTypesReverse.put ("VARCHAR"		, new Integer (java.sql.Types.VARCHAR)	);

	}
	
	/**
	 * Looks up the constant name for a java.sql.Types code, filling the tables on first use:
	 * Types.VARCHAR gives "VARCHAR", an unlisted code gives null.
	 */
	public String getSqlType (int nType) {
		
		String sType = new String ();
		
		if (ht_SqlTypes.size () == 0)
			initSqlTypes ();
		
		Integer iType = new Integer (nType);
		
		sType = (String) ht_SqlTypes.get (iType);
		
		return sType;
	}
	
	/**
	 * Returns a new array with the same 30 names in alphabetical order; it does not read the
	 * lookup tables.
	 */
	public String[] getAllSqlTypes () {
		
		String [] sTypes = {
			"ARRAY",			
			"BIGINT",			
			"BINARY",			
			"BIT",			
			"BLOB",			
			"BOOLEAN",		
			"CHAR",			
			"CLOB",			
			"DATALINK",		
			"DATE",			
			"DECIMAL",		
			"DISTINCT",		
			"DOUBLE",			
			"FLOAT",			
			"INTEGER",		
			"JAVA_OBJECT",	
			"LONGVARBINARY",	
			"LONGVARCHAR",	
			"NULL",			
			"NUMERIC",		
			"OTHER",			
			"REAL",			
			"REF",			
			"SMALLINT",		
			"STRUCT",		
			"TIME",			
			"TIMESTAMP",		
			"TINYINT",		
			"VARBINARY",		
			"VARCHAR"
			};
		
		return sTypes;
		
	}
	
	/**
	 * Reverse lookup ignoring case: "varchar" gives Types.VARCHAR and an unknown name gives -1.
	 * The fill is triggered by the code-keyed table being empty, which fills this one as well.
	 */
	public int getSqlType (String sType) {
		
		int nType = -1;
		
		sType = sType.toUpperCase ();
		
		if (ht_SqlTypes.size () == 0)
			initSqlTypes ();
		
		Integer iType = (Integer) ht_SqlTypesReverse.get (sType);
		
		if (iType != null)
			nType = iType.intValue ();
		
		return nType;
	}

	/**
	 * Builds a readable report of the product, driver and supported SQL features. With a
	 * connection document, the same buffer is passed to JdbcConnectionSet and its getConnection
	 * before the report starts.
	 */
	public String getDatabaseInfo (Document dConn) {

		StringBuffer sInfo = new StringBuffer ();
		
		try {

			Connection connMeta = null;

			try {
				if (dConn == null)
					connMeta = ConnectionManager.getStandardConnection();
				else {
					connMeta = new JdbcConnectionSet (dConn, sInfo).getConnection (sInfo);
					sInfo.append ("\r\n");
				}
				DatabaseMetaData md = connMeta.getMetaData ();

				sInfo.append ("Die folgenden Angaben sind solche der Datenbank bzw. \r\n");
				sInfo.append ("des verwendeten Datenbank-Treibers! \r\n");
				sInfo.append ("\r\n");
				sInfo.append ("Productname: " + md.getDatabaseProductName () + "\r\n");
				sInfo.append ("Productversion: " + md.getDatabaseProductVersion () + "\r\n");
				sInfo.append ("Drivername: " + md.getDriverName () + "\r\n");
				sInfo.append ("Driverversion: " + md.getDriverVersion () + "\r\n");
				sInfo.append ("\r\n");
				sInfo.append ("SQL-Keywords: " + md.getSQLKeywords () + "\r\n");
				sInfo.append ("\r\n");
				sInfo.append ("String-Functions: " + md.getStringFunctions () + "\r\n");
				sInfo.append ("\r\n");
				sInfo.append ("System-Functions: " + md.getSystemFunctions () + "\r\n");
				sInfo.append ("\r\n");
				sInfo.append ("DateTime-Functions: " + md.getTimeDateFunctions () + "\r\n");
				sInfo.append ("\r\n");
				sInfo.append ("Catalog-Separator: '" + md.getCatalogSeparator () + "'\r\n");
				sInfo.append ("\r\n");
				sInfo.append ("Core SQL-Grammar: " + String.valueOf (md.supportsCoreSQLGrammar ()) + "\r\n");
				sInfo.append ("Extended SQL-Grammar: " + String.valueOf (md.supportsExtendedSQLGrammar ()) + "\r\n");
				sInfo.append ("ANSI 92 EntryLevelSQL: " + String.valueOf (md.supportsANSI92EntryLevelSQL ()) + "\r\n");
				sInfo.append ("ANSI 92 IntermediateSQL: " + String.valueOf (md.supportsANSI92IntermediateSQL ()) + "\r\n");
				sInfo.append ("ANSI 92 FullSQL: " + String.valueOf (md.supportsANSI92FullSQL ()) + "\r\n");
				sInfo.append ("Column-Aliasing: " + String.valueOf (md.supportsColumnAliasing ()) + "\r\n");
				sInfo.append ("Expressions in order-by: " + String.valueOf (md.supportsExpressionsInOrderBy ()) + "\r\n");
				sInfo.append ("group-by: " + String.valueOf (md.supportsGroupBy ()) + "\r\n");

			} catch (Exception ex) {

				// Errors while reading metadata are handed to ErrorHandler and shown; the text
				// gathered so far is still returned.
				ErrorHandler eh = new ErrorHandler (ex);
				eh.show ();

			} finally {

				// If no connection could be opened, close throws here and the outer catch absorbs
				// it, so the method returns the partial text instead of failing.
				connMeta.close ();connMeta = null;
			}
		} catch (Exception ex) {

			// Noch kein Connection da.
		}

		return sInfo.toString ();
	}
	
}
