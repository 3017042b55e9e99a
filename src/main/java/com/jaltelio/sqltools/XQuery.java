package com.jaltelio.sqltools;

import com.jaltelio.jdbcmanager.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Document;

/**
 * Wraps one SQL select string and splits it into select items, group-by items, union parts and
 * table names with plain text searches, not a full SQL parser. Keyword searches are partly
 * case-sensitive ("select", "distinct", "group by", "order by") and partly not ("from ", "where ",
 * " as "), so lower-case keywords give the most reliable results.
 */
public class XQuery
{
/**
 * Every constructor stores this normalised, so the parsing methods can rely on single-line text
 * with spaces after commas, '=' and '*'. setQuery stores its argument without normalising.
 */
private String sQuery = new String();
private String sName = new String();
/**
 * Column types are kept as decimal strings of java.sql.Types codes, in select order. htTypes holds
 * the same values keyed by zero-based column index.
 */
private LinkedList lTypes = new LinkedList();
private Hashtable htTypes = new Hashtable();
/**
 * Row key in kh_queries that caches the type string. At 0 or below, types are never read from or
 * written to that table.
 */
private int nQueryRefid = 0;
/**
 * When not 0, select items are reported as "field1", "field2", ... by position instead of by their
 * text.
 */
private int nSchablone = 0;
private Document dConn = null;

public XQuery(String sQuery)
{
     this.sQuery = sQuery;
     // getNormalizedQuery reads this.sQuery, so the raw text has to be assigned first.
     this.sQuery = getNormalizedQuery(false);
}

public XQuery(String sQuery, int nReferenz)
{
     this.sQuery = sQuery;
     this.sQuery = getNormalizedQuery(false);
     this.nQueryRefid = nReferenz;
}

public XQuery(String sQuery, int nReferenz, int nSchablone)
{
    this.sQuery = sQuery;
    this.sQuery = getNormalizedQuery(false);
    this.nQueryRefid = nReferenz;
    this.nSchablone = nSchablone;
}

public void setName(String sName)
{
    this.sName = sName;
}
public String getName()
{
     return(sName);
}
public void setQuery(String sQuery)
{
     this.sQuery = sQuery;
}
public String getQuery()
{
     return(sQuery);
}

/**
 * Array form of getQueryItemsAsList, in the same order.
 */
public String[] getQueryItems(boolean translateSynonyms, boolean withTable)
{
     LinkedList lFeld = getQueryItemsAsList(translateSynonyms, withTable);
     String[] sValues = new String[lFeld.size()];

     Iterator itFeld = lFeld.iterator();
     int j = 0;
     while (itFeld.hasNext())
     {
          String s = new String();
          try
          {
              s = (String) itFeld.next();
          }
          catch(Exception ex)
          {
              System.out.println(ex);
          }
          sValues[j] = s;
          j++;
     }

     // Temporäre Liste leeren
     lFeld.clear();
     return(sValues);
}

/**
 * Splits the select list at commas outside parentheses. The text is cut at the first "from " (or "
 * from"), and a leading lower-case "select" and then "distinct" are removed. Example: "select t.a,
 * max(b, c) as m from t" gives "a" and "m" when translating synonyms, or "a" and "max(b, c)"
 * without.
 */
public LinkedList getQueryItemsAsList(boolean translateSynonyms, boolean withTable)
{
     LinkedList lFeld = new LinkedList();
     String sTempQuery = this.sQuery;
     if (sTempQuery.startsWith("select")) sTempQuery = sTempQuery.substring(6, sTempQuery.length()).trim();
     if (sTempQuery.startsWith("distinct")) sTempQuery = sTempQuery.substring(8, sTempQuery.length()).trim();
     int x = 0;
     // If no "from" is found, y stays -1 and the whole remaining text is treated as the select
     // list.
     int y = sTempQuery.toLowerCase().indexOf("from ");
     if (y == -1) y = sTempQuery.toLowerCase().indexOf(" from");
     if (y > 0) sTempQuery = sTempQuery.substring(0, y);
     int i = 0, laenge = sTempQuery.length();
     String sFeld, sZeichen;
     int nKlammerCounter = 0;
     for (int lauf = 0; lauf < laenge; lauf++)
     {
      sFeld = new String();
      sZeichen = new String();
      sZeichen = sTempQuery.substring(lauf, lauf + 1);
      // Only commas at depth 0 separate items, so commas inside function arguments stay in one
      // item.
      if (sZeichen.compareTo("(") == 0) nKlammerCounter++;
      else if (sZeichen.compareTo(")") == 0) nKlammerCounter--;
      else if ((sZeichen.compareTo(",") == 0) && (nKlammerCounter == 0))
      {
       sFeld = sTempQuery.substring(x, lauf).trim();
       // Evt. vorhandene Synonyme ersetzen
       sFeld = suchSynonym(sFeld, translateSynonyms);
       // Evt. vorhandene Tabellennamen (z.B. table.*) ersetzen
       int nKlammerCounter2 = 0;
       // At the first '.' outside parentheses, everything before the last '.' is dropped, so
       // "s.t.col" becomes "col". withTable keeps the qualifier.
       for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++)
       {
       sZeichen =  sFeld.substring(nZeichen, nZeichen+1);
       if (sZeichen.compareTo("(") == 0) nKlammerCounter2++;
       else if (sZeichen.compareTo(")") == 0) nKlammerCounter2--;
       else if ((sZeichen.compareTo(".") == 0) &&
                (nKlammerCounter2 == 0) &&
                !withTable &&
                (nZeichen == sFeld.indexOf(".")))
               sFeld = sFeld.substring(sFeld.lastIndexOf(".")+1, sFeld.length());
       }
       // Evt. Leerzeichen am Ende entfernen
       if (sFeld.endsWith(" ")) sFeld = sFeld.substring(0, sFeld.length()-1);

       if (nSchablone == 0) {
           lFeld.add(sFeld);
       }
       else
       {
           // Numbering follows the item count i, so "field" names match the column positions.
           lFeld.add(new StringBuilder("field").append(String.valueOf(i+1)).toString());
       }

       // The consumed item and its comma are cut off, and the scan continues on the shorter rest.
       sTempQuery = sTempQuery.substring(lauf + 1).trim();
       laenge = sTempQuery.length();
       i++;
       lauf = x - 1;
      }
     }

