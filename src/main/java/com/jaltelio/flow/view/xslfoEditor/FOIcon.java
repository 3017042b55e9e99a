/*
 * Chooses a tree icon for an element name such as "fo:block" or "<fo:block>". The name is first
 * stripped of one leading "<" and one trailing ">". It is then tested against an ordered chain of
 * substring and exact-name checks, and the first match wins. Names that match nothing, or whose
 * lookup throws, get the "buchauf.gif" icon. Icons are loaded as resources relative to the MyImage
 * class.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.swingx.image.MyImage;

import javax.swing.ImageIcon;

public class FOIcon
{

  /**
  * @param sElement
  * @param bSelected
  * @return ImageIcon
  */
  public static ImageIcon getIcon(String sElement, boolean bSelected)
  {
    // Now check the String
    try
    {
      // For an empty string, substring(0,1) throws; the exception is printed and the name stays
      // empty, so it falls through to the default icon. A null name also throws here and again in
      // the next block, whose catch returns the default icon.
      if (sElement.substring(0,1).compareTo("<") == 0)
        sElement = sElement.substring(1, sElement.length());
      if (sElement.substring(sElement.length() - 1, sElement.length()).compareTo(">") == 0)
        sElement = sElement.substring(0, sElement.length() - 1);
    }
    catch (java.lang.Exception ex)
    {
     System.out.println(ex.getMessage());
    }

    try
    {
      // The substring tests come before the exact ones, so their order matters.
      // "xsl:apply-templates" and "xsl:call-template" both contain "template" and get the style
      // icon, and "fo:simple-page-master" matches "-master" before any exact check.
      if (sElement.equals("xsl:stylesheet") || sElement.indexOf("template")>-1)
      {
        return new ImageIcon(MyImage.class.getResource("style.gif"));
      }
      else if (sElement.indexOf("-master")>-1)
      {
        return new ImageIcon(MyImage.class.getResource("page_open.gif"));
      }
      else if (sElement.indexOf("-name")>-1)
      {
        return new ImageIcon(MyImage.class.getResource("text.gif"));
      }
      else if (sElement.equals("fo:page-number"))
      {
        return new ImageIcon(MyImage.class.getResource("pagenumber.gif"));
      }
      else if (sElement.equals("fo:table") ||
                 sElement.equals("fo:table-header") ||
                 sElement.equals("fo:table-footer"))
      {
        return new ImageIcon(MyImage.class.getResource("table_open.gif"));
      }
      else if (sElement.equals("fo:table-column"))
      {
        return new ImageIcon(MyImage.class.getResource("column_open.gif"));
      }
      else if (sElement.equals("fo:table-body"))
      {
        return new ImageIcon(MyImage.class.getResource("body_open.gif"));
      }
      else if (sElement.equals("fo:table-row"))
      {
        return new ImageIcon(MyImage.class.getResource("row_open.gif"));
      }
      else if (sElement.equals("fo:table-cell"))
      {
        return new ImageIcon(MyImage.class.getResource("cell_open.gif"));
      }
      else if (sElement.equals("fo:block"))
      {
        return new ImageIcon(MyImage.class.getResource("block_open.gif"));
      }
      else if (sElement.equals("fo:inline"))
      {
        return MyImage.getImageIcon("text.gif");
      }
      else if (sElement.equals("fo:static-content"))
      {
        return new ImageIcon(MyImage.class.getResource("static_open.gif"));
      }
      else if (sElement.equals("fo:flow"))
      {
        return new ImageIcon(MyImage.class.getResource("flow_open.gif"));
      }
      else if (sElement.equals("fo:external-graphic"))
      {
        return new ImageIcon(MyImage.class.getResource("img_open.gif"));
      }
      else if (sElement.startsWith("fo:region") || sElement.equals("fo:page-sequence"))
      {
        return new ImageIcon(MyImage.class.getResource("region_open.gif"));
      }
      else if (sElement.equals("xsl:value-of") || sElement.equals("xsl:for-each"))
      {
        return new ImageIcon(MyImage.class.getResource("value_open.gif"));
      }
      else if (sElement.equals("xsl:decimal-format"))
      {
        return new ImageIcon(MyImage.class.getResource("decform.gif"));
      }
      else if (sElement.equals("fo:root"))
      {
        return new ImageIcon(MyImage.class.getResource("schema.gif"));
      }
      else if (sElement.equals("xsl:if") || sElement.equals("xsl:choose") || sElement.equals("xsl:when"))
      {
        return new ImageIcon(MyImage.class.getResource("xslif_open.gif"));
      }
      else
      {
        return new ImageIcon(MyImage.class.getResource("buchauf.gif"));
      }
    }
    catch (Exception ex)
    {
      // Any exception raised while choosing or building an icon is printed, and the default icon
      // is built instead.
      System.out.println(ex.getMessage());
      return new ImageIcon(MyImage.class.getResource("buchauf.gif"));
    }
  }
}
