/*
 * Maps an SVG name, relative to this package, to its URL, or to bomb.svg when the name is not
 * found or the lookup throws.
 */
package com.jaltelio.swingx.image.svg.white;

import java.net.URL;

public class SvgImage {

    public static URL getSvg(String sImage) {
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