     sZeichen = new String();
     // The text after the last top-level comma is the final item. It is always added, so the list
     // is never empty, even for an empty select list.
     sFeld = suchSynonym(sTempQuery, translateSynonyms);
     // Evt. vorhandene Tabellennamen (z.B. table.*) ersetzen
     int nKlammerCounter2 = 0;
     for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++)
     {
       sZeichen =  sFeld.substring(nZeichen, nZeichen+1);
       if (sZeichen.compareTo("(") == 0) nKlammerCounter2++;
       else if (sZeichen.compareTo(")") == 0) nKlammerCounter2--;
       else
        if ((sZeichen.compareTo(".") == 0) && (nKlammerCounter2 == 0) &&
          !withTable && (nZeichen == sFeld.indexOf(".")))
          sFeld = sFeld.substring(sFeld.lastIndexOf(".")+1, sFeld.length());
     }
     // Wenn vorhanden letztes Leerzeichen entfernen
     if (sFeld.endsWith(" ")) sFeld = sFeld.substring(0, sFeld.length()-1);
     
     if (nSchablone == 0)
     {
         lFeld.add(sFeld);
     }
     else
     {
         lFeld.add(new StringBuilder("field").append(String.valueOf(i+1)).toString());
     }
     return(lFeld);
}

public String[] getGroupByItems(boolean translateSynonyms, boolean withTable)
{
     LinkedList lFeld = getGroupByItemsAsList(translateSynonyms, withTable);

     String[] sValues = new String[lFeld.size()];

     Iterator itFeld = lFeld.iterator();
     int j = 0;
     while (itFeld.hasNext())
     {
          String s = new String();
          try
          {
              s = (String) itFeld.next();
          }
          catch(Exception ex)
          {
              System.out.println(ex);
          }
          sValues[j] = s;

          j++;
     }

     // Temporäre Liste leeren
     lFeld.clear();

     return(sValues);
}

/**
 * Splits the text between "group by" and "order by" at top-level commas, with the same alias and
 * qualifier handling as the select items. Without "group by" there are no items.
 */
