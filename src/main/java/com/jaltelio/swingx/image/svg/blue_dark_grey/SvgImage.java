/*
 * Resolves an SVG name against this package and returns its URL, substituting bomb.svg when the
 * lookup throws or finds nothing; nothing is cached.
 */
package com.jaltelio.swingx.image.svg.blue_dark_grey;

import java.net.URL;

public class SvgImage
{

    public static URL getSvg(String sImage)
    {
        URL url = null;
        try {
            url = SvgImage.class.getResource(sImage);
        } catch (Exception ex) {
            url = SvgImage.class.getResource("bomb.svg");
        }
        
        if (url == null) {
            url = SvgImage.class.getResource("bomb.svg");
        }     
        return url;
    }
}
