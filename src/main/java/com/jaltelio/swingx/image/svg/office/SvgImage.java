/*
 * Returns the URL of an SVG resource stored beside this class.
 */
package com.jaltelio.swingx.image.svg.office;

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
        
        // A missing resource gives null rather than an exception, so it also falls back to
        // bomb.svg.
        if (url == null) {
            url = SvgImage.class.getResource("bomb.svg");
        }  
        
        return url;
    }
}