public LinkedList getGroupByItemsAsList(boolean translateSynonyms, boolean withTable)
{
     LinkedList lFeld = new LinkedList();
     String sTempQuery = this.sQuery;
     
     int x = sTempQuery.toLowerCase().indexOf("group by");
     int y = sTempQuery.toLowerCase().indexOf("order by");

     if (x == -1)
     {
          return lFeld;
     }
     else x = x + 8;
     if (y == -1)
     {
          y = sTempQuery.length();
     }

     sTempQuery = sTempQuery.substring(x,y).trim();
     int i = 0, laenge = sTempQuery.length();
     String sFeld, sZeichen;
     int nKlammerCounter = 0;

     for (int lauf = 0; lauf < laenge; lauf++)
     {
      sFeld = new String();
      sZeichen = new String();
      sZeichen = sTempQuery.substring(lauf, lauf + 1);
      if (sZeichen.compareTo("(") == 0) nKlammerCounter++;
      else if (sZeichen.compareTo(")") == 0) nKlammerCounter--;
      else if ((sZeichen.compareTo(",") == 0) && (nKlammerCounter == 0))
      {
       sFeld = sTempQuery.substring(0, lauf).trim();
       // Evt. vorhandene Synonyme ersetzen
       sFeld = suchSynonym(sFeld, translateSynonyms);
       // Evt. vorhandene Tabellennamen (z.B. table.*) ersetzen
       int nKlammerCounter2 = 0;
       for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++)
       {
        sZeichen =  sFeld.substring(nZeichen, nZeichen+1);
        if (sZeichen.compareTo("(") == 0) nKlammerCounter2++;
        else if (sZeichen.compareTo(")") == 0) nKlammerCounter2--;
        else if ((sZeichen.compareTo(".") == 0) && (nKlammerCounter2 == 0) &&
                 !withTable && (nZeichen == sFeld.indexOf(".")))
          sFeld = sFeld.substring(sFeld.lastIndexOf(".")+1, sFeld.length());
       }

       lFeld.add(sFeld);
       sTempQuery = sTempQuery.substring(lauf + 1).trim();
       laenge = sTempQuery.length();
       i++;
       lauf = -1;
      }
     }
     sZeichen = new String();
     sFeld = suchSynonym(sTempQuery, translateSynonyms);
     // Evt. vorhandene Tabellennamen (z.B. table.*) ersetzen
     int nKlammerCounter2 = 0;
     for (int nZeichen = 0; nZeichen < sFeld.length(); nZeichen++)
     {
      sZeichen =  sFeld.substring(nZeichen, nZeichen+1);
      if (sZeichen.compareTo("(") == 0) nKlammerCounter2++;
      else if (sZeichen.compareTo(")") == 0) nKlammerCounter2--;
      else if ((sZeichen.compareTo(".") == 0) && (nKlammerCounter2 == 0) &&
               !withTable && (nZeichen == sFeld.indexOf(".")))
        sFeld = sFeld.substring(sFeld.lastIndexOf(".")+1, sFeld.length());
     }
     lFeld.add(sFeld);
     return(lFeld);
}

/**
 * Handles the " as " alias of one item. With translateSynonyms, it returns the alias up to the
 * next blank ("sum(x) as total" gives "total"). Otherwise it returns the expression before " as ".
 * One trailing comma is always removed. Errors are printed, and the input is then returned
 * unchanged.
 */
public String suchSynonym(String sFeld, boolean translateSynonyms)
{
 try
 {
  int nIndex = sFeld.toLowerCase().indexOf(" as ");
  if (nIndex > -1)
  {
   if (translateSynonyms)
   {
    // Evt. vorhandenes Synonym übernehmen
    sFeld = sFeld.substring(nIndex + 4, sFeld.length()).trim();
    int nIndexBlank = sFeld.indexOf(" ");

    if (nIndexBlank > -1)
    {
     sFeld = sFeld.substring(0, nIndexBlank);
    }
   }
   else
   {
    // Synonym weglassen --> nur Feld
    sFeld = sFeld.substring(0, nIndex);
   }
  }
  if (sFeld.endsWith(",")) sFeld = sFeld.substring(0, sFeld.length()-1);
 }
 catch(Exception ex)
 {
  System.out.println(ex.getMessage());
 }
 return(sFeld);
}

/**
 * Rough syntax check. It returns "" when nothing is found, otherwise one German message per
 * problem, each ending in CRLF. A query without "where " is reported as well.
 */
