/*
 * Runs a caller-supplied SQL query on a connection from ConnectionManager, either to fetch one
 * display value for an integer key or to check that a lookup finds a row. Values for the '?'
 * placeholders are bound by name: each placeholder's name is the word before its operator in the
 * text after 'where'. The value comes from the hashtable filled by addParameterValue, from the key
 * name set by setKeyParameterName, or from the fallback set by setParameterNumber and
 * setParameterValue. validate keeps the found row for getSelectedValue and a failure text for
 * getMessage, so those getters only reflect a lookup after validate has run; failures surface as
 * SQLException with the original message.
 */
package com.jaltelio.sqltools;

import com.jaltelio.jdbcmanager.ConnectionManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
* The purpose of this class is to validate a given value, so e.g. a product-number concatinated
* with some string can be treated as a user might think, so e.g. as just the product-number.
* Therefor all one needs to do is to designate a sql-statement, which can return a valid value
* in a interpreted form. This class can be used in two ways. In the first way of operation one
* only wants to get a string representation of a key-value. So one needs to set an array of the
* key-field names and their values. Further one has to implement a query, which is used to get a
* result for the concerning key-field.
* In the second way one wants to validate a key-value. So one needs to set a key-value-field-name
* and its value.
*/
public class InputLookupValidator
{
  /**
   * Maps parameter name to string value; Hashtable rejects null keys and values, so
   * addParameterValue throws NullPointerException for either.
   */
  private Hashtable ht_parameter;
  private String sQuery;
  private String sMessage;
  /**
   * Starts empty, so getSelectedValue throws ArrayIndexOutOfBoundsException until validate has
   * found a row.
   */
  private Object[] oResult;
  private String sKeyParameterName;
  /**
   * The 1-based placeholder position that receives sParameterValue in validate when the hashtable
   * has no non-empty value for that placeholder's name.
   */
  private int nParameterNumber;
  private String sParameterValue;
	
  public InputLookupValidator( String sQuery )
  {
    ht_parameter = new Hashtable();
    this.sQuery = new String();
    this.sMessage = new String();
    this.oResult = new Object[ 0 ];
    this.sKeyParameterName = new String();
    this.nParameterNumber = 0;
    this.sParameterValue = new String();
    this.sQuery = sQuery;
  }
	
  public void setKeyParameterName( String sKeyParameterName )
  {
    this.sKeyParameterName = sKeyParameterName;
  }
	
  public void setParameterNumber( int nParameterNumber )
  {
    this.nParameterNumber = nParameterNumber;
  }
	
  public void setParameterValue( String sParameterValue )
  {
    this.sParameterValue = sParameterValue;
  }
	
  /**
   * Binds nKey with setInt to each placeholder named sKeyParameterName and binds the hashtable's
   * string to each other name, null when the name is absent. Returns the first column of the first
   * row: empty when there is no row, '---' when reading that column throws.
   */
  public String getVisibleValueByKeyValue( int nKey )
    throws Exception, SQLException, ClassNotFoundException, MalformedURLException, InstantiationException,
           IOException, IllegalAccessException
  {
    String sValue = new String();

    Connection conn_key = null;
    try
    {
      conn_key = ConnectionManager.getStandardConnection();
      PreparedStatement st_key = conn_key.prepareStatement( sQuery );

			String sWhere = new String();
			// The search is case-sensitive and takes the first 'where' anywhere in the text, so an
			// upper-case WHERE leaves sWhere empty and no placeholder is bound; adding 5 skips the
			// keyword, and placeholders after 'order' are never scanned.
			int nWhere = sQuery.indexOf( "where" );
			if( nWhere > -1 )
			{
			  int nOrder = sQuery.indexOf( "order", nWhere );
			  if( nOrder > -1 )
			    sWhere = sQuery.substring( nWhere + 5, nOrder ).trim();
			  else
			    sWhere = sQuery.substring( nWhere + 5, sQuery.length() ).trim();
			}
			String sNewWhere = sWhere;
		
			int nParaNr = 0;
			while( sWhere.indexOf( "?" ) > -1 )
			{
			  int nQ = sWhere.indexOf( "?" );
				
			  String sParameter = sWhere.substring( 0, nQ ).trim();
			  sWhere = sWhere.substring( nQ + 1, sWhere.length() );
				
			  // Drops the operator, which must be separated by a space: 'a.id =' becomes 'a.id',
			  // but 'a.id=' has no space and is used whole as the name.
			  int nB = sParameter.lastIndexOf( " " );
			  if( nB > -1 )
			    sParameter = sParameter.substring( 0, nB );
				
			  // Drops leading words one per pass: for ' and name like ?', 'like' was removed above
			  // and 'and' is removed here, leaving 'name'.
			  for( int i = 0; i < sParameter.length(); i++ )
			  {
			    if( sParameter.indexOf( " " ) > -1 )
			    {
			      nB = sParameter.indexOf( " " );
			      sParameter = sParameter.substring( nB + 1 );
			    }
			  }
				
			  nParaNr++;
							
	      if( sParameter.equals( sKeyParameterName ) )
		      st_key.setInt( nParaNr, nKey );
				else
				{
	        String sParaValue = (String)ht_parameter.get( sParameter );
	        st_key.setString( nParaNr, sParaValue );
				}
				
			  if( sWhere.indexOf( "?" ) == -1 )
			    break;
			}

			ResultSet rs_key = st_key.executeQuery();
			if( rs_key.next() )
			{
			  try
			  {
			    sValue = rs_key.getString( 1 );
			  }
			  catch( Exception ignore )
			  {
			    sValue = "---";
			  }
			}

			rs_key.close();
			st_key.close();
      return sValue;
    }
    catch( Exception ex )
    {
      throw new SQLException( ex.getMessage() );
    }
    finally
    {
      if( conn_key != null )
        conn_key.close();
    }
  }
	
