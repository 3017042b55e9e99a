package com.jaltelio.transport.utilities;

import java.util.Vector;

public class SqlUtilities {

  public SqlUtilities() {
  }

  public String normalizeQuery(String query, boolean beautify) {
    if (query == null) {
      return new String();
    }
    String tempQuery = query;
    int length = tempQuery.length(); // the scan index never goes beyond the original length
    String part1;
    String part2;
    char ch;
    // The scan restarts at index 0 after every edit, so it only ends once a full pass makes no
    // change; the bound on the original length stops the index, not the number of passes.
    for (int i = 0; i < tempQuery.length() && i <= length; i++) {
      ch = ' ';
      try {
        ch = tempQuery.charAt(i);
      }
      catch(Exception ex) {
        break;
      }
      // Carriage returns are dropped outright, so a CRLF pair becomes a lone newline that the next
      // branch turns into a blank.
      if (ch == '\r') {
        part1 = tempQuery.substring(0, i);
        part2 = tempQuery.substring(i+1, tempQuery.length());
        tempQuery = part1 + part2;
        // one or more char(s) were removed, so we have to start over again:
        i = 0;
      }
      else if (ch == '\n') {
        part1 = tempQuery.substring(0, i);
        part2 = tempQuery.substring(i+1, tempQuery.length());
        // put a blank in place of a newline:
        if (i > 0) {
          if (tempQuery.charAt(i-1) != ' ') {
            tempQuery = part1 + " " + part2;
          }
          else {
            tempQuery = part1 + part2;
          }
          // one or more char(s) were removed, so we have to start over again:
          i = 0;
        }
      }
      // replace "( " with "("
      else if (ch == '(') {
        // A blank after "(" is removed; only a "(" that ends the query gets a blank put in front
        // of it instead.
        if (i < tempQuery.length() - 1) {
          if (tempQuery.charAt(i+1) == ' ') {
            part1 = tempQuery.substring(0, i+1);
            part2 = tempQuery.substring(i+2, tempQuery.length());
            tempQuery = part1 + part2;
            // one or more char(s) were removed, so we have to start over again:
            i = 0;
          }
        }
        else {
          if (i > 0 && tempQuery.charAt(i-1) != ' ') {
            part1 = tempQuery.substring(0, i);
            part2 = tempQuery.substring(i, tempQuery.length());
            tempQuery = part1 + " " + part2;
            // a blank was inserted, so we have to start over again:
            i = 0;
          }
        }
      }
      // replace " )" with ")"
      else if (ch == ')') {
        // A blank before ")" is removed; a ")" at index 0 gets a blank after it instead when the
        // next char is not a blank.
        if (i > 0) {
          if (tempQuery.charAt(i-1) == ' ') {
            part1 = tempQuery.substring(0, i-1);
            part2 = tempQuery.substring(i, tempQuery.length());
            tempQuery = part1 + part2;
            // one or more char(s) were removed, so we have to start over again:
            i = 0;
          }
        }
        else {
          if (i < tempQuery.length() - 1 && tempQuery.charAt(i+1) != ' ') {
            part1 = tempQuery.substring(0, i+1);
            part2 = tempQuery.substring(i+1, tempQuery.length());
            tempQuery = part1 + " " + part2;
            // a blank was inserted, so we have to start over again:
            i = 0;
          }
        }
      }
      // replace " ," and put a blank behind a comma (if there is none at the end of the query):
      else if (ch == ',') {
        // A comma inside the query gets a blank after it; only a comma that ends the query has a
        // blank in front of it removed.
        if (i < tempQuery.length() - 1) {
          if (tempQuery.charAt(i+1) != ' ') {
            part1 = tempQuery.substring(0, i+1);
            part2 = tempQuery.substring(i+1, tempQuery.length());
            tempQuery = part1 + " " + part2;
            // a blank was inserted, so we have to start over again:
            i = 0;
          }
        }
        else {
          if (i > 0 && tempQuery.charAt(i-1) == ' ') {
            part1 = tempQuery.substring(0, i-1);
            part2 = tempQuery.substring(i, tempQuery.length());
            tempQuery = part1 + part2;
            // one or more char(s) were removed, so we have to start over again:
            i = 0;
          }
        }
      }
      else if (ch == '=' || ch == '*' || ch == '/') {
        if (i < tempQuery.length() - 1) {
          if (tempQuery.charAt(i+1) != ' ' && tempQuery.charAt(i+1) != '='
                                           && tempQuery.charAt(i+1) != '*'
                                           && tempQuery.charAt(i+1) != ')') {
            part1 = tempQuery.substring(0, i+1);
            part2 = tempQuery.substring(i+1, tempQuery.length());
            tempQuery = part1 + " " + part2;
            // a blank was inserted, so we have to start over again:
            i = 0;
          }
        }
        else {
          if (i > 0 && tempQuery.charAt(i-1) != ' ') {
            part1 = tempQuery.substring(0, i);
            part2 = tempQuery.substring(i, tempQuery.length());
            tempQuery = part1 + " " + part2;
            // a blank was inserted, so we have to start over again:
            i = 0;
          }
        }
      }
    }

    if (beautify) {
      int index = -1;
      // A single replaceAll pass turns three blanks into two and four into two, so longer runs of
      // blanks are only partly collapsed.
      if (tempQuery.indexOf("  ") > -1) {
        tempQuery = tempQuery.replaceAll("  ", " ");
      }

      int caret = 0;
      int caret3 = 0;
      String searchQuery = new String();
      int bracketsOpen = 0;
      String strPhrase = new String();
      // Any exception in this pass is printed and the pass is abandoned; the query keeps whatever
      // breaks were already added and the later passes still run.
      try { // create line breaks after each comma outside of brackets in front of a "from":
        for (int a = 0; a < tempQuery.length(); a++) {
          // Each match moves caret past the found keyword, so the next search starts after it and
          // the same keyword is not matched again.
          searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
          index = searchQuery.indexOf("from ");
          if (index > 0) {
            bracketsOpen = 0;
            caret3 = 0;
            // Commas and brackets are read from tempQuery, where the breaks also go; caret3 counts
            // the newlines inserted behind this caret so far, so each read and each new break is
            // shifted right by that many chars.
            for (int b = caret; b < index + caret && b+caret3+1 <= tempQuery.length(); b++) {
              strPhrase = tempQuery.substring(b+caret3, b+caret3+1);
              if (strPhrase.equals("(")) {
                bracketsOpen++;
              }
              else if (strPhrase.equals(")")) {
                bracketsOpen--;
              }
              else if (strPhrase.equals(",")) {
                if (bracketsOpen == 0) {
                  caret3++;
                  if (b+caret3 <= tempQuery.length()) {
                    part1 = tempQuery.substring(0, b+caret3);
                    part2 = tempQuery.substring(b+caret3, tempQuery.length());
                    tempQuery = part1 + "\n" + part2;
                  }
                }
              }
            }
            // Adding index+6 and the inserted newlines moves caret past the matched "from " (5 chars)
            // plus one more.
            caret += index+6+caret3;
          }
          else {
            break;
          }
        }
      }
      catch(Exception ex) {
        System.out.println("Exception adding line-breaks: "+ex.getMessage());
      }

      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("from ");
        // index > 0 rather than > -1, so a keyword at the very start of the remaining text is not
        // broken before and ends the pass.
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          tempQuery = part1 + "\n" + part2;
          // The added 7 covers "from " (5 chars), the inserted newline and one more, so the search
          // resumes behind this keyword. The offsets in the passes below follow the same pattern.
          caret += index+7;
        }
        else {
          break;
        }
      }
      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("left outer join ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          tempQuery = part1 + "\n" + part2;
          caret += index+18;
        }
        else {
          break;
        }
      }
      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("right outer join ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          tempQuery = part1 + "\n" + part2;
          caret += index+19;
        }
        else {
          break;
        }
      }
      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf(" on ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          // Conditions after " on " are indented by two blanks under their join line.
          tempQuery = part1 + "\n  " + part2;
          caret += index+6;
        }
        else {
          break;
        }
      }

      caret = 0;
      // This presence check is case-sensitive, so a query written with "WHERE" skips the
      // where/and/or passes entirely, while the searches inside lower-case the text.
      if (tempQuery.indexOf("where ") > -1) {
        for (int a = 0; a < tempQuery.length(); a++) {
          searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
          index = searchQuery.indexOf("where ");
          if (index > 0) {
            part1 = tempQuery.substring(0, index+caret);
            part2 = tempQuery.substring(index+caret, tempQuery.length());
            tempQuery = part1 + "\n" + part2;
            caret += index+8;
          }
          else {
            break;
          }
        }
        caret = 0;
        for (int a = 0; a < tempQuery.length(); a++) {
          searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
          index = searchQuery.indexOf(" and ");
          if (index > 0) {
            part1 = tempQuery.substring(0, index+caret);
            part2 = tempQuery.substring(index+caret, tempQuery.length());
            tempQuery = part1 + "\n  " + part2;
            caret += index+7;
          }
          else {
            break;
          }
        }
        caret = 0;
        for (int a = 0; a < tempQuery.length(); a++) {
          searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
          index = searchQuery.indexOf(" or ");
          if (index > 0) {
            part1 = tempQuery.substring(0, index+caret);
            part2 = tempQuery.substring(index+caret, tempQuery.length());
            tempQuery = part1 + "\n  " + part2;
            caret += index+6;
          }
          else {
            break;
          }
        }
      }

      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("union select ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          // A blank line is put before each union so every select stands as its own block.
          tempQuery = part1 + "\n\n" + part2;
          caret += index+15;
        }
        else {
          break;
        }
      }

      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("union all select ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          tempQuery = part1 + "\n\n" + part2;
          caret += index+19;
        }
        else {
          break;
        }
      }

      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("group by ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          tempQuery = part1 + "\n" + part2;
          caret += index+11;
        }
        else {
          break;
        }
      }
      caret = 0;
      for (int a = 0; a < tempQuery.length(); a++) {
        searchQuery = tempQuery.toLowerCase().substring(caret, tempQuery.length());
        index = searchQuery.indexOf("order by ");
        if (index > 0) {
          part1 = tempQuery.substring(0, index+caret);
          part2 = tempQuery.substring(index+caret, tempQuery.length());
          tempQuery = part1 + "\n" + part2;
          caret += index+11;
        }
        else {
          break;
        }
      }
    }

    // The trim removes the newline a break pass may put in front of the very first keyword, along
    // with leading and trailing blanks.
    tempQuery = tempQuery.trim();
    return tempQuery;
  }

  /**
   * Get the selects of a query concated with a "union select" outside of brackets. Returns a vector of selects.
   */
  public Vector<String> getQueryParts(String query) {
    String tempQuery = query;
    Vector parts = new Vector();
    int searchPos = 0;
    while(tempQuery.toLowerCase().indexOf("union select", searchPos) > -1) {
      int unionPos = tempQuery.toLowerCase().indexOf("union select", searchPos);
      int bracketsOpen = 0;
      if (unionPos > -1) {
        bracketsOpen = bracketsOpenOnPosition(tempQuery, unionPos);
        if (bracketsOpen == 0) {
          String queryPart = tempQuery.substring(0, unionPos);
          parts.addElement(queryPart);
          // Cutting 6 chars drops "union " and keeps "select " at the start of the next part.
          tempQuery = tempQuery.substring(unionPos + 6, tempQuery.length());
          searchPos = 0;
          continue;
        }
      }
      // a union inside brackets is skipped, the search goes on behind it
      searchPos = unionPos + 1;
    }
    parts.addElement(tempQuery);
  return parts;
  }

  /**
   * Checks whether there are any opened or unclosed brackets and returns the count of them.
   */
  public int bracketsOpenOnPosition(String query, int position) {
    int brackets = 0;
    if (position > query.length()) {
      return brackets;
    }
    for (int i = 0; i < position; i++) {
      if (query.charAt(i) == '(') {
        brackets += 1;
      }
      else if (query.charAt(i) == ')') {
        brackets -= 1;
      }
    }
    return brackets;
  }

  // Position after the variable name that starts with ':' at index 0
  private int findVariableEnd(String query) {
    for (int i = 1; i < query.length(); i++) {
      char c = query.charAt(i);
      if (Character.isWhitespace(c) || c == ',' || c == ':') {
        return i;
      }
    }
    return query.length();
  }

  /**
   * Every ":name" token, up to the next white space, comma or colon, is replaced by "?". A
   * qualifier before a dot is split off into parentName, but that value is not used afterwards.
   * The result always ends with one extra blank, and a null query is returned unchanged.
   */
  public String parseVariables(String query) {
    try {
      if (query.indexOf(":") < 0) {
        return query;
      }
    }
    catch(Exception ex) {
      return query;
    }
    String newQuery = new String();
    while (true) {
      int varPos = query.indexOf(":");
      if (varPos > -1) {
        newQuery += query.substring(0, varPos);
        query = query.substring(varPos, query.length());
        int blankPos = findVariableEnd(query);
        if (blankPos == -1) {
          blankPos = query.length();
        }
        String varName = query.substring(1, blankPos).trim();
        // move closing brackets at the end of varName back into the query
        while (varName.endsWith(")")) {
          int tempPos = varName.indexOf(")");
          query = varName.substring(tempPos) + query;
          varName = varName.substring(0, tempPos - 1);
        }
        String parentName = new String();
        int dotPos = varName.indexOf(".");
        if (dotPos > -1) {
          parentName = varName.substring(0, dotPos);
          varName = varName.substring(dotPos + 1, varName.length());
          newQuery += "?";
        }
        else {
          newQuery += "?";
        }
        query = query.substring(blankPos, query.length());
      }
      else {
        break;
      }
    }
    newQuery += query + " ";
  return newQuery;
  }

  /**
   * Returns the names of ":name" tokens in the order they appear, with duplicates kept; a query
   * with no ":" gives an empty vector and a null query gives null.
   */
  public Vector<String> getVariables(String query) {
    Vector<String> vars = new Vector<String>();
    try {
      if (query.indexOf(":") < 0) {
        return vars;
      }
    }
    catch(Exception ex) {
      return null;
    }
    while (true) {
      int varPos = query.indexOf(":");
      if (varPos > -1) {
        query = query.substring(varPos, query.length());
        int blankPos = findVariableEnd(query);
        if (blankPos == -1) {
          blankPos = query.length();
        }
        String varName = query.substring(1, blankPos).trim();
        // move closing brackets at the end of varName back into the query
        while (varName.endsWith(")")) {
          // Here the last ")" is used and no extra char is cut, so a trailing ")" is stripped from
          // the name without losing the name itself.
          int tempPos = varName.lastIndexOf(")");
          query = varName.substring(tempPos) + query;
          varName = varName.substring(0, tempPos);
        }
        String parentName = new String();
        int dotPos = varName.indexOf(".");
        vars.addElement(varName);
        query = query.substring(blankPos, query.length());
      }
      else {
        break;
      }
    }
  return vars;
  }
}
