package com.jaltelio.jdbcmanager;

/**
 * The <code>DBTablePrivilegeDescriptor</code> stores the privileges a grantee
 * holds on a table in the database connected with the application.
 */
public class DBTablePrivilegeDescriptor
{
	/**
	 * The string fields start empty and the boolean flags start false, so toString works on a
	 * freshly created descriptor. A setter given null makes toString print "null".
	 */
	protected String 	sCatalog	= new String();
	protected String 	sSchema 	= new String();
	protected String 	sTable 		= new String();
	protected String 	sGrantee	= new String();
	protected String 	sGrantor	= new String();

	protected boolean bSelect 	= false;
	protected boolean bUpdate 	= false;
	protected boolean bInsert 	= false;
	protected boolean bDelete 	= false;

	/**
	 * The Grant flags record whether the grantee may pass the privilege on; toString does not
	 * print them.
	 */
	protected boolean bSelectGrant 	= false;
	protected boolean bUpdateGrant 	= false;
	protected boolean bInsertGrant 	= false;
	protected boolean bDeleteGrant 	= false;

	/** Creates new empty DBTablePrivilegeDescriptor */
	public DBTablePrivilegeDescriptor()
	{
	}

	/** Sets the catalog of the table
	 * @param sCatalog	the name of the catalog
	 */
	public void setCatalog( String sCatalog )
	{
		this.sCatalog = sCatalog;
	}

	/** Gets the catalog of the table
	 * @return	the name of the catalog
	 */
	public String getCatalog()
	{
		return sCatalog;
	}

	/** Sets the schema of the table
	 * @param sSchema the schema
	 */
	public void setSchema( String sSchema )
	{
		this.sSchema = sSchema;
	}

	/** Gets the schema of the table
	 * @return the schema
	 */
	public String getSchema()
	{
		return sSchema;
	}

	/** Sets the table
	 * @param sTable the table
	 */
	public void setTable( String sTable )
	{
		this.sTable = sTable;
	}

	/** Gets the table
	 * @return the table
	 */
	public String getTable()
	{
		return sTable;
	}

	/** Sets the grantee
	 * @param sGrantee the grantee
	 */
	public void setGrantee( String sGrantee )
	{
		this.sGrantee = sGrantee;
	}

	/** Gets the grantee
	 * @return the grantee
	 */
	public String getGrantee()
	{
		return sGrantee;
	}

	/** Sets the grantor
	 * @param sGrantor the grantor
	 */
	public void setGrantor( String sGrantor )
	{
		this.sGrantor = sGrantor;
	}

	/** Gets the grantor
	 * @return the grantor
	 */
	public String getGrantor()
	{
		return sGrantor;
	}

	/** Sets the select privilege on the table
	 * @param bSelect the select privilege
	 */
	public void setSelect(boolean bSelect )
	{
		this.bSelect = bSelect;
	}

	/** Gets whether the select privilege is granted
	 * @return the select privilege
	 */
	public boolean getSelect()
	{
		return bSelect;
	}

	/** Sets the update privilege on the table
	 * @param bUpdate the update privilege
	 */
	public void setUpdate(boolean bUpdate )
	{
		this.bUpdate = bUpdate;
	}

	/** Gets whether the update privilege is granted
	 * @return the update privilege
	 */
	public boolean getUpdate()
	{
		return bUpdate;
	}

	/** Sets the insert privilege on the table
	 * @param bInsert the insert privilege
	 */
	public void setInsert(boolean bInsert )
	{
		this.bInsert = bInsert;
	}

	/** Gets whether the insert privilege is granted
	 * @return the insert privilege
	 */
	public boolean getInsert()
	{
		return bInsert;
	}

	/** Sets the delete privilege on the table
	 * @param bDelete the delete privilege
	 */
	public void setDelete(boolean bDelete)
	{
		this.bDelete = bDelete;
	}

	/** Gets whether the delete privilege is granted
	 * @return the delete privilege
	 */
	public boolean getDelete()
	{
		return bDelete;
	}

	/** Sets the select privilege with grant possibility on the table
	 * @param bSelectGrant the select privilege with grant possibility
	 */
	public void setSelectGrant(boolean bSelectGrant)
	{
		this.bSelectGrant = bSelectGrant;
	}

	/** Gets whether the select privilege is granted
	 * @return the select privilege with grant possibility
	 */
	public boolean getSelectGrant()
	{
		return bSelectGrant;
	}

	/** Sets the update privilege with grant possibility on the table
	 * @param bUpdateGrant the update privilege with grant possibility
	 */
	public void setUpdateGrant(boolean bUpdateGrant )
	{
		this.bUpdateGrant = bUpdateGrant;
	}

	/** Gets whether the update privilege is granted
	 * @return the update privilege with grant possibility
	 */
	public boolean getUpdateGrant()
	{
		return bUpdateGrant;
	}

	/** Sets the insert privilege with grant possibility on the table
	 * @param bInsertGrant the insert privilege with grant possibility
	 */
	public void setInsertGrant(boolean bInsertGrant)
	{
		this.bInsertGrant = bInsertGrant;
	}

	/** Gets whether the insert privilege is granted
	 * @return the insert privilege with grant possibility
	 */
	public boolean getInsertGrant()
	{
		return bInsertGrant;
	}

	/** Sets the delete privilege with grant possibility on the table
	 * @param bDeleteGrant the delete privilege with grant possibility
	 */
	public void setDeleteGrant(boolean bDeleteGrant )
	{
		this.bDeleteGrant = bDeleteGrant;
	}

	/** Gets whether the delete privilege is granted
	 * @return the delete privilege with grant possibility
	 */
	public boolean getDeleteGrant()
	{
		return bDeleteGrant;
	}

	/** Returns a tab separated string representation of the privileges
	 * @return the string representation
	 */
	public String toString()
	{
		// Field order is catalog, schema, table, grantor, grantee, then the four privileges.
		// Grantor comes before grantee here, the reverse of the field declarations. Any code that
		// parses this output depends on that order.
		StringBuffer sbPrivileges = new StringBuffer();

		sbPrivileges.append( sCatalog );
		sbPrivileges.append( "\t" );
		sbPrivileges.append( sSchema );
		sbPrivileges.append( "\t" );
		sbPrivileges.append( sTable );
		sbPrivileges.append( "\t" );
		sbPrivileges.append( sGrantor );
		sbPrivileges.append( "\t" );
		sbPrivileges.append( sGrantee );
		sbPrivileges.append( "\t" );
		// Each privilege is written as "name: yes" or "name: no", for example "select: yes".
		if( getSelect() )
			sbPrivileges.append( 	"select: yes" );
		else
			sbPrivileges.append(  	"select: no" );
		sbPrivileges.append( "\t" );
		if( getUpdate() )
			sbPrivileges.append( 	"update: yes" );
		else
			sbPrivileges.append(	"update: no" );
		sbPrivileges.append( "\t" );
		if( getInsert() )
			sbPrivileges.append( 	"insert: yes" );
		else
			sbPrivileges.append(	"insert: no" );
		sbPrivileges.append( "\t" );
		if( getDelete() )
			sbPrivileges.append(	"delete: yes" );
		else
			sbPrivileges.append(	"delete: no" );

		return sbPrivileges.toString();
	}
}