  /**
   * Returns true on failure and false on success. A null or empty query fails without touching the
   * database, and a query with no placeholders after 'where' counts as valid without being
   * executed.
   */
  public boolean validate()
    throws Exception, SQLException, ClassNotFoundException,
           MalformedURLException, InstantiationException,
           IOException, IllegalAccessException
	{
	  boolean bFailed = true;
		
	  if( sQuery == null || sQuery.length() == 0 )
	  {
      return bFailed;
	  }

    // Takes the select list from index 7, just past 'select ', up to the first 'from ' found
    // case-insensitively; the number of items XQuery returns fixes how many columns are copied
    // into oResult.
    String sSelect = sQuery.substring( 7, sQuery.toLowerCase().indexOf( "from " ) );
    String[] sFelder = new XQuery( sSelect ).getQueryItems( true, false );
		int nFieldCount = sFelder.length;

    Connection validationConnection = null;
	  try
	  {
			String sWhere = new String();
			int nWhere = sQuery.indexOf( "where" );
			if( nWhere > -1 )
			{
			  int nOrder = sQuery.indexOf( "order", nWhere );
			  if( nOrder > -1 )
			    sWhere = sQuery.substring( nWhere + 5, nOrder ).trim();
			  else
			    sWhere = sQuery.substring( nWhere + 5, sQuery.length() ).trim();
			}
			String sNewWhere = sWhere;
		
			int nParaNr = 0;
			boolean bParameters = false;
			
      // A connection error gets its stack trace appended to the message; the outer catch rewraps
      // it but keeps that message text.
      try
      {
        validationConnection = ConnectionManager.getStandardConnection();
      }
      catch( Exception ex )
      {
        StringBuffer sbException = new StringBuffer();
        StackTraceElement[] stackElement = ex.getStackTrace();
        for( int i = 0; i < stackElement.length; i++ )
        {
          sbException.append( stackElement[ i ].toString() + "\r\n" );
        }
        throw new SQLException( "Error getting connection: " + ex.getMessage() + "\r\n" + sbException.toString() );
      }

			PreparedStatement st_val = validationConnection.prepareStatement( sQuery );
			
			while( sWhere.indexOf( "?" ) > -1 )
			{
			  bParameters = true;
				
			  int nQ = sWhere.indexOf( "?" );
				
			  String sParameter = sWhere.substring( 0, nQ ).trim();
			  sWhere = sWhere.substring( nQ + 1, sWhere.length() );
				
			  int nB = sParameter.lastIndexOf( " " );
			  if( nB > -1 )
			    sParameter = sParameter.substring( 0, nB );
				
			  for( int i = 0; i < sParameter.length(); i++ )
			  {
			    if( sParameter.indexOf( " " ) > -1 )
			    {
			      nB = sParameter.indexOf( " " );
			      sParameter = sParameter.substring( nB + 1 );
			    }
			  }
				
			  nParaNr++;
				
	      String sValue = (String)ht_parameter.get( sParameter );
				
	      // Example: with nParameterNumber 2 on 'a = ? and b = ?' where only 'a' was added, the
	      // second placeholder is bound to sParameterValue.
	      if( (sValue == null || sValue.length() == 0) && nParaNr == nParameterNumber )
		      sValue = sParameterValue;

		    st_val.setString( nParaNr, sValue );
				
			  if( sWhere.indexOf( "?" ) == -1 )
			    break;
			}
		
			if( bParameters )
			{
			  ResultSet rs_val = st_val.executeQuery();
			  if( rs_val.next() )
			  {
			    // Index 0 holds Boolean false and indexes 1 to nFieldCount hold the row's columns
			    // as strings, in select-list order.
			    oResult = new Object[ nFieldCount + 1 ];
					oResult[ 0 ] = new Boolean( false );
			    for( int i = 1; i <= nFieldCount; i++ )
			      oResult[ i ] = rs_val.getString( i );
					
		      bFailed = false;
			  }
				else
				  sMessage = "Wert konnte nicht validiert werden!";
					
			  rs_val.close();
			  st_val.close();
			  return bFailed;
			}
			else
			{
			  bFailed = false;
			  st_val.close();
			  return bFailed;
			}
	  }
	  catch( Exception ex )
	  {
	    throw new SQLException( ex.getMessage() );
	  }
	  finally
	  {
      if( validationConnection != null )
      {
        validationConnection.commit();
        validationConnection.close();
      }
	  }
	}
	
	public void addParameterValue( String sParameter, String sValue )
	{
	  ht_parameter.put( sParameter, sValue );
	}
	
  public String getMessage()
	{
	  return sMessage;
	}
	
  public Object getSelectedValue( int nColumn )
	{
	  return oResult[ nColumn ];
	}	
}
