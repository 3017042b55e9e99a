/*
 * Maps a qualified FO or XSL element name to the attribute names the editor suggests for it. The
 * prefix is tested first and then the exact name, so only names spelled with the literal "fo:" or
 * "xsl:" prefix can get suggestions.
 */
package com.jaltelio.flow.view.xslfoEditor;

public class FOAttributeWizard
{

  public FOAttributeWizard()
  {
  }

  /**
   * What FO-Attributes suits/is possible to the respective element?
   * @param sNodeType
   * @return the suggested attribute names, empty if there are none
   */
  public String[] getSuggestedAttributes(String sNodeType)
  {
    // Starts as an empty array, which is what every unlisted name returns, so callers get length 0
    // rather than null. For example, "fo:table" and "svg:rect" both yield an empty array. A null
    // name throws NullPointerException at the prefix test below.
    String[] sAttributes = new String[0];
    // FO
    if (sNodeType.startsWith("fo:"))
    {
      // Block and inline share the same nine-name list. Each call builds a new array, so a caller
      // may change the returned array without affecting later calls.
      if ((sNodeType.equals("fo:block")) || (sNodeType.equals("fo:inline")))
      {
        sAttributes = new String[9];
        sAttributes[0] = "text-align";
        sAttributes[1] = "font-family";
        sAttributes[2] = "font-size";
        sAttributes[3] = "font-style";
        sAttributes[4] = "font-weight";
        sAttributes[5] = "color";
        sAttributes[6] = "background-color";
        sAttributes[7] = "linefeed-treatment";
        sAttributes[8] = "white-space-collapse";
      }
      else if (sNodeType.equals("fo:table-column"))
      {
        sAttributes = new String[1];
        sAttributes[0] = "column-width";
      }
      else if (sNodeType.equals("fo:table-cell"))
      {
        sAttributes = new String[1];
        sAttributes[0] = "number-columns-spanned";
      }
      else if (sNodeType.equals("fo:external-graphic"))
      {
        sAttributes = new String[1];
        sAttributes[0] = "src";
      }
      else if ((sNodeType.equals("fo:flow")) || (sNodeType.equals("fo:static-content")))
      {
        sAttributes = new String[1];
        sAttributes[0] = "flow-name";
      }
      else if (sNodeType.equals("fo:simple-page-master"))
      {
        sAttributes = new String[7];
        sAttributes[0] = "master-name";
        sAttributes[1] = "page-height";
        sAttributes[2] = "page-width";
        sAttributes[3] = "margin-top";
        sAttributes[4] = "margin-bottom";
        sAttributes[5] = "margin-left";
        sAttributes[6] = "margin-right";
      }
    }
    // XSL
    else if (sNodeType.startsWith("xsl:"))
    {
      // Under "xsl:" only value-of, if and template get a suggestion. Other XSL names, such as
      // "xsl:choose", fall through to the empty array.
      if (sNodeType.equals("xsl:value-of"))
      {
        sAttributes = new String[1];
        sAttributes[0] = "select";
      }
      else if (sNodeType.equals("xsl:if"))
      {
        sAttributes = new String[1];
        sAttributes[0] = "test";
      }
      else if (sNodeType.equals("xsl:template"))
      {
        sAttributes = new String[1];
        sAttributes[0] = "match";
      }
    }
    return sAttributes;
  }

}