public String check()
{
 String sErr = new String();

 // Überprüfung kann natürlich nur sehr simpel sein
 if (sQuery.toLowerCase().indexOf("select ") < 0)
  sErr = sErr + "'select'-Anweisung nicht gefunden. \r\n";

 if (sQuery.toLowerCase().indexOf("from ") < 0)
  sErr = sErr + "Schlüsselwort 'from' nicht gefunden. \r\n";

 int nWhereIndex = sQuery.toLowerCase().indexOf("where ");

 if (nWhereIndex < 0)
  sErr = sErr + "Schlüsselwort 'where' nicht gefunden. \r\n";

 int nOrder = sQuery.indexOf("order by");
 if (nOrder > 0)
 {
  // Compares only when "order by" is found past position 0. nWhereIndex is -1 when there is no
  // where, so this message cannot fire then.
  if (nOrder < nWhereIndex)
   sErr = sErr + "Schlüsselwort 'order by' sollte hinter 'where' kommen. \r\n";
 }

 return(sErr);
}

/**
 * Fills lTypes and htTypes. Cached types from kh_queries are used first. Only when that string is
 * empty is the query run with its named parameters removed, and the column types are read from the
 * result metadata.
 */
private void prepareDataTypes(Document dConn)
{
    // Named Parameter aus der Abfrage entfernen, damit sie ausgeführt werden kann
    String sTempQuery = killVariables();
    String sTypes = new String();

    try {
        Connection c = null;
        Connection c_query = null;

        try {

            // Zwei Connections vom Standard-Pool holen: eine für kh_queries, eine für die Abfrage selbst
            c = ConnectionManager.getStandardConnection();
            c_query = ConnectionManager.getStandardConnection();

            // Zuerst versuchen, ob abgespeicherte Datentypen aus der kh_queries zu holen sind
            if (this.nQueryRefid > 0)
            {
                PreparedStatement st_getTypes = c.prepareStatement("select c_datatypes from kh_queries where i_lfdnr = ?");
                st_getTypes.setInt(1, this.nQueryRefid);
                ResultSet rs_getTypes = st_getTypes.executeQuery();
                if (rs_getTypes.next()) sTypes = rs_getTypes.getString(1);
                rs_getTypes.close();
                st_getTypes.close();
                if(sTypes != null)
                {
                    // The cache format is type codes joined by ';', for example "12;4;93", giving
                    // three columns.
                    StringTokenizer sToTypes = new StringTokenizer(sTypes, ";");
                    int j = 0;
                    while (sToTypes.hasMoreTokens())
                    {
                       String sToken = sToTypes.nextToken();
                       this.htTypes.put(new Integer(j), sToken);
                       this.lTypes.addLast(sToken);
                       j++;
                    }
                }
                else
                {
                    sTypes = new String();
                }
            }

            // Also reached with nQueryRefid <= 0, where sTypes is still "" and the query is always
            // run.
            if (sTypes.length() == 0)
            {
                // Nun werden alle Spaltentypen ermittelt und in einen zusammenhängenden String geschrieben
                PreparedStatement st_columns = c_query.prepareStatement(sTempQuery);
                ResultSet rs_columns = st_columns.executeQuery();
                // Rohdaten holen
                if (rs_columns.getMetaData() != null)
                {
                    ResultSetMetaData rmd = rs_columns.getMetaData();
                    
                    for (int i = 1; i < rmd.getColumnCount() + 1; i++)
                    {
                        int nType = rmd.getColumnType(i);
                        this.lTypes.addLast(String.valueOf(nType));
                        this.htTypes.put(new Integer(i-1), String.valueOf(nType));
                    }
                    st_columns.close();
                    if(this.nQueryRefid > 0)
                    {
                        // Jetzt nochmal in die DB schreiben, damit beim nächsten Mal nicht zuerst alle Typen ermittelt werden müssen
                        // Datentypen in String konvertieren, mit ; separieren
                        sTypes = new String();
                        Iterator iTypes = this.lTypes.iterator();
                        while(iTypes.hasNext())
                        {
                            sTypes = sTypes + (String)iTypes.next() + ";";
                        }
                        // Letztes Semikolon wieder weg
                        sTypes = sTypes.substring(0,sTypes.length()-1);
                       // Aktuelle Queries wieder updaten, sofern der Datentypen-String nicht zu lang ist
                       int nMaxLength = 1000;
                       if (sTypes.length() <= nMaxLength)
                        {
                            PreparedStatement st_Types = c.prepareStatement("update kh_queries set c_datatypes = ? where i_lfdnr = ?");
                            st_Types.setString(1, sTypes);
                            st_Types.setInt(2, this.nQueryRefid);
                            st_Types.executeUpdate();
                            // Commits explicitly, so it only matters when auto-commit is off on
                            // the standard connection.
                            c.commit();
                            st_Types.close();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuilder("prepareDataTypes: ").append(ex.getMessage()).toString());
        } finally {
            // Close failures are swallowed by the outer catch.
            c.close();
            c_query.close();
        }
    } catch(Exception e) { }
}

public LinkedList getDataTypesAsList(Document dConn)
{
    prepareDataTypes(dConn);
    return(this.lTypes);
}

/**
 * Returns the query with every ":name" condition removed, so it can run without bound parameters.
 * For each colon, up to three words before it are dropped: the operator, the column and a
 * preceding "and"/"or". "where" is kept and stands alone. The variable token after the colon is
 * dropped as well. Without any ':', the query is returned unchanged.
 */
public String killVariables()
{
 String sTempQuery = this.sQuery;
 String sNewQuery = new String();
 if (sTempQuery.indexOf(":") == -1) return(sTempQuery);
 // Vor jeder Variablen stehen die Schlüsselwörter 'and', 'or' oder 'where'.
 // Wir suchen also nach diesen Wörtern und schneiden eins davor ab
 while (sTempQuery.indexOf(":") > -1)
 {
  boolean bFirstVariable = false;
  int nVarPos = sTempQuery.indexOf(":");
  if (nVarPos < 0) break;

  sNewQuery = (sNewQuery + " " + sTempQuery.substring(0, nVarPos).trim()).trim();

  int nBlankPos = sNewQuery.lastIndexOf(" ");
  if (nBlankPos > -1)
  {
   sNewQuery = sNewQuery.substring(0, nBlankPos).trim();
  }

  nBlankPos = sNewQuery.lastIndexOf(" ");
  if (nBlankPos > -1)
  {
   sNewQuery = sNewQuery.substring(0, nBlankPos).trim();
  }

  nBlankPos = sNewQuery.lastIndexOf(" ");
  if (nBlankPos > -1)
  {
   String sTest = sNewQuery.substring(nBlankPos, sNewQuery.length()).trim();
   // When the word before the column is "where", the condition is the first one. "where" stays,
   // and the connective after the variable is removed instead.
   if (sTest.toLowerCase().compareTo("where") != 0)
   {
    sNewQuery = sNewQuery.substring(0, nBlankPos).trim();
   }
   else
   {
    // Erste Variable hinter 'where': 'where' bleibt stehen
    bFirstVariable = true;
   }
  }

  nBlankPos = sNewQuery.lastIndexOf(" ");
  if (nBlankPos > -1)
  {
   String sTest = sNewQuery.substring(nBlankPos, sNewQuery.length()).trim();
   // Substring matching, so any word containing "and" or "or" is also cut here.
   if ((sTest.toLowerCase().indexOf("and") > -1) || (sTest.toLowerCase().indexOf("or") > -1))
   {
    sNewQuery = sNewQuery.substring(0, nBlankPos).trim();
   }
  }

  sTempQuery = sTempQuery.substring(nVarPos, sTempQuery.length()).trim();
  nBlankPos = sTempQuery.indexOf(" ");
  // Bei einer Variablen, die am Ende der Statements steht, gibt es hinter der
  // Variablen kein Leerzeichen, also den String direkt leeren
  if (nBlankPos < 0)
  {
   // A variable at the very end leaves nothing behind it.
   sTempQuery = "";
  }
  else
  {
   sTempQuery = sTempQuery.substring(nBlankPos, sTempQuery.length()).trim();
  }

  if (bFirstVariable)
  {
   nBlankPos = sTempQuery.indexOf(" ");
   if (nBlankPos > -1)
   {
    String sTest = sTempQuery.substring(0, nBlankPos).trim();
    // If the condition after "where" is followed directly by order/group, no connective comes
    // next. The loop continues without skipping a word.
    if ((sTest.compareTo("order") == 0) || (sTest.compareTo("group") == 0))
    {
     // Evt. am Ende noch Komma entfernen
     if (sNewQuery.endsWith(",")) sNewQuery = sNewQuery.substring(0, sNewQuery.length()-1);
     continue;
    }
    sTempQuery = sTempQuery.substring(nBlankPos, sTempQuery.length()).trim();
   }
  }
 }
 sNewQuery = sNewQuery + " " + sTempQuery;
 // Ggf. Komma nach dem and bzw or entfernen:
 // von ", and =" in " and ="
 if (sNewQuery.toLowerCase().trim().indexOf(", and ") > -1)
 {
  sNewQuery = sNewQuery.replaceAll(", and ", " and ");
 }
 // von ", or =" in " or ="
 if (sNewQuery.toLowerCase().trim().indexOf(", or ") > -1)
 {
  sNewQuery = sNewQuery.replaceAll(", or ", " or ");
 }
 // von ", group by" in " group by"
 if (sNewQuery.toLowerCase().trim().indexOf(", group by") > -1)
 {
     sNewQuery = sNewQuery.replaceAll(", group by", " group by");
 }
 // von ", order " in " order "
 if (sNewQuery.toLowerCase().trim().indexOf(", order ") > -1)
 {
     sNewQuery = sNewQuery.replaceAll(", order ", " order ");
 }
 // von 'where order ' in ' order'
 if (sNewQuery.toLowerCase().trim().indexOf("where order ") > -1)
 {
     sNewQuery = sNewQuery.replaceAll("where order ", " order ");
 }
 // Evt. Leerzeichen oder 'where' am Ende entfernen
 if (sNewQuery.endsWith(" ")) sNewQuery = sNewQuery.substring(0,sNewQuery.length()-1);
 // A "where" with all conditions removed is dropped. The 6 characters are " where".
 if (sNewQuery.endsWith(" where")) sNewQuery = sNewQuery.substring(0,sNewQuery.length()-6);

 return(sNewQuery);
}

/**
 * Splits at each "union select". Only "union" and its following space are dropped, so every part
 * after the first still starts with "select". Example: "select a from x union select b from y"
 * gives "select a from x " and "select b from y".
 */
public LinkedList getQueryParts()
{
 String sTempQuery = this.sQuery;
 LinkedList lParts = new LinkedList();
 // Vorgehen:
 // Es kann immer mehrere UNIONs geben, z.B:
 // select xxx from yyy group by xxx union select zzz from aaa group by zzz union select ppp from ggg where pppp = 12 group by eee
 //         1.TEIL                             2.TEIL                                 3.TEIL
 // Die Abfrage wird an jedem 'union select' in Teile zerlegt
 int nUnion = 0;
 String sQueryPart;
 while (sTempQuery.toLowerCase().indexOf("union select") > -1)
 {
  nUnion = sTempQuery.toLowerCase().indexOf("union select");
  sQueryPart = sTempQuery.substring(0, nUnion);
  lParts.addLast(sQueryPart);
  sTempQuery = sTempQuery.substring(nUnion + 6, sTempQuery.length());
 }
 lParts.addLast(sTempQuery);
 return(lParts);
}

/**
 * Removes CRs and turns LFs into single spaces. It also evens out spaces around brackets, commas,
 * '=', '*' and '/'. After every edit, i is reset, so scanning starts again on the changed string.
 * With bNice, a blank line is inserted before the first from, where, union select, group by and
 * order by.
 */
public String getNormalizedQuery(boolean bNice)
{
 String sTempQuery = this.sQuery;
 int nLength = 0, i = 0;
 nLength = sTempQuery.length();
 // CRs und LFs entfernen sowie Leerzeichen um Klammern, Kommas und Operatoren vereinheitlichen
 for (i = 0; i < sTempQuery.length(); i++)
 {
  char c = ' ';
  try
  {
   c = sTempQuery.charAt(i);
  }
  catch(Exception ex)
  {
     break;
  }
   // CR is dropped entirely, and the LF of a CRLF then becomes the space.
   if (c == 13)
   {
     // CR
     String sPart1 = sTempQuery.substring(0, i);
     String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
     sTempQuery = sPart1 + sPart2;
     i = 0;
   }
   else
   if (c == 10)
   {
    // LF
    String sPart1 = sTempQuery.substring(0, i);
    String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());

    // LF durch ein Leerzeichen ersetzen, sofern davor noch keines steht
    if (i > 0)
    {
     if (sTempQuery.charAt(i - 1) != ' ')
     {
      sTempQuery = sPart1 + " " + sPart2;
     }
     else
     {
      // Der Teil vor dem LF ist schon ein Leerzeichen, dann LF weghaun
      sTempQuery = sPart1 + sPart2;
     }
     i = 0;
    }

   }
   else if (c == '(')
   {
    // Ein Leerzeichen nach einer Klammerauf wird in jedem Fall eliminiert
    if (i < sTempQuery.length() - 1)
    {
       if (sTempQuery.charAt(i + 1) == ' ' )
      {
       String sPart1 = sTempQuery.substring(0, i + 1);
       String sPart2 = sTempQuery.substring(i + 2, sTempQuery.length());
       sTempQuery = sPart1 + sPart2;
       i = 0;
      }
    }
    else
    {
      if (i > 0)
      {
       // Wenn ich mich nicht am Anfang der Strings befinde, muss vor der Klammer ein
       // Leerzeichen stehen
       if (sTempQuery.charAt(i - 1) != ' ')
       {
        String sPart1 = sTempQuery.substring(0, i);
        String sPart2 = sTempQuery.substring(i, sTempQuery.length());
        sTempQuery = sPart1 + " " + sPart2;
        i = 0;
       }
      }
    }
   }
   else if (c == ')')
   {
    if (i > 0)
    {
      // Ein Leerzeichen direkt vor einer Klammerzu entfernen
      if (sTempQuery.charAt(i - 1) == ' ')
      {
       String sPart1 = sTempQuery.substring(0, i - 1);
       String sPart2 = sTempQuery.substring(i, sTempQuery.length());
       sTempQuery = sPart1 + sPart2;
       i = 0;
      }
    }
    else if (i < sTempQuery.length() - 1 )
    {
      // Nach der Klammer muss ein Leerzeichen stehen, wenn es nicht schon da ist
      if (sTempQuery.charAt(i + 1) != ' ')
      {
       String sPart1 = sTempQuery.substring(0, i + 1);
       String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
       sTempQuery = sPart1 + " " + sPart2;
       i = 0;
      }
    }
   }
   else if (c == ',')
   {
    if (i < sTempQuery.length() -1 )
    {
      // Nach einem Komma muss immer ein Leerzeichen stehen
      if (sTempQuery.charAt(i + 1) != ' ')
      {
       String sPart1 = sTempQuery.substring(0, i + 1);
       String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
       sTempQuery = sPart1 + " " + sPart2;
       i = 0;
      }
    }
    else
    {
       if (i > 0 )
       {
         // Vor dem Komma steht uU. ein unerwünschtes Leerzeichen, diese dann entfernen
         if (sTempQuery.charAt(i - 1) == ' ' )
         {
          String sPart1 = sTempQuery.substring(0, i - 1);
          String sPart2 = sTempQuery.substring(i, sTempQuery.length());
          sTempQuery = sPart1 + sPart2;
          i = 0;
         }
       }
    }
   }
   else if (c == '=')
   {
    if (i < sTempQuery.length() -1 )
    {
      // Nach einem Gleichheitszeichen muss immer ein Leerzeichen stehen
      if (sTempQuery.charAt(i + 1) != ' ')
      {
       String sPart1 = sTempQuery.substring(0, i + 1);
       String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
       sTempQuery = sPart1 + " " + sPart2;
       i = 0;
      }
    }
    else
    {
       if (i > 0 )
       {
         // Vor dem Gleichheitszeichen erwarte ich ein Leerzeichen
         if (sTempQuery.charAt(i - 1) != ' ' )
         {
          String sPart1 = sTempQuery.substring(0, i);
          String sPart2 = sTempQuery.substring(i, sTempQuery.length());
          sTempQuery = sPart1 + " " + sPart2;
          i = 0;
         }
       }
    }
   }
   else if (c == '*')
   {
    if (i < sTempQuery.length() -1 )
    {
      // Nach einem * muss ein Leerzeichen stehen, außer vor einer Klammerzu (count(*))
      if (sTempQuery.charAt(i + 1) != ' ' && sTempQuery.charAt(i + 1) != ')')
      {
       String sPart1 = sTempQuery.substring(0, i + 1);
       String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
       sTempQuery = sPart1 + " " + sPart2;
       i = 0;
      }
    }
    else
    {
       if (i > 0 )
       {
         // Vor dem * muss ein Leerzeichen stehen
         if (sTempQuery.charAt(i - 1) != ' ' )
         {
          String sPart1 = sTempQuery.substring(0, i);
          String sPart2 = sTempQuery.substring(i, sTempQuery.length());
          sTempQuery = sPart1 + " " + sPart2;
          i = 0;
         }
       }
    }
   }
   else if (c == '/')
   {
    if (i < sTempQuery.length() -1 )
    {
      // Nach einem / muss ein Leerzeichen stehen
      if (sTempQuery.charAt(i + 1) != ' ')
      {
       String sPart1 = sTempQuery.substring(0, i + 1);
       String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
       sTempQuery = sPart1 + " " + sPart2;
       i = 0;
      }
    }
    else
    {
       if (i > 0 )
       {
         // Vor dem / muss ein Leerzeichen stehen
         if (sTempQuery.charAt(i - 1) != ' ' )
         {
          String sPart1 = sTempQuery.substring(0, i);
          String sPart2 = sTempQuery.substring(i, sTempQuery.length());
          sTempQuery = sPart1 + " " + sPart2;
          i = 0;
         }
       }
    }
   }
 }
 if (bNice)
 {
  int nIndex = sTempQuery.toLowerCase().indexOf("from ");
  if (nIndex > 0)
  {
   String sPart1 = sTempQuery.substring(0, nIndex);
   String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
   
   // Each block only handles the first occurrence of its keyword. A keyword at position 0 is left
   // alone.
   sTempQuery = sPart1 + "\n\n" + sPart2;
  }

  nIndex = sTempQuery.toLowerCase().indexOf("where ");
  if (nIndex > 0)
  {
   String sPart1 = sTempQuery.substring(0, nIndex);
   String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());

   sTempQuery = sPart1 + "\n\n" + sPart2;
  }

  nIndex = sTempQuery.toLowerCase().indexOf("union select ");
  if (nIndex > 0)
  {
   String sPart1 = sTempQuery.substring(0, nIndex);
   String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());

   sTempQuery = sPart1 + "\n\n" + sPart2;
  }

  nIndex = sTempQuery.toLowerCase().indexOf("group by ");
  if (nIndex > 0)
  {
   String sPart1 = sTempQuery.substring(0, nIndex);
   String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());

   sTempQuery = sPart1 + "\n\n" + sPart2;
  }

  nIndex = sTempQuery.toLowerCase().indexOf("order by ");
  if (nIndex > 0)
  {
   String sPart1 = sTempQuery.substring(0, nIndex);
   String sPart2 = sTempQuery.substring(nIndex, sTempQuery.length());
   sTempQuery = sPart1 + "\n\n" + sPart2;
  }
 }

 sTempQuery = sTempQuery.trim();
 return(sTempQuery);
}

