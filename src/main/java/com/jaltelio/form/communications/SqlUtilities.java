/*
 * Rewrites SQL text in several string passes. normalizeQuery tidies spacing around brackets,
 * commas and operators and, when asked, adds line breaks before clause keywords for display.
 * getQueryParts splits a query at top-level UNION SELECT, and bracketsOpenOnPosition decides what
 * counts as top level. parseVariables and getVariables walk the same colon-prefixed tokens,
 * bounded by findVariableEnd, to replace them with placeholders or to list them. No state is kept
 * between calls.
 */
package com.jaltelio.form.communications;

import com.jaltelio.swingx.Hinweis;

import java.util.Vector;

public class SqlUtilities
{

	public SqlUtilities()
	{
	}
	

	/**
	 * Null yields an empty string, and the result is always trimmed. Every edit in the first pass
	 * sets i to 0, and the loop increment then restarts the scan at index 1. The scan never passes
	 * the original length, even when inserted spaces made the text longer.
	 */
	public String normalizeQuery(String sQuery, boolean bNice)
	{
		if (sQuery == null)
			return new String();
		
		String sTempQuery = sQuery;
		int nLength = sTempQuery.length();
		for (int i = 0; i < sTempQuery.length() && (i <= nLength); i++)
		{
			char c = ' ';
			try 
			{
				c = sTempQuery.charAt(i);
			}
			catch (Exception ex)
			{
				break;
			}
			
			if (c == '\r')
			{
				String sPart1 = sTempQuery.substring(0, i);
				String sPart2 = sTempQuery.substring(i+1, sTempQuery.length());
				sTempQuery = sPart1 + sPart2;
				i = 0;
			}
			else if (c == '\n')
			{
				// A newline after a space is dropped, otherwise it becomes a space; a newline at
				// index 0 is left for the final trim.
				String sPart1 = sTempQuery.substring(0, i);
				String sPart2 = sTempQuery.substring(i+1, sTempQuery.length());
				if (i > 0)
				{
					if (sTempQuery.charAt(i-1) != ' ')
						sTempQuery = sPart1 + " " + sPart2;
					else
						sTempQuery = sPart1 + sPart2;

					i = 0;
				}
			}
			else if (c == '(')
			{
				// A space right after an opening bracket is removed, so "( x" becomes "(x"; only a
				// bracket at the very end gets a space inserted before it.
				if (i < sTempQuery.length() - 1)
				{
					if (sTempQuery.charAt(i + 1) == ' ')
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
				// A space before a closing bracket is removed, so "(x )" becomes "(x)"; the
				// insert-after branch runs only for a bracket at index 0.
				if (i > 0)
				{
					if (sTempQuery.charAt(i - 1) == ' ')
					{
						String sPart1 = sTempQuery.substring(0, i - 1);
						String sPart2 = sTempQuery.substring(i, sTempQuery.length());
						sTempQuery = sPart1 + sPart2;
						i = 0;
					}

				}
				else
				{
					if (i < sTempQuery.length() - 1)
					{
						if (sTempQuery.charAt(i + 1) != ' ')
						{
							String sPart1 = sTempQuery.substring(0, i + 1);
							String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
							sTempQuery = sPart1 + " " + sPart2;
							i = 0;
						}
					}
				}

			}
			else if (c == ',')
			{
				// Traced: "a,b" becomes "a, b"; on the rescan the comma is followed by a space and
				// is left alone, which ends the edits. A comma at the very end instead loses a
				// space before it.
				if (i < sTempQuery.length() - 1)
				{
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
					if (i > 0)
					{
						if (sTempQuery.charAt(i - 1) == ' ')
						{
							String sPart1 = sTempQuery.substring(0, i - 1);
							String sPart2 = sTempQuery.substring(i, sTempQuery.length());
							sTempQuery = sPart1 + sPart2;
							i = 0;
						}
					}
				}

			}
			else if ((c == '=') || (c == '*') || (c == '/'))
			{
				// A space goes after the operator unless a space, '=', '*' or ')' follows, so
				// "a=b" becomes "a= b" while "==" and "*)" stay as they are; an operator at the
				// end gets a space before it.
				if (i < sTempQuery.length() - 1)
				{
					if ((sTempQuery.charAt(i + 1) != ' ') && (sTempQuery.charAt(i + 1) != '=') && (sTempQuery.charAt(i + 1) != '*')
						&& (sTempQuery.charAt(i + 1) != ')'))
					{
						String sPart1 = sTempQuery.substring(0, i + 1);
						String sPart2 = sTempQuery.substring(i + 1, sTempQuery.length());
						sTempQuery = sPart1 + " " + sPart2;
						i = 0;
					}
				}
				else
				{
					if (i > 0)
					{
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
		}
		
		// Bei true: Hübsch dran
		if (bNice)
		{
			int nIndex = -1;			
			
			// A single replaceAll pass, so a run of three spaces shrinks to two, not one.
			if (sTempQuery.indexOf("  ") > -1)
				sTempQuery = sTempQuery.replaceAll("  ", " ");
			
			// Nach Kommas, wenn keine Klammer offen
			int nCaret = 0;
			int nKorrektor = 0;
			try
			{
				// Breaks the line after each comma at bracket depth 0 in the stretch before each
				// "from ", so "select a, b from t" becomes "select a,\n b from t"; commas inside
				// brackets stay on their line. Matching uses a lower-cased copy, so keywords in
				// any case count.
				for (int i = 0; i < sTempQuery.length(); i++)
				{
					String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
					nIndex = sSearchQuery.indexOf("from ");
					// Each keyword loop below breaks on nIndex <= 0, so a keyword found exactly at
					// the caret, such as at the very start of the query, ends that loop.
					if (nIndex <= 0)
						break;
					
					int nKlammerCounter = 0;
					nKorrektor = 0;
					// Brackets and commas are read from sTempQuery, where the newlines also go.
					// nKorrektor counts the newlines inserted behind this caret so far to shift
					// positions. Any exception here is caught and only printed.
					for (int nChar = nCaret; (nChar < (nIndex + nCaret)) && ((nChar + nKorrektor + 1) <= sTempQuery.length()); nChar++)
					{
						String sZeichen = sTempQuery.substring(nChar + nKorrektor, nChar + nKorrektor + 1);
						if (sZeichen.equals("("))
							nKlammerCounter++;
						else if (sZeichen.equals(")"))
							nKlammerCounter--;
						else if (sZeichen.equals(",") && (nKlammerCounter == 0))
						{
							nKorrektor++;
							if ((nChar + nKorrektor) <= sTempQuery.length())
							{
								String sPart1 = sTempQuery.substring(0, nChar + nKorrektor);
								String sPart2 = sTempQuery.substring(nChar + nKorrektor, sTempQuery.length());
								sTempQuery = sPart1 + "\n" + sPart2;
							}
						}
					}

					// The caret jumps past the keyword and the inserted newlines so the next search
					// starts after this match.
					nCaret = nCaret + nIndex + 6 + nKorrektor;
				}
			}
			catch (Exception ex)
			{
				System.out.println("Exception adding line-breaks: " + ex.getMessage());
			}
		
			nCaret = 0;
			// Puts each "from " on its own line; the counter i only bounds the iterations, and the
			// break ends the loop. The caret step of 7 passes the inserted newline, the five
			// keyword characters and one more, so the same match is not found again; the later
			// loops size their steps the same way.
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("from ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n" + sPart2;

				nCaret = nCaret + nIndex + 7;
			}

			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("left outer join ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n" + sPart2;

				nCaret = nCaret + nIndex + 18;
			}

			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("right outer join ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n" + sPart2;

				nCaret = nCaret + nIndex + 19;
			}

			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				// The match includes the leading space, so "join u on b" becomes "join u\n   on
				// b", with two inserted spaces plus the original one.
				nIndex = sSearchQuery.indexOf(" on ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n  " + sPart2;

				nCaret = nCaret + nIndex + 6;
			}
			
			nCaret = 0;
			// The AND and OR breaks run only when "where " occurs somewhere, and they then search
			// the whole text from the start, ON conditions included.
			if (sTempQuery.toLowerCase().indexOf("where ") > -1)
			{
				for (int i = 0; i < sTempQuery.length(); i++)
				{
					String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
					nIndex = sSearchQuery.indexOf("where ");
					if (nIndex <= 0)
						break;
					
					String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
					String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
					sTempQuery = sPart1 + "\n" + sPart2;

					nCaret = nCaret + nIndex + 8;
				}

				nCaret = 0;
				for (int i = 0; i < sTempQuery.length(); i++)
				{
					String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
					nIndex = sSearchQuery.indexOf(" and ");
					if (nIndex <= 0)
						break;
					
					String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
					String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
					sTempQuery = sPart1 + "\n  " + sPart2;

					nCaret = nCaret + nIndex + 7;
				}

				nCaret = 0;
				for (int i = 0; i < sTempQuery.length(); i++)
				{
					String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
					nIndex = sSearchQuery.indexOf(" or ");
					if (nIndex <= 0)
						break;
					
					String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
					String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
					sTempQuery = sPart1 + "\n  " + sPart2;

					nCaret = nCaret + nIndex + 6;
				}

			}
			
			// UNION SELECT and UNION ALL SELECT each get a blank line before them; they need
			// separate loops because "union select " does not match inside "union all select ".
			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("union select ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;

				nCaret = nCaret + nIndex + 15;
			}

			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("union all select ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n\n" + sPart2;

				nCaret = nCaret + nIndex + 19;
			}

			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("group by ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n" + sPart2;

				nCaret = nCaret + nIndex + 11;
			}

			nCaret = 0;
			for (int i = 0; i < sTempQuery.length(); i++)
			{
				String sSearchQuery = sTempQuery.toLowerCase().substring(nCaret, sTempQuery.length());
				nIndex = sSearchQuery.indexOf("order by ");
				if (nIndex <= 0)
					break;
				
				String sPart1 = sTempQuery.substring(0, nIndex + nCaret);
				String sPart2 = sTempQuery.substring(nIndex + nCaret, sTempQuery.length());
				sTempQuery = sPart1 + "\n" + sPart2;

				nCaret = nCaret + nIndex + 11;
			}

		}
		
		sTempQuery = sTempQuery.trim();
		return sTempQuery;
		
	}
	
	
	
	
	/*
	 * Diese Funktion bricht die Kind-SQLs an UNION SELECT-Anweisungen
	 * auf, so dass man diese einzeln parsen kann
	 */
	public Vector<String> getQueryParts(String sQuery)
	{
		// Example: "select a from t union select b from u" gives "select a from t " and "select b
		// from u". Cutting at nUnion + 6 drops only "union ", so each later part starts with
		// select. The keyword is matched in any case and needs exactly one space between its
		// words.
		String sTempQuery = sQuery;
		Vector vParts = new Vector<String>();
		
		int nSearchPos = 0;
		while (sTempQuery.toLowerCase().indexOf("union select", nSearchPos) > -1)
		{
			int nUnion = sTempQuery.toLowerCase().indexOf("union select", nSearchPos);
			int nBracketsOpenBeforeUnionSelect = 0;
			
			if (nUnion > -1)
			{
				nBracketsOpenBeforeUnionSelect = bracketsOpenOnPosition(sTempQuery, nUnion);
				// a union inside brackets is skipped, the search goes on behind it
				nSearchPos = nUnion + 1;
				if (nBracketsOpenBeforeUnionSelect != 0)
					continue;
				
				String sQueryPart = sTempQuery.substring(0, nUnion);
				vParts.addElement(sQueryPart);
				
				sTempQuery = sTempQuery.substring(nUnion + 6, sTempQuery.length());
				nSearchPos = 0;
			}

		}
		
		vParts.addElement(sTempQuery);
		return vParts;
	}

	
	/**
	 * Counts '(' minus ')' in the characters before nPosition, so position 2 in "(a)" gives 1 and
	 * position 3 gives 0. Brackets inside string literals count too, and surplus closing brackets
	 * make the result negative; a position past the end gives 0.
	 */
	public int bracketsOpenOnPosition(String sQuery, int nPosition)
	{
		int nBrackets = 0;
		
		if (nPosition > sQuery.length())
		{
			return nBrackets;
		}
			
		for (int i = 0; i < nPosition; i++)
		{
			if (sQuery.charAt(i) == '(')
				nBrackets++;
			else if (sQuery.charAt(i) == ')')
				nBrackets--;
		}

		return nBrackets;
	}
	
	
	// Position after the variable name that starts with ':' at index 0
	private int findVariableEnd(String sQuery)
	{
		// Whitespace, a comma or another colon ends the name, so ":p.x, :q.y" gives 4; with none
		// of these the whole length is returned, never -1.
		for (int i = 1; i < sQuery.length(); i++)
		{
			char c = sQuery.charAt(i);
			if (Character.isWhitespace(c) || (c == ',') || (c == ':'))
				return i;
		}
		return sQuery.length();
	}
	
	
	// Ersetzt Variablen der Form ":parent.var" durch "?"
	public String parseVariables(String sQuery)
	{
		// A null query makes indexOf throw, which is caught, and null is returned; text without a
		// colon comes back unchanged, without the trailing space the other path adds.
		try
		{
			if (sQuery.indexOf(":") < 0)
				return sQuery;
		}
		catch (Exception ex)
		{
			return sQuery;
		}
		String sOriginalQuery = sQuery;
		String sNewQuery = new String();

		while (sQuery.indexOf(":") > -1)
		{
			int nVarPos = sQuery.indexOf(":");
			if (nVarPos < 0)
				break;
			
			sNewQuery += sQuery.substring(0, nVarPos);
			sQuery = sQuery.substring(nVarPos, sQuery.length());
			int nBlankPos = findVariableEnd(sQuery);
			if (nBlankPos == -1)
				nBlankPos = sQuery.length();
			
			String sParentName = new String();
			String sVar = sQuery.substring(1, nBlankPos).trim();
			// Trailing brackets are pushed back onto sQuery. For ":p.x) and" the token is "p.x)"
			// and one ")" is prepended. The later cut at nBlankPos 5 then lands on that ")", so
			// the output reads "?) and".
			while (sVar.endsWith(")"))
			{
				int nTempPos = sVar.indexOf(")");
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos - 1);
			}
			
			int nPunkt = sVar.indexOf(".");

			// Only a token with a dot becomes "?"; a colon token without a dot is left out of the
			// result with nothing in its place.
			if (nPunkt > -1)
			{
				sParentName = sVar.substring(0, nPunkt);
				sVar = sVar.substring(nPunkt + 1, sVar.length());
				sNewQuery += "?";
			}
			
			sQuery = sQuery.substring(nBlankPos, sQuery.length());
		}
		
		sNewQuery += sQuery + " ";
		
		// In debug mode the original and rewritten queries, separated by an arrow line, are passed
		// to a Hinweis and shown before returning.
		if (ConnectivityManager.getInstance().getDebugMode())
			new Hinweis(sOriginalQuery + "\r\n-->\r\n" +  sNewQuery).show();
		
		return sNewQuery;
	}
	
	
	
	/**
	 * Lists each colon token in order with its parent prefix, so "a = :p.x and b = :y" gives "p.x"
	 * and "y". Unlike parseVariables, tokens without a dot are kept. A null query returns null,
	 * and a query without a colon returns an empty vector.
	 */
	public Vector<String> getVariables(String sQuery)
	{
		Vector<String> vVars = new Vector<String>();
		
		try
		{
			if (sQuery.indexOf(":") < 0)
				return vVars;
		}
		catch (Exception ex)
		{
			return null;
		}
		
		while (sQuery.indexOf(":") > -1)
		{
			int nVarPos = sQuery.indexOf(":");
			if (nVarPos < 0)
				break;
			
			sQuery = sQuery.substring(nVarPos, sQuery.length());
			int nBlankPos = findVariableEnd(sQuery);
			if (nBlankPos == -1)
				nBlankPos = sQuery.length();
			
			String sParentName = new String();
			String sVar = sQuery.substring(1, nBlankPos).trim();
			
			// The last ')' is cut in each round, so ":p.x))" yields "p.x". The cut brackets are
			// prepended to sQuery, which moves the later cut at nBlankPos back over them.
			while (sVar.endsWith(")"))
			{
				int nTempPos = sVar.lastIndexOf(")");
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos);
			}

			vVars.addElement(sVar);
			
			sQuery = sQuery.substring(nBlankPos, sQuery.length());
		}
		
		return vVars;
	}
}