/**
 * Returns table names found between "from" and the first where, group by or order by, in lower
 * case. Each comma-separated entry is cut at its first blank, which drops its alias. Example:
 * "from Kunde k, Auftrag a where" gives "kunde" and "auftrag".
 */
public LinkedList getSelectedTables()
{
   LinkedList lTables = new LinkedList();
   String sTempQuery = this.sQuery;

   // Tablenamen nach dem 'from' auslesen

   // "from" suchen
   int nFrom = sTempQuery.toLowerCase().indexOf("from");
   int nWhere = sTempQuery.toLowerCase().indexOf("where");
   if (nWhere == -1) nWhere = sTempQuery.toLowerCase().indexOf("group by");
   if (nWhere == -1) nWhere = sTempQuery.toLowerCase().indexOf("order by");
   if (nWhere == -1) nWhere = sTempQuery.length();

   if (nFrom > -1)
   {
        // Skips the 4 characters of "from".
        sTempQuery = sTempQuery.substring(nFrom+4, nWhere).toLowerCase().trim();

        // In den Substrings nun nach den Komma suchen
        while (sTempQuery.length() > 0)
        {
            int nKomma = sTempQuery.indexOf(",");
            if (nKomma == -1)
            {
                // Kein Komma gefunden, d.h. in der Regel, nur String bis zum Leerzeichen nehmen
                int nBlank = sTempQuery.indexOf(" ");
                // Only the first word of the last entry counts, so any join text after it is
                // ignored.
                if (nBlank > -1) sTempQuery = sTempQuery.substring(0,nBlank).trim();
                // Tabellenname (ohne Synonym) zur Liste hinzunehmen
                lTables.add(sTempQuery);
                break;
            }
            else
            {
                // Leerzeichen suchen ... evtl. gibts einen Synonymnamen -> vor dem ersten Leerzeichen schneiden
                String sTable = sTempQuery.substring(0,nKomma).trim();
                int nBlank = sTable.indexOf(" ");
                if (nBlank > -1) sTable = sTable.substring(0,nBlank).trim();

                // Und alles hinter dem Komma auf den Tempstring zurückspeichern
                int le = sTempQuery.length();
                sTempQuery = sTempQuery.substring(nKomma+1, le).trim();
                // Tabellenname (ohne Synonym) zur Liste hinzunehmen
                lTables.add(sTable);
            }
        }
   }

   return(lTables);
}
} // Ende Klasse
