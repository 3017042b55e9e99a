/*
 * Paints a scalable vector picture for Swing into a cached ARGB image, then copies that image to
 * the screen on each paint request. The constructor and setDimension set the pixel size. When no
 * image is cached, paintIcon builds one, scales its drawing context by a factor taken from that
 * size, and hands it to paint. paint draws the main glyph and then one of three overlay variants,
 * chosen by comparing the stored speed value with two constants from ExsoFlowDomainProperties.
 * Each drawing method adds its own fixed scale and restores the incoming transform before it
 * returns, so the three methods can run in sequence on one Graphics2D; the cached image is the
 * only state kept between paints, and setDimension clears it.
 */
package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.communications.ExsoFlowDomainProperties;
import com.jaltelio.swingx.common.icon.ResizableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * Draws a fixed vector picture into an off-screen image once per size and then blits that image on
 * every paint. The picture is a main glyph with a connection-status glyph drawn over it, chosen by the
 * speed value passed to the constructor.
 */
public class ExsoFlowIcon implements Icon, ResizableIcon {

	/**
	 * Pixel width that getIconWidth reports and that paintIcon uses both as the cached image width
	 * and as one operand of the scale factor. The constructor sets it and setDimension replaces
	 * it. Nothing checks the value, so a zero or negative width is stored as given and only fails
	 * when paintIcon tries to allocate the image.
	 */
	private int width;
	/**
	 * Pixel height, handled the same way as the width: getIconHeight returns it, and paintIcon
	 * uses it for the image height and as the second ratio in the minimum that fixes the scale.
	 * The smaller of the two ratios wins, so the picture keeps its proportions instead of
	 * stretching to fill both axes.
	 */
	private int height;

	/**
	 * This is built lazily on the first paintIcon and reused after that. It stays null until the
	 * icon is first painted, and setDimension drops it again.
	 */
	private BufferedImage image;

	/**
	 * Selects the overlay. A value equal to CONNECTION_STATUS_FAST_CONNECTION gives the connected
	 * overlay in the green shade, and one equal to CONNECTION_STATUS_SLOW_CONNECTION gives the
	 * same shapes in the yellow shade. Any other value gives the red disconnected overlay. Only
	 * the constructor assigns this field, so one instance shows one overlay for its whole life,
	 * and a different status needs a new icon.
	 */
	private int connectionSpeed = 0;
	/**
		Creates new icon
	*/
	public ExsoFlowIcon( int width, int height, int connectionSpeed ){
		// Stores the three values as given, with no range checks. The image field stays null, so
		// nothing is drawn until the first paintIcon. A width or height of 0 still builds the
		// object, but the first paintIcon then throws, because BufferedImage rejects sizes that
		// are not positive.
		this.width = width;
		// The height, together with the width, fixes both the size reported to Swing and the scale
		// used for the first picture built from this instance.
		this.height = height;
		// paint reads this value only while it builds an image, so it takes effect at the first
		// paint and again at each rebuild after setDimension.
		this.connectionSpeed = connectionSpeed;
	}

	/**
	 * Sets new dimension for the icon.
	 * 
	 * @param dimension new dimension for the icon
	 */
    public void setDimension(Dimension dimension) {
	    // The cached image is dropped so that paintIcon rebuilds it at the new size.
	    this.width = dimension.width;
	    // Both sizes are read straight from the Dimension's public fields. A null argument throws
	    // NullPointerException at the first read, before either field changes.
	    this.height = dimension.height;
	    // The image is dropped even when the new size equals the old one, so the next paint
	    // redraws the same picture. Nothing here asks Swing to repaint or revalidate, so the
	    // caller must do that before the new size shows on screen or in the values the getters
	    // report to layout.
	    this.image = null;
    }
	

	/**
	 * Components that hold an Icon use this for sizing. paintIcon reads the same value to size the
	 * cached image, so both stay in step without a separate image-size field.
	 */
	@Override
	public int getIconHeight() {
		// This is the value last set by the constructor or by setDimension.
		return height;
	}

	/**
	 * setDimension changes this value and clears the image in the same call, so a later paint
	 * cannot reuse a picture drawn at the old width.
	 */
	@Override
	public int getIconWidth() {
		// The value is returned as stored, including a zero or negative width passed in by a
		// caller.
		return width;
	}

	/**
	 * Renders into a cached ARGB image on the first call after creation or a resize, then draws
	 * that image at (x, y). Later calls cost a single drawImage and ignore the component.
	 */
	@Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
		// The rendering work runs on the first paint and again after each resize.
		if (image==null) {
			// A new TYPE_INT_ARGB image starts fully transparent, so any pixel the drawing leaves
			// untouched lets the component's own painting show through the icon. The getters
			// return the same values as the fields here. A width or height of 0 or less makes this
			// constructor throw IllegalArgumentException.
			image = new BufferedImage( getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			// The casts to double keep the ratios fractional; with int division a 32-pixel icon
			// would get 32/755 = 0 and draw nothing. For example, width 32 and height 40 give
			// 32/755.0 ≈ 0.04238 and 40/967.0 ≈ 0.04137, so coef is 0.04137 and the height
			// decides. Width 24 and height 40 give 0.03179 against 0.04137, so there the width
			// decides. Because one factor scales both axes, the picture is never distorted.
			double coef = Math.min(width/(double)755, height/(double)967);
			// This Graphics2D draws into the image, not onto the screen, and is owned by this
			// block. It gets the hint and the scale below and is disposed once the drawing is
			// finished.
			Graphics2D g2d = image.createGraphics();
			// Antialiasing matters here because the picture is drawn once at a small pixel size
			// and then reused. With it off, every curved edge would be stored as jagged pixels and
			// shown that way on every later paint.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Every coordinate from the drawing methods is multiplied by coef here and then by the
			// 0.03779528 factor each method adds. At coef 0.04137, one path unit is 0.04137 ×
			// 0.03779528 ≈ 0.001564 pixel, so a path point at x = 11211 lands near pixel 17.5.
			g2d.scale(coef, coef);
			// paint draws on the scaled context. Each drawing method restores the transform it was
			// given, so the coef scale is still in place when paint calls the next method.
			paint( g2d );
			// Disposing releases the graphics resources. The pixels already written stay in the
			// image, and every later paint copies exactly those pixels.
			g2d.dispose();
		}

		// The cached image is copied unscaled with its top-left corner at (x, y), so the icon
		// covers width by height pixels from that corner. A null ImageObserver is enough because a
		// BufferedImage is held fully in memory and does not load asynchronously. The component
		// argument plays no part in the result.
		g.drawImage(image,x,y,null);
    }

    /**
     * Draws the main glyph first and the overlay second on the same context, so the overlay covers
     * the glyph wherever they overlap. The if-else chain makes exactly one overlay run per call.
     */
    private void paint(Graphics2D g2d){
	    // The main glyph must come first. Its blue outline reaches down to y 17715 and the overlay
	    // starts at y 13898, so the two share a band in that range. Drawn the other way round, the
	    // glyph would hide part of the overlay.
	    paintExsoFlow(g2d);
	    
    	// The comparisons use ==, so only an exact match with one of the two constants selects a
    	// connected overlay. The fast constant is tested first, so if both constants ever held the
    	// same value, the fast branch would win.
    	if(connectionSpeed == ExsoFlowDomainProperties.CONNECTION_STATUS_FAST_CONNECTION) {
    		// false selects the green shade inside paintConnectionStatusConnected.
    		paintConnectionStatusConnected(g2d, false);
    	}
    	else if (connectionSpeed == ExsoFlowDomainProperties.CONNECTION_STATUS_SLOW_CONNECTION) {
    		// true selects the yellow shade. The shapes are the same as in the fast case; only the
    		// fill colour differs.
    		paintConnectionStatusConnected(g2d, true);
    	}
    	else {
    		// Reached by every value that matches neither constant, so an unknown or default
    		// status shows the red overlay rather than no overlay at all.
    		paintConnectionStatusDisconnected(g2d);
    	}
    }
	
	/**
	 * Draws the main glyph in five layers, each covering the ones before it. In order they are a
	 * near-white stroked outline, a light grey filled silhouette, a dark grey compound path of
	 * curved bands, a very light fill of a shape made of a rectangular body with a bottom arc and
	 * an elliptical top, and a blue compound path of bands outlining that shape. All coordinates
	 * are in path units and pass through this method's fixed factor and the coef scale from
	 * paintIcon.
	 */
	@SuppressWarnings("unused")
    private void paintExsoFlow(Graphics2D g) {
		// Declared as Shape and given a new GeneralPath for each layer, which is why every path
		// call needs the cast. Each layer builds a fresh path rather than resetting the old one,
		// so no segments carry over from one layer to the next.
		Shape shape = null;
		float origAlpha = 1.0f;
		
		// Save the current transform
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		// The list holds one entry: offer stores the transform that paintIcon set up, and poll at
		// the end hands back that same object. Without this restore, the fixed factor below would
		// stay on the context, and the overlay method would apply its own factor on top, shrinking
		// the overlay by another factor of about 0.0378.
		transformations.offer(g.getTransform());

		// Scale from path units
		g.transform(new AffineTransform(0.03779528f, 0.000000000f, 0.000000000f, 0.03779528f, 0.000000000f, 0.000000000f));

		// Outline for the halo. It starts and ends at the same point, (11170, 1275), but is never
		// closed, so the stroke gets butt ends there instead of a join. Its points lie about 40
		// units from those of the grey silhouette that follows. At the combined scale of about
		// 0.00156 pixel per unit, that is well under a tenth of a pixel.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(11170.000, 1275.000);
		((GeneralPath) shape).curveTo(9213.000, 1275.000, 7471.000, 2119.000, 6358.000, 3431.000);
		((GeneralPath) shape).curveTo(6021.000, 3300.000, 5655.000, 3228.000, 5271.000, 3228.000);
		((GeneralPath) shape).curveTo(3632.000, 3228.000, 2303.000, 4541.000, 2303.000, 6159.000);
		((GeneralPath) shape).curveTo(2303.000, 6621.000, 2411.000, 7058.000, 2604.000, 7447.000);
		((GeneralPath) shape).curveTo(1598.000, 7925.000, 986.000, 8477.000, 950.000, 9528.000);
		((GeneralPath) shape).curveTo(914.000, 10578.000, 1851.000, 12338.000, 3557.000, 12434.000);
		((GeneralPath) shape).curveTo(4079.000, 12464.000, 4690.000, 12476.000, 5344.000, 12478.000);
		((GeneralPath) shape).lineTo(5344.000, 12462.000);
		((GeneralPath) shape).lineTo(5344.000, 13576.000);
		((GeneralPath) shape).curveTo(5344.000, 15369.000, 8009.000, 16823.000, 11294.000, 16823.000);
		((GeneralPath) shape).curveTo(14579.000, 16823.000, 17244.000, 15369.000, 17244.000, 13576.000);
		((GeneralPath) shape).curveTo(17244.000, 13189.000, 17244.000, 12801.000, 17244.000, 12414.000);
		((GeneralPath) shape).curveTo(17244.000, 12414.000, 19053.000, 12099.000, 19137.000, 9917.000);
		((GeneralPath) shape).curveTo(19183.000, 8687.000, 18316.000, 7658.000, 17225.000, 7415.000);
		((GeneralPath) shape).curveTo(17246.000, 7225.000, 17257.000, 7032.000, 17257.000, 6835.000);
		((GeneralPath) shape).curveTo(17257.000, 3765.000, 14532.000, 1275.000, 11170.000, 1275.000);
		// Near-white paint for the halo stroke. The next layer sets its own paint before filling,
		// so this colour does not carry into any later fill.
		g.setPaint(new Color(0xFEFEFE));
		// Butt caps and round joins, with a miter limit of 4.
		// The 1930-unit width is in path units, so at coef 0.0414 it comes to about 3 px. Because
		// the grey fill drawn next covers the inner half, about half of the width shows as the
		// halo.
		g.setStroke(new BasicStroke(1930.26f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 4.000000f));
		// Uses draw, not fill, so the shape is rendered with the wide stroke set just above. That
		// stroke stays on the context afterwards, but every later layer calls fill, which takes no
		// account of the stroke setting.
		g.draw(shape);

		// Closed silhouette tracing nearly the same outline as the halo path. closePath makes the
		// last curve meet the start point (11211, 1256) exactly, so the filled region has a
		// complete boundary with no gap at the top.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(11211.000, 1256.000);
		((GeneralPath) shape).curveTo(14572.000, 1256.000, 17298.000, 3747.000, 17298.000, 6817.000);
		((GeneralPath) shape).curveTo(17298.000, 7014.000, 17287.000, 7207.000, 17265.000, 7398.000);
		((GeneralPath) shape).curveTo(18357.000, 7640.000, 19176.000, 8668.000, 19176.000, 9899.000);
		((GeneralPath) shape).curveTo(19176.000, 11310.000, 18100.000, 12454.000, 16772.000, 12454.000);
		((GeneralPath) shape).curveTo(14820.000, 12454.000, 13537.000, 12379.000, 11211.000, 12379.000);
		((GeneralPath) shape).curveTo(9151.000, 12379.000, 5675.000, 12535.000, 3597.000, 12417.000);
		((GeneralPath) shape).curveTo(1892.000, 12320.000, 954.000, 10560.000, 990.000, 9510.000);
		((GeneralPath) shape).curveTo(1026.000, 8459.000, 1639.000, 7907.000, 2644.000, 7429.000);
		((GeneralPath) shape).curveTo(2451.000, 7040.000, 2342.000, 6603.000, 2342.000, 6141.000);
		((GeneralPath) shape).curveTo(2342.000, 4523.000, 3672.000, 3211.000, 5311.000, 3211.000);
		((GeneralPath) shape).curveTo(5694.000, 3211.000, 6062.000, 3282.000, 6398.000, 3413.000);
		((GeneralPath) shape).curveTo(7511.000, 2101.000, 9253.000, 1256.000, 11211.000, 1256.000);
		((GeneralPath) shape).closePath();
		// Light grey for the silhouette. Because it is filled after the halo, any pixel that both
		// layers touch ends up grey.
		g.setPaint(new Color(0xC5C6C6));
		// For this single closed loop, GeneralPath's default non-zero winding rule fills exactly
		// the interior of the loop.
		g.fill(shape);

		// Dark grey layer built as one GeneralPath of many closed subpaths. Each long subpath is a
		// band about 1839 units wide; for example, the top right band runs from x 16378 to 18217,
		// which is about 2.9 pixels at 0.00156 pixel per unit. Neighbouring bands share end
		// points, and the small triangles and curveTo half-discs fill the wedges and round the
		// joints, so the bands form one continuous thick outline.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(18217.000, 6817.000);
		((GeneralPath) shape).lineTo(16378.000, 6817.000);
		((GeneralPath) shape).lineTo(16378.000, 6817.000);
		((GeneralPath) shape).lineTo(16372.000, 6583.000);
		((GeneralPath) shape).lineTo(16353.000, 6350.000);
		((GeneralPath) shape).lineTo(16321.000, 6122.000);
		((GeneralPath) shape).lineTo(16277.000, 5898.000);
		((GeneralPath) shape).lineTo(16222.000, 5677.000);
		((GeneralPath) shape).lineTo(16154.000, 5460.000);
		((GeneralPath) shape).lineTo(16076.000, 5248.000);
		((GeneralPath) shape).lineTo(15985.000, 5039.000);
		((GeneralPath) shape).lineTo(15885.000, 4836.000);
		((GeneralPath) shape).lineTo(15773.000, 4637.000);
		((GeneralPath) shape).lineTo(15652.000, 4443.000);
		((GeneralPath) shape).lineTo(15519.000, 4255.000);
		((GeneralPath) shape).lineTo(15377.000, 4073.000);
		((GeneralPath) shape).lineTo(15226.000, 3896.000);
		((GeneralPath) shape).lineTo(15065.000, 3727.000);
		((GeneralPath) shape).lineTo(14895.000, 3564.000);
		((GeneralPath) shape).lineTo(14717.000, 3409.000);
		((GeneralPath) shape).lineTo(14529.000, 3261.000);
		((GeneralPath) shape).lineTo(14334.000, 3120.000);
		((GeneralPath) shape).lineTo(14131.000, 2989.000);
		((GeneralPath) shape).lineTo(13921.000, 2866.000);
		((GeneralPath) shape).lineTo(13703.000, 2751.000);
		((GeneralPath) shape).lineTo(13479.000, 2646.000);
		((GeneralPath) shape).lineTo(13248.000, 2551.000);
		((GeneralPath) shape).lineTo(13012.000, 2466.000);
		((GeneralPath) shape).lineTo(12769.000, 2391.000);
		((GeneralPath) shape).lineTo(12521.000, 2327.000);
		((GeneralPath) shape).lineTo(12269.000, 2273.000);
		((GeneralPath) shape).lineTo(12010.000, 2231.000);
		((GeneralPath) shape).lineTo(11748.000, 2201.000);
		((GeneralPath) shape).lineTo(11481.000, 2182.000);
		((GeneralPath) shape).lineTo(11211.000, 2176.000);
		((GeneralPath) shape).lineTo(11211.000, 337.000);
		((GeneralPath) shape).lineTo(11566.000, 346.000);
		((GeneralPath) shape).lineTo(11918.000, 370.000);
		((GeneralPath) shape).lineTo(12264.000, 410.000);
		((GeneralPath) shape).lineTo(12606.000, 466.000);
		((GeneralPath) shape).lineTo(12942.000, 537.000);
		((GeneralPath) shape).lineTo(13271.000, 623.000);
		((GeneralPath) shape).lineTo(13595.000, 722.000);
		((GeneralPath) shape).lineTo(13911.000, 836.000);
		((GeneralPath) shape).lineTo(14219.000, 964.000);
		((GeneralPath) shape).lineTo(14520.000, 1104.000);
		((GeneralPath) shape).lineTo(14813.000, 1258.000);
		((GeneralPath) shape).lineTo(15097.000, 1424.000);
		((GeneralPath) shape).lineTo(15371.000, 1602.000);
		((GeneralPath) shape).lineTo(15636.000, 1792.000);
		((GeneralPath) shape).lineTo(15891.000, 1995.000);
		((GeneralPath) shape).lineTo(16135.000, 2207.000);
		((GeneralPath) shape).lineTo(16368.000, 2431.000);
		((GeneralPath) shape).lineTo(16590.000, 2665.000);
		((GeneralPath) shape).lineTo(16800.000, 2908.000);
		((GeneralPath) shape).lineTo(16998.000, 3162.000);
		((GeneralPath) shape).lineTo(17182.000, 3425.000);
		((GeneralPath) shape).lineTo(17353.000, 3698.000);
		((GeneralPath) shape).lineTo(17510.000, 3978.000);
		((GeneralPath) shape).lineTo(17654.000, 4267.000);
		((GeneralPath) shape).lineTo(17782.000, 4564.000);
		((GeneralPath) shape).lineTo(17895.000, 4868.000);
		((GeneralPath) shape).lineTo(17991.000, 5179.000);
		((GeneralPath) shape).lineTo(18071.000, 5496.000);
		((GeneralPath) shape).lineTo(18135.000, 5820.000);
		((GeneralPath) shape).lineTo(18180.000, 6148.000);
		((GeneralPath) shape).lineTo(18208.000, 6481.000);
		((GeneralPath) shape).lineTo(18217.000, 6817.000);
		((GeneralPath) shape).lineTo(18217.000, 6817.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(17464.000, 6500.000);
		((GeneralPath) shape).lineTo(17066.000, 8295.000);
		((GeneralPath) shape).lineTo(16352.000, 7294.000);
		((GeneralPath) shape).lineTo(16353.000, 7279.000);
		((GeneralPath) shape).lineTo(16355.000, 7265.000);
		((GeneralPath) shape).lineTo(16357.000, 7250.000);
		((GeneralPath) shape).lineTo(16358.000, 7235.000);
		((GeneralPath) shape).lineTo(16359.000, 7221.000);
		((GeneralPath) shape).lineTo(16361.000, 7205.000);
		((GeneralPath) shape).lineTo(16362.000, 7191.000);
		((GeneralPath) shape).lineTo(16364.000, 7176.000);
		((GeneralPath) shape).lineTo(16365.000, 7161.000);
		((GeneralPath) shape).lineTo(16365.000, 7146.000);
		((GeneralPath) shape).lineTo(16367.000, 7131.000);
		((GeneralPath) shape).lineTo(16368.000, 7117.000);
		((GeneralPath) shape).lineTo(16369.000, 7102.000);
		((GeneralPath) shape).lineTo(16370.000, 7087.000);
		((GeneralPath) shape).lineTo(16371.000, 7072.000);
		((GeneralPath) shape).lineTo(16371.000, 7057.000);
		((GeneralPath) shape).lineTo(16372.000, 7043.000);
		((GeneralPath) shape).lineTo(16373.000, 7027.000);
		((GeneralPath) shape).lineTo(16374.000, 7013.000);
		((GeneralPath) shape).lineTo(16375.000, 6998.000);
		((GeneralPath) shape).lineTo(16376.000, 6983.000);
		((GeneralPath) shape).lineTo(16376.000, 6968.000);
		((GeneralPath) shape).lineTo(16377.000, 6953.000);
		((GeneralPath) shape).lineTo(16377.000, 6938.000);
		((GeneralPath) shape).lineTo(16377.000, 6923.000);
		((GeneralPath) shape).lineTo(16377.000, 6908.000);
		((GeneralPath) shape).lineTo(16378.000, 6893.000);
		((GeneralPath) shape).lineTo(16378.000, 6878.000);
		((GeneralPath) shape).lineTo(16378.000, 6863.000);
		((GeneralPath) shape).lineTo(16378.000, 6848.000);
		((GeneralPath) shape).lineTo(16378.000, 6833.000);
		((GeneralPath) shape).lineTo(16378.000, 6817.000);
		((GeneralPath) shape).lineTo(18217.000, 6817.000);
		((GeneralPath) shape).lineTo(18217.000, 6840.000);
		((GeneralPath) shape).lineTo(18217.000, 6861.000);
		((GeneralPath) shape).lineTo(18216.000, 6883.000);
		((GeneralPath) shape).lineTo(18216.000, 6904.000);
		((GeneralPath) shape).lineTo(18216.000, 6926.000);
		((GeneralPath) shape).lineTo(18216.000, 6947.000);
		((GeneralPath) shape).lineTo(18216.000, 6969.000);
		((GeneralPath) shape).lineTo(18215.000, 6990.000);
		((GeneralPath) shape).lineTo(18214.000, 7012.000);
		((GeneralPath) shape).lineTo(18213.000, 7033.000);
		((GeneralPath) shape).lineTo(18212.000, 7055.000);
		((GeneralPath) shape).lineTo(18211.000, 7076.000);
		((GeneralPath) shape).lineTo(18210.000, 7098.000);
		((GeneralPath) shape).lineTo(18210.000, 7119.000);
		((GeneralPath) shape).lineTo(18209.000, 7141.000);
		((GeneralPath) shape).lineTo(18207.000, 7162.000);
		((GeneralPath) shape).lineTo(18206.000, 7183.000);
		((GeneralPath) shape).lineTo(18204.000, 7204.000);
		((GeneralPath) shape).lineTo(18204.000, 7226.000);
		((GeneralPath) shape).lineTo(18202.000, 7247.000);
		((GeneralPath) shape).lineTo(18200.000, 7269.000);
		((GeneralPath) shape).lineTo(18198.000, 7290.000);
		((GeneralPath) shape).lineTo(18197.000, 7311.000);
		((GeneralPath) shape).lineTo(18195.000, 7333.000);
		((GeneralPath) shape).lineTo(18193.000, 7353.000);
		((GeneralPath) shape).lineTo(18192.000, 7375.000);
		((GeneralPath) shape).lineTo(18190.000, 7395.000);
		((GeneralPath) shape).lineTo(18187.000, 7417.000);
		((GeneralPath) shape).lineTo(18186.000, 7438.000);
		((GeneralPath) shape).lineTo(18183.000, 7459.000);
		((GeneralPath) shape).lineTo(18180.000, 7481.000);
		((GeneralPath) shape).lineTo(18179.000, 7501.000);
		((GeneralPath) shape).lineTo(17464.000, 6500.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(18179.000, 7501.000);
		((GeneralPath) shape).curveTo(18121.000, 8006.000, 17666.000, 8368.000, 17161.000, 8311.000);
		((GeneralPath) shape).curveTo(16657.000, 8254.000, 16294.000, 7799.000, 16352.000, 7294.000);
		((GeneralPath) shape).lineTo(18179.000, 7501.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(20096.000, 9899.000);
		((GeneralPath) shape).lineTo(18258.000, 9899.000);
		((GeneralPath) shape).lineTo(18258.000, 9899.000);
		((GeneralPath) shape).lineTo(18256.000, 9822.000);
		((GeneralPath) shape).lineTo(18251.000, 9747.000);
		((GeneralPath) shape).lineTo(18243.000, 9673.000);
		((GeneralPath) shape).lineTo(18233.000, 9600.000);
		((GeneralPath) shape).lineTo(18219.000, 9529.000);
		((GeneralPath) shape).lineTo(18203.000, 9458.000);
		((GeneralPath) shape).lineTo(18184.000, 9389.000);
		((GeneralPath) shape).lineTo(18162.000, 9321.000);
		((GeneralPath) shape).lineTo(18138.000, 9255.000);
		((GeneralPath) shape).lineTo(18112.000, 9191.000);
		((GeneralPath) shape).lineTo(18082.000, 9128.000);
		((GeneralPath) shape).lineTo(18050.000, 9067.000);
		((GeneralPath) shape).lineTo(18017.000, 9007.000);
		((GeneralPath) shape).lineTo(17981.000, 8950.000);
		((GeneralPath) shape).lineTo(17943.000, 8894.000);
		((GeneralPath) shape).lineTo(17903.000, 8840.000);
		((GeneralPath) shape).lineTo(17861.000, 8788.000);
		((GeneralPath) shape).lineTo(17818.000, 8738.000);
		((GeneralPath) shape).lineTo(17773.000, 8691.000);
		((GeneralPath) shape).lineTo(17725.000, 8646.000);
		((GeneralPath) shape).lineTo(17677.000, 8603.000);
		((GeneralPath) shape).lineTo(17627.000, 8563.000);
		((GeneralPath) shape).lineTo(17576.000, 8524.000);
		((GeneralPath) shape).lineTo(17523.000, 8489.000);
		((GeneralPath) shape).lineTo(17470.000, 8455.000);
		((GeneralPath) shape).lineTo(17415.000, 8424.000);
		((GeneralPath) shape).lineTo(17360.000, 8397.000);
		((GeneralPath) shape).lineTo(17303.000, 8371.000);
		((GeneralPath) shape).lineTo(17245.000, 8348.000);
		((GeneralPath) shape).lineTo(17186.000, 8328.000);
		((GeneralPath) shape).lineTo(17127.000, 8310.000);
		((GeneralPath) shape).lineTo(17066.000, 8295.000);
		((GeneralPath) shape).lineTo(17464.000, 6500.000);
		((GeneralPath) shape).lineTo(17607.000, 6535.000);
		((GeneralPath) shape).lineTo(17747.000, 6577.000);
		((GeneralPath) shape).lineTo(17884.000, 6624.000);
		((GeneralPath) shape).lineTo(18019.000, 6677.000);
		((GeneralPath) shape).lineTo(18150.000, 6737.000);
		((GeneralPath) shape).lineTo(18278.000, 6801.000);
		((GeneralPath) shape).lineTo(18403.000, 6872.000);
		((GeneralPath) shape).lineTo(18525.000, 6946.000);
		((GeneralPath) shape).lineTo(18643.000, 7026.000);
		((GeneralPath) shape).lineTo(18757.000, 7112.000);
		((GeneralPath) shape).lineTo(18868.000, 7202.000);
		((GeneralPath) shape).lineTo(18973.000, 7296.000);
		((GeneralPath) shape).lineTo(19076.000, 7395.000);
		((GeneralPath) shape).lineTo(19174.000, 7497.000);
		((GeneralPath) shape).lineTo(19268.000, 7604.000);
		((GeneralPath) shape).lineTo(19357.000, 7715.000);
		((GeneralPath) shape).lineTo(19442.000, 7829.000);
		((GeneralPath) shape).lineTo(19522.000, 7948.000);
		((GeneralPath) shape).lineTo(19598.000, 8069.000);
		((GeneralPath) shape).lineTo(19668.000, 8194.000);
		((GeneralPath) shape).lineTo(19735.000, 8322.000);
		((GeneralPath) shape).lineTo(19795.000, 8453.000);
		((GeneralPath) shape).lineTo(19851.000, 8587.000);
		((GeneralPath) shape).lineTo(19901.000, 8724.000);
		((GeneralPath) shape).lineTo(19945.000, 8864.000);
		((GeneralPath) shape).lineTo(19985.000, 9006.000);
		((GeneralPath) shape).lineTo(20019.000, 9149.000);
		((GeneralPath) shape).lineTo(20046.000, 9296.000);
		((GeneralPath) shape).lineTo(20068.000, 9444.000);
		((GeneralPath) shape).lineTo(20083.000, 9594.000);
		((GeneralPath) shape).lineTo(20092.000, 9746.000);
		((GeneralPath) shape).lineTo(20096.000, 9899.000);
		((GeneralPath) shape).lineTo(20096.000, 9899.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(16772.000, 13373.000);
		((GeneralPath) shape).lineTo(16772.000, 11535.000);
		((GeneralPath) shape).lineTo(16772.000, 11535.000);
		((GeneralPath) shape).lineTo(16846.000, 11533.000);
		((GeneralPath) shape).lineTo(16919.000, 11527.000);
		((GeneralPath) shape).lineTo(16991.000, 11517.000);
		((GeneralPath) shape).lineTo(17061.000, 11504.000);
		((GeneralPath) shape).lineTo(17130.000, 11487.000);
		((GeneralPath) shape).lineTo(17199.000, 11467.000);
		((GeneralPath) shape).lineTo(17265.000, 11442.000);
		((GeneralPath) shape).lineTo(17331.000, 11415.000);
		((GeneralPath) shape).lineTo(17396.000, 11384.000);
		((GeneralPath) shape).lineTo(17459.000, 11350.000);
		((GeneralPath) shape).lineTo(17521.000, 11312.000);
		((GeneralPath) shape).lineTo(17580.000, 11271.000);
		((GeneralPath) shape).lineTo(17638.000, 11227.000);
		((GeneralPath) shape).lineTo(17695.000, 11179.000);
		((GeneralPath) shape).lineTo(17750.000, 11129.000);
		((GeneralPath) shape).lineTo(17803.000, 11076.000);
		((GeneralPath) shape).lineTo(17854.000, 11019.000);
		((GeneralPath) shape).lineTo(17902.000, 10961.000);
		((GeneralPath) shape).lineTo(17947.000, 10899.000);
		((GeneralPath) shape).lineTo(17990.000, 10834.000);
		((GeneralPath) shape).lineTo(18031.000, 10767.000);
		((GeneralPath) shape).lineTo(18068.000, 10698.000);
		((GeneralPath) shape).lineTo(18102.000, 10627.000);
		((GeneralPath) shape).lineTo(18134.000, 10554.000);
		((GeneralPath) shape).lineTo(18161.000, 10478.000);
		((GeneralPath) shape).lineTo(18186.000, 10401.000);
		((GeneralPath) shape).lineTo(18208.000, 10321.000);
		((GeneralPath) shape).lineTo(18225.000, 10240.000);
		((GeneralPath) shape).lineTo(18239.000, 10157.000);
		((GeneralPath) shape).lineTo(18249.000, 10073.000);
		((GeneralPath) shape).lineTo(18255.000, 9987.000);
		((GeneralPath) shape).lineTo(18258.000, 9899.000);
		((GeneralPath) shape).lineTo(20096.000, 9899.000);
		((GeneralPath) shape).lineTo(20092.000, 10074.000);
		((GeneralPath) shape).lineTo(20080.000, 10248.000);
		((GeneralPath) shape).lineTo(20059.000, 10419.000);
		((GeneralPath) shape).lineTo(20031.000, 10587.000);
		((GeneralPath) shape).lineTo(19994.000, 10753.000);
		((GeneralPath) shape).lineTo(19951.000, 10917.000);
		((GeneralPath) shape).lineTo(19900.000, 11077.000);
		((GeneralPath) shape).lineTo(19842.000, 11233.000);
		((GeneralPath) shape).lineTo(19777.000, 11387.000);
		((GeneralPath) shape).lineTo(19705.000, 11535.000);
		((GeneralPath) shape).lineTo(19626.000, 11680.000);
		((GeneralPath) shape).lineTo(19542.000, 11821.000);
		((GeneralPath) shape).lineTo(19451.000, 11957.000);
		((GeneralPath) shape).lineTo(19354.000, 12088.000);
		((GeneralPath) shape).lineTo(19250.000, 12215.000);
		((GeneralPath) shape).lineTo(19142.000, 12335.000);
		((GeneralPath) shape).lineTo(19028.000, 12451.000);
		((GeneralPath) shape).lineTo(18907.000, 12562.000);
		((GeneralPath) shape).lineTo(18782.000, 12666.000);
		((GeneralPath) shape).lineTo(18653.000, 12764.000);
		((GeneralPath) shape).lineTo(18518.000, 12857.000);
		((GeneralPath) shape).lineTo(18377.000, 12942.000);
		((GeneralPath) shape).lineTo(18233.000, 13021.000);
		((GeneralPath) shape).lineTo(18085.000, 13092.000);
		((GeneralPath) shape).lineTo(17932.000, 13156.000);
		((GeneralPath) shape).lineTo(17775.000, 13212.000);
		((GeneralPath) shape).lineTo(17615.000, 13261.000);
		((GeneralPath) shape).lineTo(17452.000, 13300.000);
		((GeneralPath) shape).lineTo(17285.000, 13332.000);
		((GeneralPath) shape).lineTo(17116.000, 13355.000);
		((GeneralPath) shape).lineTo(16945.000, 13369.000);
		((GeneralPath) shape).lineTo(16772.000, 13373.000);
		((GeneralPath) shape).lineTo(16772.000, 13373.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(11211.000, 13299.000);
		((GeneralPath) shape).lineTo(11211.000, 11460.000);
		((GeneralPath) shape).lineTo(11211.000, 11460.000);
		((GeneralPath) shape).lineTo(11427.000, 11460.000);
		((GeneralPath) shape).lineTo(11639.000, 11461.000);
		((GeneralPath) shape).lineTo(11844.000, 11461.000);
		((GeneralPath) shape).lineTo(12045.000, 11463.000);
		((GeneralPath) shape).lineTo(12240.000, 11465.000);
		((GeneralPath) shape).lineTo(12431.000, 11467.000);
		((GeneralPath) shape).lineTo(12618.000, 11469.000);
		((GeneralPath) shape).lineTo(12800.000, 11472.000);
		((GeneralPath) shape).lineTo(12979.000, 11474.000);
		((GeneralPath) shape).lineTo(13154.000, 11478.000);
		((GeneralPath) shape).lineTo(13327.000, 11480.000);
		((GeneralPath) shape).lineTo(13496.000, 11484.000);
		((GeneralPath) shape).lineTo(13663.000, 11487.000);
		((GeneralPath) shape).lineTo(13828.000, 11491.000);
		((GeneralPath) shape).lineTo(13991.000, 11494.000);
		((GeneralPath) shape).lineTo(14152.000, 11497.000);
		((GeneralPath) shape).lineTo(14312.000, 11501.000);
		((GeneralPath) shape).lineTo(14471.000, 11504.000);
		((GeneralPath) shape).lineTo(14629.000, 11508.000);
		((GeneralPath) shape).lineTo(14787.000, 11511.000);
		((GeneralPath) shape).lineTo(14945.000, 11515.000);
		((GeneralPath) shape).lineTo(15103.000, 11517.000);
		((GeneralPath) shape).lineTo(15262.000, 11521.000);
		((GeneralPath) shape).lineTo(15422.000, 11523.000);
		((GeneralPath) shape).lineTo(15583.000, 11526.000);
		((GeneralPath) shape).lineTo(15745.000, 11528.000);
		((GeneralPath) shape).lineTo(15910.000, 11530.000);
		((GeneralPath) shape).lineTo(16076.000, 11532.000);
		((GeneralPath) shape).lineTo(16246.000, 11533.000);
		((GeneralPath) shape).lineTo(16418.000, 11534.000);
		((GeneralPath) shape).lineTo(16593.000, 11534.000);
		((GeneralPath) shape).lineTo(16772.000, 11535.000);
		((GeneralPath) shape).lineTo(16772.000, 13373.000);
		((GeneralPath) shape).lineTo(16588.000, 13373.000);
		((GeneralPath) shape).lineTo(16409.000, 13373.000);
		((GeneralPath) shape).lineTo(16233.000, 13372.000);
		((GeneralPath) shape).lineTo(16060.000, 13370.000);
		((GeneralPath) shape).lineTo(15889.000, 13368.000);
		((GeneralPath) shape).lineTo(15721.000, 13367.000);
		((GeneralPath) shape).lineTo(15555.000, 13364.000);
		((GeneralPath) shape).lineTo(15392.000, 13361.000);
		((GeneralPath) shape).lineTo(15229.000, 13359.000);
		((GeneralPath) shape).lineTo(15068.000, 13355.000);
		((GeneralPath) shape).lineTo(14908.000, 13353.000);
		((GeneralPath) shape).lineTo(14749.000, 13349.000);
		((GeneralPath) shape).lineTo(14590.000, 13346.000);
		((GeneralPath) shape).lineTo(14431.000, 13343.000);
		((GeneralPath) shape).lineTo(14272.000, 13339.000);
		((GeneralPath) shape).lineTo(14112.000, 13336.000);
		((GeneralPath) shape).lineTo(13951.000, 13332.000);
		((GeneralPath) shape).lineTo(13788.000, 13329.000);
		((GeneralPath) shape).lineTo(13625.000, 13325.000);
		((GeneralPath) shape).lineTo(13460.000, 13322.000);
		((GeneralPath) shape).lineTo(13292.000, 13318.000);
		((GeneralPath) shape).lineTo(13122.000, 13316.000);
		((GeneralPath) shape).lineTo(12949.000, 13312.000);
		((GeneralPath) shape).lineTo(12773.000, 13310.000);
		((GeneralPath) shape).lineTo(12594.000, 13307.000);
		((GeneralPath) shape).lineTo(12410.000, 13306.000);
		((GeneralPath) shape).lineTo(12222.000, 13303.000);
		((GeneralPath) shape).lineTo(12030.000, 13301.000);
		((GeneralPath) shape).lineTo(11833.000, 13300.000);
		((GeneralPath) shape).lineTo(11631.000, 13300.000);
		((GeneralPath) shape).lineTo(11424.000, 13299.000);
		((GeneralPath) shape).lineTo(11211.000, 13299.000);
		((GeneralPath) shape).lineTo(11211.000, 13299.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(3545.000, 13335.000);
		((GeneralPath) shape).lineTo(3649.000, 11499.000);
		((GeneralPath) shape).lineTo(3649.000, 11499.000);
		((GeneralPath) shape).lineTo(3839.000, 11509.000);
		((GeneralPath) shape).lineTo(4038.000, 11517.000);
		((GeneralPath) shape).lineTo(4244.000, 11524.000);
		((GeneralPath) shape).lineTo(4458.000, 11530.000);
		((GeneralPath) shape).lineTo(4679.000, 11534.000);
		((GeneralPath) shape).lineTo(4906.000, 11538.000);
		((GeneralPath) shape).lineTo(5139.000, 11540.000);
		((GeneralPath) shape).lineTo(5377.000, 11541.000);
		((GeneralPath) shape).lineTo(5619.000, 11541.000);
		((GeneralPath) shape).lineTo(5866.000, 11540.000);
		((GeneralPath) shape).lineTo(6115.000, 11540.000);
		((GeneralPath) shape).lineTo(6367.000, 11537.000);
		((GeneralPath) shape).lineTo(6622.000, 11534.000);
		((GeneralPath) shape).lineTo(6879.000, 11531.000);
		((GeneralPath) shape).lineTo(7136.000, 11528.000);
		((GeneralPath) shape).lineTo(7395.000, 11523.000);
		((GeneralPath) shape).lineTo(7654.000, 11518.000);
		((GeneralPath) shape).lineTo(7912.000, 11513.000);
		((GeneralPath) shape).lineTo(8169.000, 11508.000);
		((GeneralPath) shape).lineTo(8425.000, 11503.000);
		((GeneralPath) shape).lineTo(8680.000, 11497.000);
		((GeneralPath) shape).lineTo(8932.000, 11492.000);
		((GeneralPath) shape).lineTo(9181.000, 11487.000);
		((GeneralPath) shape).lineTo(9427.000, 11482.000);
		((GeneralPath) shape).lineTo(9668.000, 11478.000);
		((GeneralPath) shape).lineTo(9906.000, 11473.000);
		((GeneralPath) shape).lineTo(10138.000, 11470.000);
		((GeneralPath) shape).lineTo(10365.000, 11467.000);
		((GeneralPath) shape).lineTo(10586.000, 11464.000);
		((GeneralPath) shape).lineTo(10801.000, 11461.000);
		((GeneralPath) shape).lineTo(11009.000, 11461.000);
		((GeneralPath) shape).lineTo(11211.000, 11460.000);
		((GeneralPath) shape).lineTo(11211.000, 13299.000);
		((GeneralPath) shape).lineTo(11017.000, 13299.000);
		((GeneralPath) shape).lineTo(10816.000, 13300.000);
		((GeneralPath) shape).lineTo(10607.000, 13302.000);
		((GeneralPath) shape).lineTo(10390.000, 13305.000);
		((GeneralPath) shape).lineTo(10166.000, 13308.000);
		((GeneralPath) shape).lineTo(9937.000, 13312.000);
		((GeneralPath) shape).lineTo(9703.000, 13316.000);
		((GeneralPath) shape).lineTo(9463.000, 13320.000);
		((GeneralPath) shape).lineTo(9218.000, 13325.000);
		((GeneralPath) shape).lineTo(8970.000, 13330.000);
		((GeneralPath) shape).lineTo(8718.000, 13336.000);
		((GeneralPath) shape).lineTo(8463.000, 13341.000);
		((GeneralPath) shape).lineTo(8207.000, 13346.000);
		((GeneralPath) shape).lineTo(7948.000, 13351.000);
		((GeneralPath) shape).lineTo(7687.000, 13356.000);
		((GeneralPath) shape).lineTo(7427.000, 13361.000);
		((GeneralPath) shape).lineTo(7165.000, 13366.000);
		((GeneralPath) shape).lineTo(6905.000, 13369.000);
		((GeneralPath) shape).lineTo(6644.000, 13373.000);
		((GeneralPath) shape).lineTo(6385.000, 13376.000);
		((GeneralPath) shape).lineTo(6128.000, 13378.000);
		((GeneralPath) shape).lineTo(5872.000, 13380.000);
		((GeneralPath) shape).lineTo(5620.000, 13380.000);
		((GeneralPath) shape).lineTo(5371.000, 13380.000);
		((GeneralPath) shape).lineTo(5125.000, 13379.000);
		((GeneralPath) shape).lineTo(4883.000, 13376.000);
		((GeneralPath) shape).lineTo(4647.000, 13373.000);
		((GeneralPath) shape).lineTo(4414.000, 13367.000);
		((GeneralPath) shape).lineTo(4188.000, 13361.000);
		((GeneralPath) shape).lineTo(3967.000, 13355.000);
		((GeneralPath) shape).lineTo(3753.000, 13345.000);
		((GeneralPath) shape).lineTo(3545.000, 13335.000);
		((GeneralPath) shape).lineTo(3545.000, 13335.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(72.000, 9478.000);
		((GeneralPath) shape).lineTo(1909.000, 9541.000);
		((GeneralPath) shape).lineTo(1909.000, 9541.000);
		((GeneralPath) shape).lineTo(1908.000, 9590.000);
		((GeneralPath) shape).lineTo(1911.000, 9646.000);
		((GeneralPath) shape).lineTo(1917.000, 9708.000);
		((GeneralPath) shape).lineTo(1928.000, 9777.000);
		((GeneralPath) shape).lineTo(1941.000, 9850.000);
		((GeneralPath) shape).lineTo(1960.000, 9928.000);
		((GeneralPath) shape).lineTo(1983.000, 10008.000);
		((GeneralPath) shape).lineTo(2010.000, 10091.000);
		((GeneralPath) shape).lineTo(2041.000, 10175.000);
		((GeneralPath) shape).lineTo(2077.000, 10261.000);
		((GeneralPath) shape).lineTo(2117.000, 10347.000);
		((GeneralPath) shape).lineTo(2160.000, 10433.000);
		((GeneralPath) shape).lineTo(2208.000, 10519.000);
		((GeneralPath) shape).lineTo(2259.000, 10602.000);
		((GeneralPath) shape).lineTo(2314.000, 10685.000);
		((GeneralPath) shape).lineTo(2372.000, 10765.000);
		((GeneralPath) shape).lineTo(2434.000, 10842.000);
		((GeneralPath) shape).lineTo(2498.000, 10916.000);
		((GeneralPath) shape).lineTo(2565.000, 10987.000);
		((GeneralPath) shape).lineTo(2635.000, 11054.000);
		((GeneralPath) shape).lineTo(2706.000, 11117.000);
		((GeneralPath) shape).lineTo(2781.000, 11176.000);
		((GeneralPath) shape).lineTo(2857.000, 11230.000);
		((GeneralPath) shape).lineTo(2935.000, 11280.000);
		((GeneralPath) shape).lineTo(3016.000, 11325.000);
		((GeneralPath) shape).lineTo(3098.000, 11365.000);
		((GeneralPath) shape).lineTo(3183.000, 11400.000);
		((GeneralPath) shape).lineTo(3270.000, 11430.000);
		((GeneralPath) shape).lineTo(3359.000, 11455.000);
		((GeneralPath) shape).lineTo(3452.000, 11475.000);
		((GeneralPath) shape).lineTo(3548.000, 11490.000);
		((GeneralPath) shape).lineTo(3649.000, 11499.000);
		((GeneralPath) shape).lineTo(3545.000, 13335.000);
		((GeneralPath) shape).lineTo(3331.000, 13316.000);
		((GeneralPath) shape).lineTo(3121.000, 13284.000);
		((GeneralPath) shape).lineTo(2917.000, 13240.000);
		((GeneralPath) shape).lineTo(2718.000, 13184.000);
		((GeneralPath) shape).lineTo(2526.000, 13117.000);
		((GeneralPath) shape).lineTo(2342.000, 13041.000);
		((GeneralPath) shape).lineTo(2164.000, 12955.000);
		((GeneralPath) shape).lineTo(1995.000, 12859.000);
		((GeneralPath) shape).lineTo(1832.000, 12757.000);
		((GeneralPath) shape).lineTo(1678.000, 12647.000);
		((GeneralPath) shape).lineTo(1531.000, 12531.000);
		((GeneralPath) shape).lineTo(1392.000, 12408.000);
		((GeneralPath) shape).lineTo(1260.000, 12282.000);
		((GeneralPath) shape).lineTo(1136.000, 12150.000);
		((GeneralPath) shape).lineTo(1019.000, 12015.000);
		((GeneralPath) shape).lineTo(908.000, 11877.000);
		((GeneralPath) shape).lineTo(805.000, 11736.000);
		((GeneralPath) shape).lineTo(710.000, 11592.000);
		((GeneralPath) shape).lineTo(620.000, 11446.000);
		((GeneralPath) shape).lineTo(538.000, 11298.000);
		((GeneralPath) shape).lineTo(462.000, 11149.000);
		((GeneralPath) shape).lineTo(393.000, 10999.000);
		((GeneralPath) shape).lineTo(330.000, 10848.000);
		((GeneralPath) shape).lineTo(275.000, 10696.000);
		((GeneralPath) shape).lineTo(225.000, 10544.000);
		((GeneralPath) shape).lineTo(182.000, 10392.000);
		((GeneralPath) shape).lineTo(145.000, 10240.000);
		((GeneralPath) shape).lineTo(115.000, 10088.000);
		((GeneralPath) shape).lineTo(93.000, 9935.000);
		((GeneralPath) shape).lineTo(78.000, 9783.000);
		((GeneralPath) shape).lineTo(71.000, 9631.000);
		((GeneralPath) shape).lineTo(72.000, 9478.000);
		((GeneralPath) shape).lineTo(72.000, 9478.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(1820.000, 7838.000);
		((GeneralPath) shape).lineTo(3467.000, 7020.000);
		((GeneralPath) shape).lineTo(3039.000, 8259.000);
		((GeneralPath) shape).lineTo(2957.000, 8299.000);
		((GeneralPath) shape).lineTo(2879.000, 8338.000);
		((GeneralPath) shape).lineTo(2804.000, 8377.000);
		((GeneralPath) shape).lineTo(2733.000, 8416.000);
		((GeneralPath) shape).lineTo(2665.000, 8454.000);
		((GeneralPath) shape).lineTo(2601.000, 8493.000);
		((GeneralPath) shape).lineTo(2540.000, 8531.000);
		((GeneralPath) shape).lineTo(2483.000, 8569.000);
		((GeneralPath) shape).lineTo(2430.000, 8606.000);
		((GeneralPath) shape).lineTo(2380.000, 8643.000);
		((GeneralPath) shape).lineTo(2334.000, 8680.000);
		((GeneralPath) shape).lineTo(2291.000, 8716.000);
		((GeneralPath) shape).lineTo(2251.000, 8751.000);
		((GeneralPath) shape).lineTo(2214.000, 8785.000);
		((GeneralPath) shape).lineTo(2181.000, 8821.000);
		((GeneralPath) shape).lineTo(2151.000, 8854.000);
		((GeneralPath) shape).lineTo(2122.000, 8889.000);
		((GeneralPath) shape).lineTo(2097.000, 8922.000);
		((GeneralPath) shape).lineTo(2073.000, 8956.000);
		((GeneralPath) shape).lineTo(2052.000, 8989.000);
		((GeneralPath) shape).lineTo(2033.000, 9024.000);
		((GeneralPath) shape).lineTo(2015.000, 9059.000);
		((GeneralPath) shape).lineTo(1997.000, 9096.000);
		((GeneralPath) shape).lineTo(1982.000, 9134.000);
		((GeneralPath) shape).lineTo(1968.000, 9174.000);
		((GeneralPath) shape).lineTo(1955.000, 9216.000);
		((GeneralPath) shape).lineTo(1943.000, 9262.000);
		((GeneralPath) shape).lineTo(1933.000, 9310.000);
		((GeneralPath) shape).lineTo(1924.000, 9363.000);
		((GeneralPath) shape).lineTo(1917.000, 9418.000);
		((GeneralPath) shape).lineTo(1912.000, 9478.000);
		((GeneralPath) shape).lineTo(1909.000, 9541.000);
		((GeneralPath) shape).lineTo(72.000, 9478.000);
		((GeneralPath) shape).lineTo(78.000, 9348.000);
		((GeneralPath) shape).lineTo(90.000, 9220.000);
		((GeneralPath) shape).lineTo(106.000, 9092.000);
		((GeneralPath) shape).lineTo(127.000, 8967.000);
		((GeneralPath) shape).lineTo(153.000, 8843.000);
		((GeneralPath) shape).lineTo(184.000, 8721.000);
		((GeneralPath) shape).lineTo(221.000, 8601.000);
		((GeneralPath) shape).lineTo(262.000, 8484.000);
		((GeneralPath) shape).lineTo(309.000, 8369.000);
		((GeneralPath) shape).lineTo(360.000, 8257.000);
		((GeneralPath) shape).lineTo(416.000, 8148.000);
		((GeneralPath) shape).lineTo(476.000, 8042.000);
		((GeneralPath) shape).lineTo(540.000, 7941.000);
		((GeneralPath) shape).lineTo(609.000, 7842.000);
		((GeneralPath) shape).lineTo(681.000, 7746.000);
		((GeneralPath) shape).lineTo(757.000, 7655.000);
		((GeneralPath) shape).lineTo(835.000, 7567.000);
		((GeneralPath) shape).lineTo(916.000, 7484.000);
		((GeneralPath) shape).lineTo(1000.000, 7403.000);
		((GeneralPath) shape).lineTo(1087.000, 7326.000);
		((GeneralPath) shape).lineTo(1174.000, 7252.000);
		((GeneralPath) shape).lineTo(1265.000, 7181.000);
		((GeneralPath) shape).lineTo(1357.000, 7113.000);
		((GeneralPath) shape).lineTo(1449.000, 7048.000);
		((GeneralPath) shape).lineTo(1545.000, 6985.000);
		((GeneralPath) shape).lineTo(1641.000, 6925.000);
		((GeneralPath) shape).lineTo(1739.000, 6866.000);
		((GeneralPath) shape).lineTo(1838.000, 6810.000);
		((GeneralPath) shape).lineTo(1939.000, 6755.000);
		((GeneralPath) shape).lineTo(2041.000, 6701.000);
		((GeneralPath) shape).lineTo(2144.000, 6650.000);
		((GeneralPath) shape).lineTo(2249.000, 6599.000);
		((GeneralPath) shape).lineTo(1820.000, 7838.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(2249.000, 6599.000);
		((GeneralPath) shape).curveTo(2708.000, 6380.000, 3256.000, 6576.000, 3474.000, 7034.000);
		((GeneralPath) shape).curveTo(3692.000, 7493.000, 3498.000, 8041.000, 3039.000, 8259.000);
		((GeneralPath) shape).lineTo(2249.000, 6599.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(1424.000, 6141.000);
		((GeneralPath) shape).lineTo(3262.000, 6141.000);
		((GeneralPath) shape).lineTo(3262.000, 6141.000);
		((GeneralPath) shape).lineTo(3262.000, 6171.000);
		((GeneralPath) shape).lineTo(3263.000, 6201.000);
		((GeneralPath) shape).lineTo(3264.000, 6230.000);
		((GeneralPath) shape).lineTo(3265.000, 6259.000);
		((GeneralPath) shape).lineTo(3267.000, 6288.000);
		((GeneralPath) shape).lineTo(3270.000, 6318.000);
		((GeneralPath) shape).lineTo(3272.000, 6347.000);
		((GeneralPath) shape).lineTo(3276.000, 6375.000);
		((GeneralPath) shape).lineTo(3279.000, 6404.000);
		((GeneralPath) shape).lineTo(3283.000, 6432.000);
		((GeneralPath) shape).lineTo(3288.000, 6460.000);
		((GeneralPath) shape).lineTo(3292.000, 6489.000);
		((GeneralPath) shape).lineTo(3297.000, 6517.000);
		((GeneralPath) shape).lineTo(3303.000, 6545.000);
		((GeneralPath) shape).lineTo(3309.000, 6572.000);
		((GeneralPath) shape).lineTo(3315.000, 6600.000);
		((GeneralPath) shape).lineTo(3322.000, 6627.000);
		((GeneralPath) shape).lineTo(3329.000, 6655.000);
		((GeneralPath) shape).lineTo(3337.000, 6682.000);
		((GeneralPath) shape).lineTo(3344.000, 6709.000);
		((GeneralPath) shape).lineTo(3353.000, 6736.000);
		((GeneralPath) shape).lineTo(3362.000, 6762.000);
		((GeneralPath) shape).lineTo(3370.000, 6789.000);
		((GeneralPath) shape).lineTo(3380.000, 6816.000);
		((GeneralPath) shape).lineTo(3389.000, 6841.000);
		((GeneralPath) shape).lineTo(3399.000, 6867.000);
		((GeneralPath) shape).lineTo(3410.000, 6894.000);
		((GeneralPath) shape).lineTo(3421.000, 6919.000);
		((GeneralPath) shape).lineTo(3432.000, 6945.000);
		((GeneralPath) shape).lineTo(3443.000, 6970.000);
		((GeneralPath) shape).lineTo(3455.000, 6995.000);
		((GeneralPath) shape).lineTo(3467.000, 7020.000);
		((GeneralPath) shape).lineTo(1820.000, 7838.000);
		((GeneralPath) shape).lineTo(1797.000, 7789.000);
		((GeneralPath) shape).lineTo(1775.000, 7741.000);
		((GeneralPath) shape).lineTo(1752.000, 7692.000);
		((GeneralPath) shape).lineTo(1731.000, 7643.000);
		((GeneralPath) shape).lineTo(1710.000, 7593.000);
		((GeneralPath) shape).lineTo(1689.000, 7543.000);
		((GeneralPath) shape).lineTo(1670.000, 7493.000);
		((GeneralPath) shape).lineTo(1652.000, 7442.000);
		((GeneralPath) shape).lineTo(1634.000, 7391.000);
		((GeneralPath) shape).lineTo(1616.000, 7340.000);
		((GeneralPath) shape).lineTo(1599.000, 7288.000);
		((GeneralPath) shape).lineTo(1583.000, 7236.000);
		((GeneralPath) shape).lineTo(1568.000, 7184.000);
		((GeneralPath) shape).lineTo(1554.000, 7131.000);
		((GeneralPath) shape).lineTo(1540.000, 7078.000);
		((GeneralPath) shape).lineTo(1527.000, 7026.000);
		((GeneralPath) shape).lineTo(1514.000, 6971.000);
		((GeneralPath) shape).lineTo(1503.000, 6918.000);
		((GeneralPath) shape).lineTo(1492.000, 6864.000);
		((GeneralPath) shape).lineTo(1482.000, 6810.000);
		((GeneralPath) shape).lineTo(1473.000, 6755.000);
		((GeneralPath) shape).lineTo(1464.000, 6700.000);
		((GeneralPath) shape).lineTo(1456.000, 6645.000);
		((GeneralPath) shape).lineTo(1449.000, 6590.000);
		((GeneralPath) shape).lineTo(1443.000, 6534.000);
		((GeneralPath) shape).lineTo(1438.000, 6479.000);
		((GeneralPath) shape).lineTo(1434.000, 6423.000);
		((GeneralPath) shape).lineTo(1430.000, 6368.000);
		((GeneralPath) shape).lineTo(1427.000, 6311.000);
		((GeneralPath) shape).lineTo(1425.000, 6255.000);
		((GeneralPath) shape).lineTo(1424.000, 6198.000);
		((GeneralPath) shape).lineTo(1424.000, 6141.000);
		((GeneralPath) shape).lineTo(1424.000, 6141.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(5311.000, 2291.000);
		((GeneralPath) shape).lineTo(5311.000, 4129.000);
		((GeneralPath) shape).lineTo(5311.000, 4129.000);
		((GeneralPath) shape).lineTo(5204.000, 4132.000);
		((GeneralPath) shape).lineTo(5099.000, 4141.000);
		((GeneralPath) shape).lineTo(4996.000, 4153.000);
		((GeneralPath) shape).lineTo(4895.000, 4171.000);
		((GeneralPath) shape).lineTo(4795.000, 4194.000);
		((GeneralPath) shape).lineTo(4698.000, 4221.000);
		((GeneralPath) shape).lineTo(4603.000, 4252.000);
		((GeneralPath) shape).lineTo(4510.000, 4289.000);
		((GeneralPath) shape).lineTo(4419.000, 4330.000);
		((GeneralPath) shape).lineTo(4331.000, 4375.000);
		((GeneralPath) shape).lineTo(4245.000, 4423.000);
		((GeneralPath) shape).lineTo(4162.000, 4476.000);
		((GeneralPath) shape).lineTo(4082.000, 4532.000);
		((GeneralPath) shape).lineTo(4003.000, 4592.000);
		((GeneralPath) shape).lineTo(3929.000, 4656.000);
		((GeneralPath) shape).lineTo(3858.000, 4723.000);
		((GeneralPath) shape).lineTo(3790.000, 4793.000);
		((GeneralPath) shape).lineTo(3725.000, 4867.000);
		((GeneralPath) shape).lineTo(3665.000, 4943.000);
		((GeneralPath) shape).lineTo(3608.000, 5022.000);
		((GeneralPath) shape).lineTo(3555.000, 5103.000);
		((GeneralPath) shape).lineTo(3506.000, 5187.000);
		((GeneralPath) shape).lineTo(3461.000, 5274.000);
		((GeneralPath) shape).lineTo(3421.000, 5363.000);
		((GeneralPath) shape).lineTo(3385.000, 5453.000);
		((GeneralPath) shape).lineTo(3353.000, 5546.000);
		((GeneralPath) shape).lineTo(3325.000, 5641.000);
		((GeneralPath) shape).lineTo(3303.000, 5737.000);
		((GeneralPath) shape).lineTo(3285.000, 5836.000);
		((GeneralPath) shape).lineTo(3272.000, 5936.000);
		((GeneralPath) shape).lineTo(3264.000, 6037.000);
		((GeneralPath) shape).lineTo(3262.000, 6141.000);
		((GeneralPath) shape).lineTo(1424.000, 6141.000);
		((GeneralPath) shape).lineTo(1429.000, 5943.000);
		((GeneralPath) shape).lineTo(1443.000, 5748.000);
		((GeneralPath) shape).lineTo(1468.000, 5555.000);
		((GeneralPath) shape).lineTo(1503.000, 5365.000);
		((GeneralPath) shape).lineTo(1547.000, 5177.000);
		((GeneralPath) shape).lineTo(1599.000, 4994.000);
		((GeneralPath) shape).lineTo(1661.000, 4814.000);
		((GeneralPath) shape).lineTo(1731.000, 4639.000);
		((GeneralPath) shape).lineTo(1809.000, 4467.000);
		((GeneralPath) shape).lineTo(1896.000, 4301.000);
		((GeneralPath) shape).lineTo(1990.000, 4140.000);
		((GeneralPath) shape).lineTo(2091.000, 3984.000);
		((GeneralPath) shape).lineTo(2200.000, 3833.000);
		((GeneralPath) shape).lineTo(2316.000, 3687.000);
		((GeneralPath) shape).lineTo(2438.000, 3548.000);
		((GeneralPath) shape).lineTo(2566.000, 3415.000);
		((GeneralPath) shape).lineTo(2701.000, 3288.000);
		((GeneralPath) shape).lineTo(2842.000, 3167.000);
		((GeneralPath) shape).lineTo(2989.000, 3053.000);
		((GeneralPath) shape).lineTo(3141.000, 2947.000);
		((GeneralPath) shape).lineTo(3299.000, 2847.000);
		((GeneralPath) shape).lineTo(3462.000, 2754.000);
		((GeneralPath) shape).lineTo(3629.000, 2670.000);
		((GeneralPath) shape).lineTo(3801.000, 2592.000);
		((GeneralPath) shape).lineTo(3978.000, 2523.000);
		((GeneralPath) shape).lineTo(4159.000, 2463.000);
		((GeneralPath) shape).lineTo(4343.000, 2412.000);
		((GeneralPath) shape).lineTo(4531.000, 2369.000);
		((GeneralPath) shape).lineTo(4722.000, 2335.000);
		((GeneralPath) shape).lineTo(4916.000, 2311.000);
		((GeneralPath) shape).lineTo(5113.000, 2296.000);
		((GeneralPath) shape).lineTo(5311.000, 2291.000);
		((GeneralPath) shape).lineTo(5311.000, 2291.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(5697.000, 2819.000);
		((GeneralPath) shape).lineTo(7098.000, 4008.000);
		((GeneralPath) shape).lineTo(6065.000, 4270.000);
		((GeneralPath) shape).lineTo(6043.000, 4262.000);
		((GeneralPath) shape).lineTo(6021.000, 4253.000);
		((GeneralPath) shape).lineTo(5999.000, 4246.000);
		((GeneralPath) shape).lineTo(5976.000, 4238.000);
		((GeneralPath) shape).lineTo(5954.000, 4231.000);
		((GeneralPath) shape).lineTo(5932.000, 4223.000);
		((GeneralPath) shape).lineTo(5909.000, 4216.000);
		((GeneralPath) shape).lineTo(5887.000, 4210.000);
		((GeneralPath) shape).lineTo(5864.000, 4203.000);
		((GeneralPath) shape).lineTo(5841.000, 4197.000);
		((GeneralPath) shape).lineTo(5818.000, 4191.000);
		((GeneralPath) shape).lineTo(5795.000, 4186.000);
		((GeneralPath) shape).lineTo(5772.000, 4180.000);
		((GeneralPath) shape).lineTo(5749.000, 4175.000);
		((GeneralPath) shape).lineTo(5725.000, 4171.000);
		((GeneralPath) shape).lineTo(5701.000, 4166.000);
		((GeneralPath) shape).lineTo(5678.000, 4162.000);
		((GeneralPath) shape).lineTo(5654.000, 4158.000);
		((GeneralPath) shape).lineTo(5630.000, 4153.000);
		((GeneralPath) shape).lineTo(5607.000, 4150.000);
		((GeneralPath) shape).lineTo(5583.000, 4147.000);
		((GeneralPath) shape).lineTo(5558.000, 4144.000);
		((GeneralPath) shape).lineTo(5534.000, 4141.000);
		((GeneralPath) shape).lineTo(5509.000, 4139.000);
		((GeneralPath) shape).lineTo(5485.000, 4137.000);
		((GeneralPath) shape).lineTo(5460.000, 4135.000);
		((GeneralPath) shape).lineTo(5436.000, 4134.000);
		((GeneralPath) shape).lineTo(5411.000, 4132.000);
		((GeneralPath) shape).lineTo(5386.000, 4131.000);
		((GeneralPath) shape).lineTo(5361.000, 4130.000);
		((GeneralPath) shape).lineTo(5337.000, 4129.000);
		((GeneralPath) shape).lineTo(5311.000, 4129.000);
		((GeneralPath) shape).lineTo(5311.000, 2291.000);
		((GeneralPath) shape).lineTo(5358.000, 2291.000);
		((GeneralPath) shape).lineTo(5404.000, 2292.000);
		((GeneralPath) shape).lineTo(5451.000, 2294.000);
		((GeneralPath) shape).lineTo(5497.000, 2296.000);
		((GeneralPath) shape).lineTo(5543.000, 2298.000);
		((GeneralPath) shape).lineTo(5589.000, 2301.000);
		((GeneralPath) shape).lineTo(5636.000, 2304.000);
		((GeneralPath) shape).lineTo(5681.000, 2308.000);
		((GeneralPath) shape).lineTo(5727.000, 2313.000);
		((GeneralPath) shape).lineTo(5773.000, 2318.000);
		((GeneralPath) shape).lineTo(5818.000, 2324.000);
		((GeneralPath) shape).lineTo(5863.000, 2330.000);
		((GeneralPath) shape).lineTo(5909.000, 2337.000);
		((GeneralPath) shape).lineTo(5953.000, 2344.000);
		((GeneralPath) shape).lineTo(5998.000, 2351.000);
		((GeneralPath) shape).lineTo(6043.000, 2359.000);
		((GeneralPath) shape).lineTo(6087.000, 2368.000);
		((GeneralPath) shape).lineTo(6131.000, 2377.000);
		((GeneralPath) shape).lineTo(6175.000, 2387.000);
		((GeneralPath) shape).lineTo(6219.000, 2397.000);
		((GeneralPath) shape).lineTo(6263.000, 2407.000);
		((GeneralPath) shape).lineTo(6307.000, 2419.000);
		((GeneralPath) shape).lineTo(6350.000, 2431.000);
		((GeneralPath) shape).lineTo(6393.000, 2443.000);
		((GeneralPath) shape).lineTo(6436.000, 2456.000);
		((GeneralPath) shape).lineTo(6479.000, 2468.000);
		((GeneralPath) shape).lineTo(6522.000, 2481.000);
		((GeneralPath) shape).lineTo(6564.000, 2496.000);
		((GeneralPath) shape).lineTo(6606.000, 2511.000);
		((GeneralPath) shape).lineTo(6647.000, 2525.000);
		((GeneralPath) shape).lineTo(6690.000, 2541.000);
		((GeneralPath) shape).lineTo(6731.000, 2556.000);
		((GeneralPath) shape).lineTo(5697.000, 2819.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(6731.000, 2556.000);
		((GeneralPath) shape).curveTo(7204.000, 2740.000, 7439.000, 3273.000, 7255.000, 3746.000);
		((GeneralPath) shape).curveTo(7071.000, 4220.000, 6538.000, 4454.000, 6065.000, 4270.000);
		((GeneralPath) shape).lineTo(6731.000, 2556.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(11211.000, 337.000);
		((GeneralPath) shape).lineTo(11211.000, 2176.000);
		((GeneralPath) shape).lineTo(11211.000, 2176.000);
		((GeneralPath) shape).lineTo(11052.000, 2178.000);
		((GeneralPath) shape).lineTo(10896.000, 2185.000);
		((GeneralPath) shape).lineTo(10740.000, 2195.000);
		((GeneralPath) shape).lineTo(10586.000, 2210.000);
		((GeneralPath) shape).lineTo(10434.000, 2228.000);
		((GeneralPath) shape).lineTo(10282.000, 2250.000);
		((GeneralPath) shape).lineTo(10134.000, 2277.000);
		((GeneralPath) shape).lineTo(9986.000, 2307.000);
		((GeneralPath) shape).lineTo(9839.000, 2341.000);
		((GeneralPath) shape).lineTo(9696.000, 2379.000);
		((GeneralPath) shape).lineTo(9553.000, 2420.000);
		((GeneralPath) shape).lineTo(9413.000, 2465.000);
		((GeneralPath) shape).lineTo(9273.000, 2513.000);
		((GeneralPath) shape).lineTo(9138.000, 2565.000);
		((GeneralPath) shape).lineTo(9003.000, 2620.000);
		((GeneralPath) shape).lineTo(8870.000, 2678.000);
		((GeneralPath) shape).lineTo(8740.000, 2740.000);
		((GeneralPath) shape).lineTo(8613.000, 2806.000);
		((GeneralPath) shape).lineTo(8487.000, 2874.000);
		((GeneralPath) shape).lineTo(8364.000, 2944.000);
		((GeneralPath) shape).lineTo(8243.000, 3018.000);
		((GeneralPath) shape).lineTo(8125.000, 3095.000);
		((GeneralPath) shape).lineTo(8010.000, 3175.000);
		((GeneralPath) shape).lineTo(7897.000, 3257.000);
		((GeneralPath) shape).lineTo(7787.000, 3342.000);
		((GeneralPath) shape).lineTo(7680.000, 3430.000);
		((GeneralPath) shape).lineTo(7576.000, 3520.000);
		((GeneralPath) shape).lineTo(7474.000, 3613.000);
		((GeneralPath) shape).lineTo(7375.000, 3709.000);
		((GeneralPath) shape).lineTo(7280.000, 3806.000);
		((GeneralPath) shape).lineTo(7188.000, 3906.000);
		((GeneralPath) shape).lineTo(7098.000, 4008.000);
		((GeneralPath) shape).lineTo(5697.000, 2819.000);
		((GeneralPath) shape).lineTo(5820.000, 2677.000);
		((GeneralPath) shape).lineTo(5947.000, 2539.000);
		((GeneralPath) shape).lineTo(6079.000, 2405.000);
		((GeneralPath) shape).lineTo(6214.000, 2274.000);
		((GeneralPath) shape).lineTo(6353.000, 2147.000);
		((GeneralPath) shape).lineTo(6496.000, 2024.000);
		((GeneralPath) shape).lineTo(6642.000, 1904.000);
		((GeneralPath) shape).lineTo(6792.000, 1788.000);
		((GeneralPath) shape).lineTo(6945.000, 1676.000);
		((GeneralPath) shape).lineTo(7102.000, 1568.000);
		((GeneralPath) shape).lineTo(7261.000, 1464.000);
		((GeneralPath) shape).lineTo(7424.000, 1364.000);
		((GeneralPath) shape).lineTo(7590.000, 1269.000);
		((GeneralPath) shape).lineTo(7759.000, 1177.000);
		((GeneralPath) shape).lineTo(7931.000, 1090.000);
		((GeneralPath) shape).lineTo(8105.000, 1007.000);
		((GeneralPath) shape).lineTo(8283.000, 929.000);
		((GeneralPath) shape).lineTo(8462.000, 855.000);
		((GeneralPath) shape).lineTo(8645.000, 786.000);
		((GeneralPath) shape).lineTo(8830.000, 721.000);
		((GeneralPath) shape).lineTo(9017.000, 661.000);
		((GeneralPath) shape).lineTo(9207.000, 606.000);
		((GeneralPath) shape).lineTo(9399.000, 556.000);
		((GeneralPath) shape).lineTo(9593.000, 511.000);
		((GeneralPath) shape).lineTo(9790.000, 471.000);
		((GeneralPath) shape).lineTo(9987.000, 436.000);
		((GeneralPath) shape).lineTo(10187.000, 406.000);
		((GeneralPath) shape).lineTo(10388.000, 382.000);
		((GeneralPath) shape).lineTo(10592.000, 362.000);
		((GeneralPath) shape).lineTo(10797.000, 348.000);
		((GeneralPath) shape).lineTo(11003.000, 340.000);
		((GeneralPath) shape).lineTo(11211.000, 337.000);
		((GeneralPath) shape).lineTo(11211.000, 337.000);
		((GeneralPath) shape).closePath();
		// The colour is set after the whole compound path is built, so every band shares one
		// colour.
		g.setPaint(new Color(0x5B5B5B));
		// One fill call covers every subpath together, so the bands cannot end up in different
		// colours or be drawn in a different order from one another.
		g.fill(shape);

		// Two subpaths. The first is a body running down from the line y 10267 to a bottom arc
		// whose lowest point is y 16805. The second is a full ellipse centred at (11334, 10267),
		// spanning x 5385 to 17284 and y 7021 to 13512, so its half-width is about 5950 and its
		// half-height about 3246 units.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(17284.000, 10267.000);
		((GeneralPath) shape).curveTo(17284.000, 11364.000, 17284.000, 12462.000, 17284.000, 13558.000);
		((GeneralPath) shape).curveTo(17284.000, 15351.000, 14619.000, 16805.000, 11334.000, 16805.000);
		((GeneralPath) shape).curveTo(8049.000, 16805.000, 5385.000, 15351.000, 5385.000, 13558.000);
		((GeneralPath) shape).curveTo(5385.000, 12462.000, 5385.000, 11364.000, 5385.000, 10267.000);
		((GeneralPath) shape).lineTo(17284.000, 10267.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(17284.000, 10267.000);
		((GeneralPath) shape).curveTo(17284.000, 12058.000, 14619.000, 13512.000, 11334.000, 13512.000);
		((GeneralPath) shape).curveTo(8049.000, 13512.000, 5385.000, 12058.000, 5385.000, 10267.000);
		((GeneralPath) shape).curveTo(5385.000, 8475.000, 8049.000, 7021.000, 11334.000, 7021.000);
		((GeneralPath) shape).curveTo(14619.000, 7021.000, 17284.000, 8475.000, 17284.000, 10267.000);
		((GeneralPath) shape).lineTo(17284.000, 10267.000);
		((GeneralPath) shape).closePath();
		// Very light grey, painted after the dark grey bands. Where the body lies over the lower
		// dark grey band (y about 11460 to 13380, between x 5385 and 16772), this fill hides that
		// band, so the order of these two layers decides which one shows.
		g.setPaint(new Color(0xEBECEC));
		// Both subpaths run in the same direction: down the right side first, then across the
		// bottom, up the left, and back along the top. Under the default non-zero winding rule,
		// the area where the ellipse overlaps the body (y 10267 to 13512) is therefore filled, not
		// left as a hole.
		g.fill(shape);

		// Builds the blue outline from filled bands rather than a stroke. Each band is 1835 or
		// 1836 units wide and centred on an edge of the light body. The right side runs from x
		// 16366 to 18202, whose midpoint 17284 is exactly the body's right edge, and the left
		// side's midpoint, 5384.5, sits on the 5385 edge. Further subpaths trace the bottom arc
		// and the upper and lower halves of the top ellipse in the same way.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(18202.000, 13558.000);
		((GeneralPath) shape).lineTo(16366.000, 13558.000);
		((GeneralPath) shape).lineTo(16366.000, 13558.000);
		((GeneralPath) shape).lineTo(16366.000, 13456.000);
		((GeneralPath) shape).lineTo(16366.000, 13353.000);
		((GeneralPath) shape).lineTo(16366.000, 13250.000);
		((GeneralPath) shape).lineTo(16366.000, 13147.000);
		((GeneralPath) shape).lineTo(16366.000, 13044.000);
		((GeneralPath) shape).lineTo(16366.000, 12942.000);
		((GeneralPath) shape).lineTo(16366.000, 12838.000);
		((GeneralPath) shape).lineTo(16366.000, 12736.000);
		((GeneralPath) shape).lineTo(16366.000, 12633.000);
		((GeneralPath) shape).lineTo(16366.000, 12530.000);
		((GeneralPath) shape).lineTo(16366.000, 12427.000);
		((GeneralPath) shape).lineTo(16366.000, 12324.000);
		((GeneralPath) shape).lineTo(16366.000, 12222.000);
		((GeneralPath) shape).lineTo(16366.000, 12119.000);
		((GeneralPath) shape).lineTo(16366.000, 12015.000);
		((GeneralPath) shape).lineTo(16366.000, 11913.000);
		((GeneralPath) shape).lineTo(16366.000, 11810.000);
		((GeneralPath) shape).lineTo(16366.000, 11707.000);
		((GeneralPath) shape).lineTo(16366.000, 11604.000);
		((GeneralPath) shape).lineTo(16366.000, 11501.000);
		((GeneralPath) shape).lineTo(16366.000, 11399.000);
		((GeneralPath) shape).lineTo(16366.000, 11295.000);
		((GeneralPath) shape).lineTo(16366.000, 11192.000);
		((GeneralPath) shape).lineTo(16366.000, 11090.000);
		((GeneralPath) shape).lineTo(16366.000, 10987.000);
		((GeneralPath) shape).lineTo(16366.000, 10884.000);
		((GeneralPath) shape).lineTo(16366.000, 10781.000);
		((GeneralPath) shape).lineTo(16366.000, 10678.000);
		((GeneralPath) shape).lineTo(16366.000, 10575.000);
		((GeneralPath) shape).lineTo(16366.000, 10472.000);
		((GeneralPath) shape).lineTo(16366.000, 10370.000);
		((GeneralPath) shape).lineTo(16366.000, 10267.000);
		((GeneralPath) shape).lineTo(18202.000, 10267.000);
		((GeneralPath) shape).lineTo(18202.000, 10370.000);
		((GeneralPath) shape).lineTo(18202.000, 10472.000);
		((GeneralPath) shape).lineTo(18202.000, 10575.000);
		((GeneralPath) shape).lineTo(18202.000, 10678.000);
		((GeneralPath) shape).lineTo(18202.000, 10781.000);
		((GeneralPath) shape).lineTo(18202.000, 10884.000);
		((GeneralPath) shape).lineTo(18202.000, 10987.000);
		((GeneralPath) shape).lineTo(18202.000, 11090.000);
		((GeneralPath) shape).lineTo(18202.000, 11192.000);
		((GeneralPath) shape).lineTo(18202.000, 11295.000);
		((GeneralPath) shape).lineTo(18202.000, 11399.000);
		((GeneralPath) shape).lineTo(18202.000, 11501.000);
		((GeneralPath) shape).lineTo(18202.000, 11604.000);
		((GeneralPath) shape).lineTo(18202.000, 11707.000);
		((GeneralPath) shape).lineTo(18202.000, 11810.000);
		((GeneralPath) shape).lineTo(18202.000, 11913.000);
		((GeneralPath) shape).lineTo(18202.000, 12015.000);
		((GeneralPath) shape).lineTo(18202.000, 12119.000);
		((GeneralPath) shape).lineTo(18202.000, 12222.000);
		((GeneralPath) shape).lineTo(18202.000, 12324.000);
		((GeneralPath) shape).lineTo(18202.000, 12427.000);
		((GeneralPath) shape).lineTo(18202.000, 12530.000);
		((GeneralPath) shape).lineTo(18202.000, 12633.000);
		((GeneralPath) shape).lineTo(18202.000, 12736.000);
		((GeneralPath) shape).lineTo(18202.000, 12838.000);
		((GeneralPath) shape).lineTo(18202.000, 12942.000);
		((GeneralPath) shape).lineTo(18202.000, 13044.000);
		((GeneralPath) shape).lineTo(18202.000, 13147.000);
		((GeneralPath) shape).lineTo(18202.000, 13250.000);
		((GeneralPath) shape).lineTo(18202.000, 13353.000);
		((GeneralPath) shape).lineTo(18202.000, 13456.000);
		((GeneralPath) shape).lineTo(18202.000, 13558.000);
		((GeneralPath) shape).lineTo(18202.000, 13558.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(11334.000, 17715.000);
		((GeneralPath) shape).lineTo(11334.000, 15895.000);
		((GeneralPath) shape).lineTo(11334.000, 15895.000);
		((GeneralPath) shape).lineTo(11615.000, 15890.000);
		((GeneralPath) shape).lineTo(11892.000, 15879.000);
		((GeneralPath) shape).lineTo(12164.000, 15860.000);
		((GeneralPath) shape).lineTo(12430.000, 15834.000);
		((GeneralPath) shape).lineTo(12693.000, 15801.000);
		((GeneralPath) shape).lineTo(12949.000, 15761.000);
		((GeneralPath) shape).lineTo(13198.000, 15716.000);
		((GeneralPath) shape).lineTo(13442.000, 15663.000);
		((GeneralPath) shape).lineTo(13678.000, 15605.000);
		((GeneralPath) shape).lineTo(13907.000, 15541.000);
		((GeneralPath) shape).lineTo(14128.000, 15471.000);
		((GeneralPath) shape).lineTo(14341.000, 15397.000);
		((GeneralPath) shape).lineTo(14544.000, 15318.000);
		((GeneralPath) shape).lineTo(14739.000, 15235.000);
		((GeneralPath) shape).lineTo(14924.000, 15147.000);
		((GeneralPath) shape).lineTo(15099.000, 15056.000);
		((GeneralPath) shape).lineTo(15263.000, 14962.000);
		((GeneralPath) shape).lineTo(15417.000, 14866.000);
		((GeneralPath) shape).lineTo(15558.000, 14768.000);
		((GeneralPath) shape).lineTo(15688.000, 14667.000);
		((GeneralPath) shape).lineTo(15806.000, 14567.000);
		((GeneralPath) shape).lineTo(15913.000, 14466.000);
		((GeneralPath) shape).lineTo(16007.000, 14366.000);
		((GeneralPath) shape).lineTo(16089.000, 14267.000);
		((GeneralPath) shape).lineTo(16159.000, 14170.000);
		((GeneralPath) shape).lineTo(16217.000, 14076.000);
		((GeneralPath) shape).lineTo(16266.000, 13984.000);
		((GeneralPath) shape).lineTo(16304.000, 13896.000);
		((GeneralPath) shape).lineTo(16331.000, 13810.000);
		((GeneralPath) shape).lineTo(16351.000, 13725.000);
		((GeneralPath) shape).lineTo(16363.000, 13643.000);
		((GeneralPath) shape).lineTo(16366.000, 13558.000);
		((GeneralPath) shape).lineTo(18202.000, 13558.000);
		((GeneralPath) shape).lineTo(18190.000, 13809.000);
		((GeneralPath) shape).lineTo(18155.000, 14056.000);
		((GeneralPath) shape).lineTo(18100.000, 14296.000);
		((GeneralPath) shape).lineTo(18023.000, 14530.000);
		((GeneralPath) shape).lineTo(17927.000, 14756.000);
		((GeneralPath) shape).lineTo(17815.000, 14972.000);
		((GeneralPath) shape).lineTo(17687.000, 15179.000);
		((GeneralPath) shape).lineTo(17544.000, 15377.000);
		((GeneralPath) shape).lineTo(17387.000, 15565.000);
		((GeneralPath) shape).lineTo(17219.000, 15745.000);
		((GeneralPath) shape).lineTo(17038.000, 15916.000);
		((GeneralPath) shape).lineTo(16847.000, 16079.000);
		((GeneralPath) shape).lineTo(16645.000, 16234.000);
		((GeneralPath) shape).lineTo(16434.000, 16381.000);
		((GeneralPath) shape).lineTo(16213.000, 16520.000);
		((GeneralPath) shape).lineTo(15984.000, 16652.000);
		((GeneralPath) shape).lineTo(15744.000, 16775.000);
		((GeneralPath) shape).lineTo(15498.000, 16892.000);
		((GeneralPath) shape).lineTo(15243.000, 17002.000);
		((GeneralPath) shape).lineTo(14980.000, 17103.000);
		((GeneralPath) shape).lineTo(14710.000, 17198.000);
		((GeneralPath) shape).lineTo(14433.000, 17285.000);
		((GeneralPath) shape).lineTo(14149.000, 17364.000);
		((GeneralPath) shape).lineTo(13858.000, 17436.000);
		((GeneralPath) shape).lineTo(13560.000, 17500.000);
		((GeneralPath) shape).lineTo(13258.000, 17556.000);
		((GeneralPath) shape).lineTo(12950.000, 17604.000);
		((GeneralPath) shape).lineTo(12636.000, 17643.000);
		((GeneralPath) shape).lineTo(12317.000, 17674.000);
		((GeneralPath) shape).lineTo(11993.000, 17697.000);
		((GeneralPath) shape).lineTo(11666.000, 17710.000);
		((GeneralPath) shape).lineTo(11334.000, 17715.000);
		((GeneralPath) shape).lineTo(11334.000, 17715.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(4467.000, 13558.000);
		((GeneralPath) shape).lineTo(6302.000, 13558.000);
		((GeneralPath) shape).lineTo(6302.000, 13558.000);
		((GeneralPath) shape).lineTo(6306.000, 13643.000);
		((GeneralPath) shape).lineTo(6318.000, 13725.000);
		((GeneralPath) shape).lineTo(6338.000, 13810.000);
		((GeneralPath) shape).lineTo(6365.000, 13896.000);
		((GeneralPath) shape).lineTo(6403.000, 13984.000);
		((GeneralPath) shape).lineTo(6451.000, 14076.000);
		((GeneralPath) shape).lineTo(6510.000, 14170.000);
		((GeneralPath) shape).lineTo(6579.000, 14267.000);
		((GeneralPath) shape).lineTo(6662.000, 14366.000);
		((GeneralPath) shape).lineTo(6756.000, 14466.000);
		((GeneralPath) shape).lineTo(6862.000, 14567.000);
		((GeneralPath) shape).lineTo(6980.000, 14667.000);
		((GeneralPath) shape).lineTo(7110.000, 14768.000);
		((GeneralPath) shape).lineTo(7252.000, 14866.000);
		((GeneralPath) shape).lineTo(7405.000, 14962.000);
		((GeneralPath) shape).lineTo(7569.000, 15056.000);
		((GeneralPath) shape).lineTo(7744.000, 15147.000);
		((GeneralPath) shape).lineTo(7929.000, 15235.000);
		((GeneralPath) shape).lineTo(8124.000, 15318.000);
		((GeneralPath) shape).lineTo(8328.000, 15397.000);
		((GeneralPath) shape).lineTo(8541.000, 15471.000);
		((GeneralPath) shape).lineTo(8762.000, 15541.000);
		((GeneralPath) shape).lineTo(8990.000, 15605.000);
		((GeneralPath) shape).lineTo(9227.000, 15663.000);
		((GeneralPath) shape).lineTo(9470.000, 15716.000);
		((GeneralPath) shape).lineTo(9720.000, 15761.000);
		((GeneralPath) shape).lineTo(9976.000, 15801.000);
		((GeneralPath) shape).lineTo(10238.000, 15834.000);
		((GeneralPath) shape).lineTo(10505.000, 15860.000);
		((GeneralPath) shape).lineTo(10777.000, 15879.000);
		((GeneralPath) shape).lineTo(11054.000, 15890.000);
		((GeneralPath) shape).lineTo(11334.000, 15895.000);
		((GeneralPath) shape).lineTo(11334.000, 17715.000);
		((GeneralPath) shape).lineTo(11002.000, 17710.000);
		((GeneralPath) shape).lineTo(10675.000, 17697.000);
		((GeneralPath) shape).lineTo(10352.000, 17674.000);
		((GeneralPath) shape).lineTo(10033.000, 17643.000);
		((GeneralPath) shape).lineTo(9719.000, 17604.000);
		((GeneralPath) shape).lineTo(9411.000, 17556.000);
		((GeneralPath) shape).lineTo(9108.000, 17500.000);
		((GeneralPath) shape).lineTo(8811.000, 17436.000);
		((GeneralPath) shape).lineTo(8520.000, 17364.000);
		((GeneralPath) shape).lineTo(8236.000, 17285.000);
		((GeneralPath) shape).lineTo(7959.000, 17198.000);
		((GeneralPath) shape).lineTo(7689.000, 17103.000);
		((GeneralPath) shape).lineTo(7426.000, 17002.000);
		((GeneralPath) shape).lineTo(7171.000, 16892.000);
		((GeneralPath) shape).lineTo(6924.000, 16775.000);
		((GeneralPath) shape).lineTo(6685.000, 16652.000);
		((GeneralPath) shape).lineTo(6456.000, 16520.000);
		((GeneralPath) shape).lineTo(6235.000, 16381.000);
		((GeneralPath) shape).lineTo(6024.000, 16234.000);
		((GeneralPath) shape).lineTo(5822.000, 16079.000);
		((GeneralPath) shape).lineTo(5631.000, 15916.000);
		((GeneralPath) shape).lineTo(5450.000, 15745.000);
		((GeneralPath) shape).lineTo(5281.000, 15565.000);
		((GeneralPath) shape).lineTo(5125.000, 15377.000);
		((GeneralPath) shape).lineTo(4982.000, 15179.000);
		((GeneralPath) shape).lineTo(4854.000, 14972.000);
		((GeneralPath) shape).lineTo(4741.000, 14756.000);
		((GeneralPath) shape).lineTo(4646.000, 14530.000);
		((GeneralPath) shape).lineTo(4569.000, 14296.000);
		((GeneralPath) shape).lineTo(4513.000, 14056.000);
		((GeneralPath) shape).lineTo(4479.000, 13809.000);
		((GeneralPath) shape).lineTo(4467.000, 13558.000);
		((GeneralPath) shape).lineTo(4467.000, 13558.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(4467.000, 10267.000);
		((GeneralPath) shape).lineTo(6302.000, 10267.000);
		((GeneralPath) shape).lineTo(6302.000, 10370.000);
		((GeneralPath) shape).lineTo(6302.000, 10472.000);
		((GeneralPath) shape).lineTo(6302.000, 10575.000);
		((GeneralPath) shape).lineTo(6302.000, 10678.000);
		((GeneralPath) shape).lineTo(6302.000, 10781.000);
		((GeneralPath) shape).lineTo(6302.000, 10884.000);
		((GeneralPath) shape).lineTo(6302.000, 10987.000);
		((GeneralPath) shape).lineTo(6302.000, 11090.000);
		((GeneralPath) shape).lineTo(6302.000, 11192.000);
		((GeneralPath) shape).lineTo(6302.000, 11295.000);
		((GeneralPath) shape).lineTo(6302.000, 11399.000);
		((GeneralPath) shape).lineTo(6302.000, 11501.000);
		((GeneralPath) shape).lineTo(6302.000, 11604.000);
		((GeneralPath) shape).lineTo(6302.000, 11707.000);
		((GeneralPath) shape).lineTo(6302.000, 11810.000);
		((GeneralPath) shape).lineTo(6302.000, 11913.000);
		((GeneralPath) shape).lineTo(6302.000, 12015.000);
		((GeneralPath) shape).lineTo(6302.000, 12119.000);
		((GeneralPath) shape).lineTo(6302.000, 12222.000);
		((GeneralPath) shape).lineTo(6302.000, 12324.000);
		((GeneralPath) shape).lineTo(6302.000, 12427.000);
		((GeneralPath) shape).lineTo(6302.000, 12530.000);
		((GeneralPath) shape).lineTo(6302.000, 12633.000);
		((GeneralPath) shape).lineTo(6302.000, 12736.000);
		((GeneralPath) shape).lineTo(6302.000, 12838.000);
		((GeneralPath) shape).lineTo(6302.000, 12942.000);
		((GeneralPath) shape).lineTo(6302.000, 13044.000);
		((GeneralPath) shape).lineTo(6302.000, 13147.000);
		((GeneralPath) shape).lineTo(6302.000, 13250.000);
		((GeneralPath) shape).lineTo(6302.000, 13353.000);
		((GeneralPath) shape).lineTo(6302.000, 13456.000);
		((GeneralPath) shape).lineTo(6302.000, 13558.000);
		((GeneralPath) shape).lineTo(4467.000, 13558.000);
		((GeneralPath) shape).lineTo(4467.000, 13456.000);
		((GeneralPath) shape).lineTo(4467.000, 13353.000);
		((GeneralPath) shape).lineTo(4467.000, 13250.000);
		((GeneralPath) shape).lineTo(4467.000, 13147.000);
		((GeneralPath) shape).lineTo(4467.000, 13044.000);
		((GeneralPath) shape).lineTo(4467.000, 12942.000);
		((GeneralPath) shape).lineTo(4467.000, 12838.000);
		((GeneralPath) shape).lineTo(4467.000, 12736.000);
		((GeneralPath) shape).lineTo(4467.000, 12633.000);
		((GeneralPath) shape).lineTo(4467.000, 12530.000);
		((GeneralPath) shape).lineTo(4467.000, 12427.000);
		((GeneralPath) shape).lineTo(4467.000, 12324.000);
		((GeneralPath) shape).lineTo(4467.000, 12222.000);
		((GeneralPath) shape).lineTo(4467.000, 12119.000);
		((GeneralPath) shape).lineTo(4467.000, 12015.000);
		((GeneralPath) shape).lineTo(4467.000, 11913.000);
		((GeneralPath) shape).lineTo(4467.000, 11810.000);
		((GeneralPath) shape).lineTo(4467.000, 11707.000);
		((GeneralPath) shape).lineTo(4467.000, 11604.000);
		((GeneralPath) shape).lineTo(4467.000, 11501.000);
		((GeneralPath) shape).lineTo(4467.000, 11399.000);
		((GeneralPath) shape).lineTo(4467.000, 11295.000);
		((GeneralPath) shape).lineTo(4467.000, 11192.000);
		((GeneralPath) shape).lineTo(4467.000, 11090.000);
		((GeneralPath) shape).lineTo(4467.000, 10987.000);
		((GeneralPath) shape).lineTo(4467.000, 10884.000);
		((GeneralPath) shape).lineTo(4467.000, 10781.000);
		((GeneralPath) shape).lineTo(4467.000, 10678.000);
		((GeneralPath) shape).lineTo(4467.000, 10575.000);
		((GeneralPath) shape).lineTo(4467.000, 10472.000);
		((GeneralPath) shape).lineTo(4467.000, 10370.000);
		((GeneralPath) shape).lineTo(4467.000, 10267.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(11334.000, 14422.000);
		((GeneralPath) shape).lineTo(11334.000, 12602.000);
		((GeneralPath) shape).lineTo(11334.000, 12602.000);
		((GeneralPath) shape).lineTo(11615.000, 12598.000);
		((GeneralPath) shape).lineTo(11892.000, 12587.000);
		((GeneralPath) shape).lineTo(12164.000, 12568.000);
		((GeneralPath) shape).lineTo(12430.000, 12542.000);
		((GeneralPath) shape).lineTo(12693.000, 12509.000);
		((GeneralPath) shape).lineTo(12949.000, 12469.000);
		((GeneralPath) shape).lineTo(13198.000, 12423.000);
		((GeneralPath) shape).lineTo(13442.000, 12371.000);
		((GeneralPath) shape).lineTo(13678.000, 12313.000);
		((GeneralPath) shape).lineTo(13907.000, 12248.000);
		((GeneralPath) shape).lineTo(14128.000, 12180.000);
		((GeneralPath) shape).lineTo(14341.000, 12105.000);
		((GeneralPath) shape).lineTo(14544.000, 12026.000);
		((GeneralPath) shape).lineTo(14739.000, 11942.000);
		((GeneralPath) shape).lineTo(14924.000, 11855.000);
		((GeneralPath) shape).lineTo(15099.000, 11764.000);
		((GeneralPath) shape).lineTo(15263.000, 11670.000);
		((GeneralPath) shape).lineTo(15417.000, 11574.000);
		((GeneralPath) shape).lineTo(15558.000, 11475.000);
		((GeneralPath) shape).lineTo(15688.000, 11375.000);
		((GeneralPath) shape).lineTo(15806.000, 11275.000);
		((GeneralPath) shape).lineTo(15913.000, 11174.000);
		((GeneralPath) shape).lineTo(16007.000, 11074.000);
		((GeneralPath) shape).lineTo(16089.000, 10975.000);
		((GeneralPath) shape).lineTo(16159.000, 10878.000);
		((GeneralPath) shape).lineTo(16217.000, 10784.000);
		((GeneralPath) shape).lineTo(16266.000, 10692.000);
		((GeneralPath) shape).lineTo(16304.000, 10604.000);
		((GeneralPath) shape).lineTo(16331.000, 10518.000);
		((GeneralPath) shape).lineTo(16351.000, 10433.000);
		((GeneralPath) shape).lineTo(16363.000, 10350.000);
		((GeneralPath) shape).lineTo(16366.000, 10267.000);
		((GeneralPath) shape).lineTo(18202.000, 10267.000);
		((GeneralPath) shape).lineTo(18190.000, 10517.000);
		((GeneralPath) shape).lineTo(18155.000, 10764.000);
		((GeneralPath) shape).lineTo(18100.000, 11005.000);
		((GeneralPath) shape).lineTo(18023.000, 11238.000);
		((GeneralPath) shape).lineTo(17927.000, 11463.000);
		((GeneralPath) shape).lineTo(17815.000, 11680.000);
		((GeneralPath) shape).lineTo(17687.000, 11887.000);
		((GeneralPath) shape).lineTo(17544.000, 12085.000);
		((GeneralPath) shape).lineTo(17387.000, 12273.000);
		((GeneralPath) shape).lineTo(17219.000, 12453.000);
		((GeneralPath) shape).lineTo(17038.000, 12624.000);
		((GeneralPath) shape).lineTo(16847.000, 12787.000);
		((GeneralPath) shape).lineTo(16645.000, 12942.000);
		((GeneralPath) shape).lineTo(16434.000, 13088.000);
		((GeneralPath) shape).lineTo(16213.000, 13227.000);
		((GeneralPath) shape).lineTo(15984.000, 13359.000);
		((GeneralPath) shape).lineTo(15744.000, 13483.000);
		((GeneralPath) shape).lineTo(15498.000, 13600.000);
		((GeneralPath) shape).lineTo(15243.000, 13709.000);
		((GeneralPath) shape).lineTo(14980.000, 13811.000);
		((GeneralPath) shape).lineTo(14710.000, 13906.000);
		((GeneralPath) shape).lineTo(14433.000, 13993.000);
		((GeneralPath) shape).lineTo(14149.000, 14072.000);
		((GeneralPath) shape).lineTo(13858.000, 14143.000);
		((GeneralPath) shape).lineTo(13560.000, 14208.000);
		((GeneralPath) shape).lineTo(13258.000, 14264.000);
		((GeneralPath) shape).lineTo(12950.000, 14311.000);
		((GeneralPath) shape).lineTo(12636.000, 14351.000);
		((GeneralPath) shape).lineTo(12317.000, 14382.000);
		((GeneralPath) shape).lineTo(11993.000, 14404.000);
		((GeneralPath) shape).lineTo(11666.000, 14418.000);
		((GeneralPath) shape).lineTo(11334.000, 14422.000);
		((GeneralPath) shape).lineTo(11334.000, 14422.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(4467.000, 10267.000);
		((GeneralPath) shape).lineTo(6302.000, 10267.000);
		((GeneralPath) shape).lineTo(6302.000, 10267.000);
		((GeneralPath) shape).lineTo(6306.000, 10350.000);
		((GeneralPath) shape).lineTo(6318.000, 10433.000);
		((GeneralPath) shape).lineTo(6338.000, 10518.000);
		((GeneralPath) shape).lineTo(6365.000, 10604.000);
		((GeneralPath) shape).lineTo(6403.000, 10692.000);
		((GeneralPath) shape).lineTo(6451.000, 10784.000);
		((GeneralPath) shape).lineTo(6510.000, 10878.000);
		((GeneralPath) shape).lineTo(6579.000, 10975.000);
		((GeneralPath) shape).lineTo(6662.000, 11074.000);
		((GeneralPath) shape).lineTo(6756.000, 11174.000);
		((GeneralPath) shape).lineTo(6862.000, 11275.000);
		((GeneralPath) shape).lineTo(6980.000, 11375.000);
		((GeneralPath) shape).lineTo(7110.000, 11475.000);
		((GeneralPath) shape).lineTo(7252.000, 11574.000);
		((GeneralPath) shape).lineTo(7405.000, 11670.000);
		((GeneralPath) shape).lineTo(7569.000, 11764.000);
		((GeneralPath) shape).lineTo(7744.000, 11855.000);
		((GeneralPath) shape).lineTo(7929.000, 11942.000);
		((GeneralPath) shape).lineTo(8124.000, 12026.000);
		((GeneralPath) shape).lineTo(8328.000, 12105.000);
		((GeneralPath) shape).lineTo(8541.000, 12180.000);
		((GeneralPath) shape).lineTo(8762.000, 12248.000);
		((GeneralPath) shape).lineTo(8990.000, 12313.000);
		((GeneralPath) shape).lineTo(9227.000, 12371.000);
		((GeneralPath) shape).lineTo(9470.000, 12423.000);
		((GeneralPath) shape).lineTo(9720.000, 12469.000);
		((GeneralPath) shape).lineTo(9976.000, 12509.000);
		((GeneralPath) shape).lineTo(10238.000, 12542.000);
		((GeneralPath) shape).lineTo(10505.000, 12568.000);
		((GeneralPath) shape).lineTo(10777.000, 12587.000);
		((GeneralPath) shape).lineTo(11054.000, 12598.000);
		((GeneralPath) shape).lineTo(11334.000, 12602.000);
		((GeneralPath) shape).lineTo(11334.000, 14422.000);
		((GeneralPath) shape).lineTo(11002.000, 14418.000);
		((GeneralPath) shape).lineTo(10675.000, 14404.000);
		((GeneralPath) shape).lineTo(10352.000, 14382.000);
		((GeneralPath) shape).lineTo(10033.000, 14351.000);
		((GeneralPath) shape).lineTo(9719.000, 14311.000);
		((GeneralPath) shape).lineTo(9411.000, 14264.000);
		((GeneralPath) shape).lineTo(9108.000, 14208.000);
		((GeneralPath) shape).lineTo(8811.000, 14143.000);
		((GeneralPath) shape).lineTo(8520.000, 14072.000);
		((GeneralPath) shape).lineTo(8236.000, 13993.000);
		((GeneralPath) shape).lineTo(7959.000, 13906.000);
		((GeneralPath) shape).lineTo(7689.000, 13811.000);
		((GeneralPath) shape).lineTo(7426.000, 13709.000);
		((GeneralPath) shape).lineTo(7171.000, 13600.000);
		((GeneralPath) shape).lineTo(6924.000, 13483.000);
		((GeneralPath) shape).lineTo(6685.000, 13359.000);
		((GeneralPath) shape).lineTo(6456.000, 13227.000);
		((GeneralPath) shape).lineTo(6235.000, 13088.000);
		((GeneralPath) shape).lineTo(6024.000, 12942.000);
		((GeneralPath) shape).lineTo(5822.000, 12787.000);
		((GeneralPath) shape).lineTo(5631.000, 12624.000);
		((GeneralPath) shape).lineTo(5450.000, 12453.000);
		((GeneralPath) shape).lineTo(5281.000, 12273.000);
		((GeneralPath) shape).lineTo(5125.000, 12085.000);
		((GeneralPath) shape).lineTo(4982.000, 11887.000);
		((GeneralPath) shape).lineTo(4854.000, 11680.000);
		((GeneralPath) shape).lineTo(4741.000, 11463.000);
		((GeneralPath) shape).lineTo(4646.000, 11238.000);
		((GeneralPath) shape).lineTo(4569.000, 11005.000);
		((GeneralPath) shape).lineTo(4513.000, 10764.000);
		((GeneralPath) shape).lineTo(4479.000, 10517.000);
		((GeneralPath) shape).lineTo(4467.000, 10267.000);
		((GeneralPath) shape).lineTo(4467.000, 10267.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(11334.000, 6111.000);
		((GeneralPath) shape).lineTo(11334.000, 7931.000);
		((GeneralPath) shape).lineTo(11334.000, 7931.000);
		((GeneralPath) shape).lineTo(11054.000, 7935.000);
		((GeneralPath) shape).lineTo(10777.000, 7946.000);
		((GeneralPath) shape).lineTo(10505.000, 7965.000);
		((GeneralPath) shape).lineTo(10238.000, 7991.000);
		((GeneralPath) shape).lineTo(9976.000, 8024.000);
		((GeneralPath) shape).lineTo(9720.000, 8064.000);
		((GeneralPath) shape).lineTo(9470.000, 8110.000);
		((GeneralPath) shape).lineTo(9227.000, 8163.000);
		((GeneralPath) shape).lineTo(8990.000, 8220.000);
		((GeneralPath) shape).lineTo(8762.000, 8285.000);
		((GeneralPath) shape).lineTo(8541.000, 8354.000);
		((GeneralPath) shape).lineTo(8328.000, 8428.000);
		((GeneralPath) shape).lineTo(8124.000, 8508.000);
		((GeneralPath) shape).lineTo(7929.000, 8591.000);
		((GeneralPath) shape).lineTo(7744.000, 8678.000);
		((GeneralPath) shape).lineTo(7569.000, 8769.000);
		((GeneralPath) shape).lineTo(7405.000, 8863.000);
		((GeneralPath) shape).lineTo(7252.000, 8959.000);
		((GeneralPath) shape).lineTo(7110.000, 9058.000);
		((GeneralPath) shape).lineTo(6980.000, 9158.000);
		((GeneralPath) shape).lineTo(6862.000, 9259.000);
		((GeneralPath) shape).lineTo(6756.000, 9359.000);
		((GeneralPath) shape).lineTo(6662.000, 9459.000);
		((GeneralPath) shape).lineTo(6579.000, 9558.000);
		((GeneralPath) shape).lineTo(6510.000, 9655.000);
		((GeneralPath) shape).lineTo(6451.000, 9750.000);
		((GeneralPath) shape).lineTo(6403.000, 9841.000);
		((GeneralPath) shape).lineTo(6365.000, 9929.000);
		((GeneralPath) shape).lineTo(6338.000, 10015.000);
		((GeneralPath) shape).lineTo(6318.000, 10100.000);
		((GeneralPath) shape).lineTo(6306.000, 10183.000);
		((GeneralPath) shape).lineTo(6302.000, 10267.000);
		((GeneralPath) shape).lineTo(4467.000, 10267.000);
		((GeneralPath) shape).lineTo(4479.000, 10016.000);
		((GeneralPath) shape).lineTo(4513.000, 9769.000);
		((GeneralPath) shape).lineTo(4569.000, 9529.000);
		((GeneralPath) shape).lineTo(4646.000, 9295.000);
		((GeneralPath) shape).lineTo(4741.000, 9070.000);
		((GeneralPath) shape).lineTo(4854.000, 8853.000);
		((GeneralPath) shape).lineTo(4982.000, 8646.000);
		((GeneralPath) shape).lineTo(5125.000, 8448.000);
		((GeneralPath) shape).lineTo(5281.000, 8260.000);
		((GeneralPath) shape).lineTo(5450.000, 8080.000);
		((GeneralPath) shape).lineTo(5631.000, 7909.000);
		((GeneralPath) shape).lineTo(5822.000, 7746.000);
		((GeneralPath) shape).lineTo(6024.000, 7592.000);
		((GeneralPath) shape).lineTo(6235.000, 7445.000);
		((GeneralPath) shape).lineTo(6456.000, 7306.000);
		((GeneralPath) shape).lineTo(6685.000, 7174.000);
		((GeneralPath) shape).lineTo(6924.000, 7050.000);
		((GeneralPath) shape).lineTo(7171.000, 6934.000);
		((GeneralPath) shape).lineTo(7426.000, 6824.000);
		((GeneralPath) shape).lineTo(7689.000, 6722.000);
		((GeneralPath) shape).lineTo(7959.000, 6627.000);
		((GeneralPath) shape).lineTo(8236.000, 6540.000);
		((GeneralPath) shape).lineTo(8520.000, 6461.000);
		((GeneralPath) shape).lineTo(8811.000, 6390.000);
		((GeneralPath) shape).lineTo(9108.000, 6325.000);
		((GeneralPath) shape).lineTo(9411.000, 6269.000);
		((GeneralPath) shape).lineTo(9719.000, 6222.000);
		((GeneralPath) shape).lineTo(10033.000, 6183.000);
		((GeneralPath) shape).lineTo(10352.000, 6152.000);
		((GeneralPath) shape).lineTo(10675.000, 6129.000);
		((GeneralPath) shape).lineTo(11002.000, 6116.000);
		((GeneralPath) shape).lineTo(11334.000, 6111.000);
		((GeneralPath) shape).lineTo(11334.000, 6111.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(18202.000, 10267.000);
		((GeneralPath) shape).lineTo(16366.000, 10267.000);
		((GeneralPath) shape).lineTo(16366.000, 10267.000);
		((GeneralPath) shape).lineTo(16363.000, 10183.000);
		((GeneralPath) shape).lineTo(16351.000, 10100.000);
		((GeneralPath) shape).lineTo(16331.000, 10015.000);
		((GeneralPath) shape).lineTo(16304.000, 9929.000);
		((GeneralPath) shape).lineTo(16266.000, 9841.000);
		((GeneralPath) shape).lineTo(16217.000, 9750.000);
		((GeneralPath) shape).lineTo(16159.000, 9655.000);
		((GeneralPath) shape).lineTo(16089.000, 9558.000);
		((GeneralPath) shape).lineTo(16007.000, 9459.000);
		((GeneralPath) shape).lineTo(15913.000, 9359.000);
		((GeneralPath) shape).lineTo(15806.000, 9259.000);
		((GeneralPath) shape).lineTo(15688.000, 9158.000);
		((GeneralPath) shape).lineTo(15558.000, 9058.000);
		((GeneralPath) shape).lineTo(15417.000, 8959.000);
		((GeneralPath) shape).lineTo(15263.000, 8863.000);
		((GeneralPath) shape).lineTo(15099.000, 8769.000);
		((GeneralPath) shape).lineTo(14924.000, 8678.000);
		((GeneralPath) shape).lineTo(14739.000, 8591.000);
		((GeneralPath) shape).lineTo(14544.000, 8508.000);
		((GeneralPath) shape).lineTo(14341.000, 8428.000);
		((GeneralPath) shape).lineTo(14128.000, 8354.000);
		((GeneralPath) shape).lineTo(13907.000, 8285.000);
		((GeneralPath) shape).lineTo(13678.000, 8220.000);
		((GeneralPath) shape).lineTo(13442.000, 8163.000);
		((GeneralPath) shape).lineTo(13198.000, 8110.000);
		((GeneralPath) shape).lineTo(12949.000, 8064.000);
		((GeneralPath) shape).lineTo(12693.000, 8024.000);
		((GeneralPath) shape).lineTo(12430.000, 7991.000);
		((GeneralPath) shape).lineTo(12164.000, 7965.000);
		((GeneralPath) shape).lineTo(11892.000, 7946.000);
		((GeneralPath) shape).lineTo(11615.000, 7935.000);
		((GeneralPath) shape).lineTo(11334.000, 7931.000);
		((GeneralPath) shape).lineTo(11334.000, 6111.000);
		((GeneralPath) shape).lineTo(11666.000, 6116.000);
		((GeneralPath) shape).lineTo(11993.000, 6129.000);
		((GeneralPath) shape).lineTo(12317.000, 6152.000);
		((GeneralPath) shape).lineTo(12636.000, 6183.000);
		((GeneralPath) shape).lineTo(12950.000, 6222.000);
		((GeneralPath) shape).lineTo(13258.000, 6269.000);
		((GeneralPath) shape).lineTo(13560.000, 6325.000);
		((GeneralPath) shape).lineTo(13858.000, 6390.000);
		((GeneralPath) shape).lineTo(14149.000, 6461.000);
		((GeneralPath) shape).lineTo(14433.000, 6540.000);
		((GeneralPath) shape).lineTo(14710.000, 6627.000);
		((GeneralPath) shape).lineTo(14980.000, 6722.000);
		((GeneralPath) shape).lineTo(15243.000, 6824.000);
		((GeneralPath) shape).lineTo(15498.000, 6934.000);
		((GeneralPath) shape).lineTo(15744.000, 7050.000);
		((GeneralPath) shape).lineTo(15984.000, 7174.000);
		((GeneralPath) shape).lineTo(16213.000, 7306.000);
		((GeneralPath) shape).lineTo(16434.000, 7445.000);
		((GeneralPath) shape).lineTo(16645.000, 7592.000);
		((GeneralPath) shape).lineTo(16847.000, 7746.000);
		((GeneralPath) shape).lineTo(17038.000, 7909.000);
		((GeneralPath) shape).lineTo(17219.000, 8080.000);
		((GeneralPath) shape).lineTo(17387.000, 8260.000);
		((GeneralPath) shape).lineTo(17544.000, 8448.000);
		((GeneralPath) shape).lineTo(17687.000, 8646.000);
		((GeneralPath) shape).lineTo(17815.000, 8853.000);
		((GeneralPath) shape).lineTo(17927.000, 9070.000);
		((GeneralPath) shape).lineTo(18023.000, 9295.000);
		((GeneralPath) shape).lineTo(18100.000, 9529.000);
		((GeneralPath) shape).lineTo(18155.000, 9769.000);
		((GeneralPath) shape).lineTo(18190.000, 10016.000);
		((GeneralPath) shape).lineTo(18202.000, 10267.000);
		((GeneralPath) shape).lineTo(18202.000, 10267.000);
		((GeneralPath) shape).closePath();
		// Blue is applied to the whole compound path in one step, like the dark grey layer.
		g.setPaint(new Color(0x003399));
		// Filled last in this method, so the blue bands lie over the light body and the dark grey
		// bands wherever they meet. About half of each band's width falls inside the body's edge
		// and half outside it.
		g.fill(shape);

		// Restore the saved transform
		g.setTransform(transformations.poll());
	}

	/**
	 * Draws the red overlay as three filled pieces: a left body whose tail reaches x 0, a mirrored
	 * right body whose tail reaches x 17033, and two rounded bars between them. The right body
	 * starts at x 10253, which leaves 3473 units after the left body's edge at 6780. The bars
	 * begin 34 units inside the left body at x 6746 and end at 9458, so a visible gap of 795 units
	 * remains before the right body.
	 */
	private void paintConnectionStatusDisconnected(Graphics2D g) {
		// Reassigned to a new GeneralPath for each of the three pieces, so the shapes stay
		// separate even though they share one colour.
		Shape shape = null;
		float origAlpha = 1.0f;

		// Save the current transform
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		// The transform handed back by poll at the end is the coef scale from paintIcon, so this
		// method leaves the context as it found it even though it adds its own factor.
		transformations.offer(g.getTransform());

		// Scale from path units
		g.transform(new AffineTransform(0.03779528f, 0.000000000f, 0.000000000f, 0.03779528f, 0.000000000f, 0.000000000f));

		// Two rounded bars, each 1356 units tall (y 18068 to 19424 and 14678 to 16034), or about
		// 2.1 pixels at coef 0.04137. Each is square at x 6746 and ends on the right in a curve of
		// radius about 678 that reaches x 9458. Both are subpaths of one shape, so one fill paints
		// both.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(9458.000, 18746.000);
		((GeneralPath) shape).curveTo(9458.000, 19119.000, 9153.000, 19424.000, 8780.000, 19424.000);
		((GeneralPath) shape).lineTo(6746.000, 19424.000);
		((GeneralPath) shape).lineTo(6746.000, 18068.000);
		((GeneralPath) shape).lineTo(8780.000, 18068.000);
		((GeneralPath) shape).curveTo(9154.000, 18068.000, 9458.000, 18372.000, 9458.000, 18746.000);
		((GeneralPath) shape).lineTo(9458.000, 18746.000);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape).moveTo(9458.000, 15356.000);
		((GeneralPath) shape).curveTo(9458.000, 15729.000, 9153.000, 16034.000, 8780.000, 16034.000);
		((GeneralPath) shape).lineTo(6746.000, 16034.000);
		((GeneralPath) shape).lineTo(6746.000, 14678.000);
		((GeneralPath) shape).lineTo(8780.000, 14678.000);
		((GeneralPath) shape).curveTo(9154.000, 14678.000, 9458.000, 14982.000, 9458.000, 15356.000);
		((GeneralPath) shape).lineTo(9458.000, 15356.000);
		((GeneralPath) shape).closePath();
		// This red, set once, serves all three fills in this method. The later fills rely on the
		// paint still being set, so changing it here recolours the whole overlay.
		g.setPaint(new Color(0xFF6666));
		// Paints the two bars. The bodies filled next may overlap their ends, which is harmless
		// because the colour is the same.
		g.fill(shape);

		// Left body: a block from x 5424 to 6780 with corners of radius about 339, a wider middle
		// part from x about 2373 to 5424, and a tail 1356 units tall (y 16373 to 17729) that runs
		// out to x 0. The same coordinates appear as the first shape in
		// paintConnectionStatusConnected, so both overlays share this left piece.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(3729.000, 14339.000);
		((GeneralPath) shape).lineTo(5424.000, 14339.000);
		((GeneralPath) shape).curveTo(5424.000, 14153.000, 5576.000, 14000.000, 5763.000, 14000.000);
		((GeneralPath) shape).lineTo(6441.000, 14000.000);
		((GeneralPath) shape).curveTo(6627.000, 14000.000, 6780.000, 14153.000, 6780.000, 14339.000);
		((GeneralPath) shape).lineTo(6780.000, 19763.000);
		((GeneralPath) shape).curveTo(6780.000, 19949.000, 6627.000, 20102.000, 6441.000, 20102.000);
		((GeneralPath) shape).lineTo(5763.000, 20102.000);
		((GeneralPath) shape).curveTo(5576.000, 20102.000, 5424.000, 19949.000, 5424.000, 19763.000);
		((GeneralPath) shape).lineTo(3729.000, 19763.000);
		((GeneralPath) shape).curveTo(2982.000, 19763.000, 2373.000, 19154.000, 2373.000, 18407.000);
		((GeneralPath) shape).curveTo(2373.000, 18220.000, 2220.000, 18068.000, 2034.000, 18068.000);
		((GeneralPath) shape).curveTo(1848.000, 18068.000, 1695.000, 17915.000, 1695.000, 17729.000);
		((GeneralPath) shape).lineTo(0.000, 17729.000);
		((GeneralPath) shape).lineTo(0.000, 16373.000);
		((GeneralPath) shape).lineTo(1695.000, 16373.000);
		((GeneralPath) shape).curveTo(1695.000, 16187.000, 1848.000, 16034.000, 2034.000, 16034.000);
		((GeneralPath) shape).curveTo(2220.000, 16034.000, 2373.000, 15881.000, 2373.000, 15695.000);
		((GeneralPath) shape).curveTo(2373.000, 14948.000, 2982.000, 14339.000, 3729.000, 14339.000);
		((GeneralPath) shape).lineTo(3729.000, 14339.000);
		((GeneralPath) shape).closePath();
		// Filled with the red paint still set from the bars; no setPaint call comes between them.
		g.fill(shape);

		// Right body, mirroring the left: a block at x 10253 to 11609, a middle part out to x
		// about 14660, and a tail from x 15338 to 17033 at y 16271 to 17627. It sits 102 units
		// higher than the left body, with its top at 13898 against 14000.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(13304.000, 19661.000);
		((GeneralPath) shape).lineTo(11609.000, 19661.000);
		((GeneralPath) shape).curveTo(11609.000, 19847.000, 11457.000, 20000.000, 11270.000, 20000.000);
		((GeneralPath) shape).lineTo(10592.000, 20000.000);
		((GeneralPath) shape).curveTo(10406.000, 20000.000, 10253.000, 19847.000, 10253.000, 19661.000);
		((GeneralPath) shape).lineTo(10253.000, 14237.000);
		((GeneralPath) shape).curveTo(10253.000, 14051.000, 10406.000, 13898.000, 10592.000, 13898.000);
		((GeneralPath) shape).lineTo(11270.000, 13898.000);
		((GeneralPath) shape).curveTo(11457.000, 13898.000, 11609.000, 14051.000, 11609.000, 14237.000);
		((GeneralPath) shape).lineTo(13304.000, 14237.000);
		((GeneralPath) shape).curveTo(14051.000, 14237.000, 14660.000, 14846.000, 14660.000, 15593.000);
		((GeneralPath) shape).curveTo(14660.000, 15780.000, 14813.000, 15932.000, 14999.000, 15932.000);
		((GeneralPath) shape).curveTo(15186.000, 15932.000, 15338.000, 16085.000, 15338.000, 16271.000);
		((GeneralPath) shape).lineTo(17033.000, 16271.000);
		((GeneralPath) shape).lineTo(17033.000, 17627.000);
		((GeneralPath) shape).lineTo(15338.000, 17627.000);
		((GeneralPath) shape).curveTo(15338.000, 17813.000, 15186.000, 17966.000, 14999.000, 17966.000);
		((GeneralPath) shape).curveTo(14813.000, 17966.000, 14660.000, 18119.000, 14660.000, 18305.000);
		((GeneralPath) shape).curveTo(14660.000, 19052.000, 14051.000, 19661.000, 13304.000, 19661.000);
		((GeneralPath) shape).lineTo(13304.000, 19661.000);
		((GeneralPath) shape).closePath();
		// Last fill of the method. The red paint stays set on the context after the transform is
		// restored. That has no effect here, because paint draws nothing after the overlay and
		// paintIcon then disposes the context.
		g.fill(shape);

		// Restore the saved transform
		g.setTransform(transformations.poll());
	}

	/**
	 * Draws the connected overlay: the same left body as the disconnected variant, plus a right
	 * body moved 2840 units left, so its block starts at x 7413 instead of 10253, and no bars. The
	 * gap between the two bodies shrinks to 633 units, about 1 pixel at coef 0.04137. Both pieces
	 * are filled in the colour chosen by bSlow.
	 */
	private void paintConnectionStatusConnected(Graphics2D g, boolean bSlow) {
		// Reassigned once for each of the two bodies; each body is built as a fresh path.
		Shape shape = null;
		float origAlpha = 1.0f;

		// Save the current transform
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		// Keeps the caller's transform, so the fixed factor applied next ends with this method;
		// the poll at the end puts the saved transform back.
		transformations.offer(g.getTransform());

		// Scale from path units
		g.transform(new AffineTransform(0.03779528f, 0.000000000f, 0.000000000f, 0.03779528f, 0.000000000f, 0.000000000f));

		// Same coordinates as the left body in paintConnectionStatusDisconnected. Changing its
		// outline in one method without the other would make the two variants' left pieces differ.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(3729.000, 14339.000);
		((GeneralPath) shape).lineTo(5424.000, 14339.000);
		((GeneralPath) shape).curveTo(5424.000, 14153.000, 5576.000, 14000.000, 5763.000, 14000.000);
		((GeneralPath) shape).lineTo(6441.000, 14000.000);
		((GeneralPath) shape).curveTo(6627.000, 14000.000, 6780.000, 14153.000, 6780.000, 14339.000);
		((GeneralPath) shape).lineTo(6780.000, 19763.000);
		((GeneralPath) shape).curveTo(6780.000, 19949.000, 6627.000, 20102.000, 6441.000, 20102.000);
		((GeneralPath) shape).lineTo(5763.000, 20102.000);
		((GeneralPath) shape).curveTo(5576.000, 20102.000, 5424.000, 19949.000, 5424.000, 19763.000);
		((GeneralPath) shape).lineTo(3729.000, 19763.000);
		((GeneralPath) shape).curveTo(2982.000, 19763.000, 2373.000, 19154.000, 2373.000, 18407.000);
		((GeneralPath) shape).curveTo(2373.000, 18220.000, 2220.000, 18068.000, 2034.000, 18068.000);
		((GeneralPath) shape).curveTo(1848.000, 18068.000, 1695.000, 17915.000, 1695.000, 17729.000);
		((GeneralPath) shape).lineTo(0.000, 17729.000);
		((GeneralPath) shape).lineTo(0.000, 16373.000);
		((GeneralPath) shape).lineTo(1695.000, 16373.000);
		((GeneralPath) shape).curveTo(1695.000, 16187.000, 1848.000, 16034.000, 2034.000, 16034.000);
		((GeneralPath) shape).curveTo(2220.000, 16034.000, 2373.000, 15881.000, 2373.000, 15695.000);
		((GeneralPath) shape).curveTo(2373.000, 14948.000, 2982.000, 14339.000, 3729.000, 14339.000);
		((GeneralPath) shape).lineTo(3729.000, 14339.000);
		((GeneralPath) shape).closePath();
		// true selects the yellow shade; false falls to the green one below. Both branches set the
		// paint before the first fill, and the second fill in this method reuses that paint.
		if (bSlow) {
			// Color.decode parses the hex string each time this runs. Since the image is cached,
			// that happens only once per icon size.
			g.setPaint(Color.decode("#edd17d"));
		} else {
			// Green shade, reached when paint was called with the fast constant matched.
			g.setPaint(Color.decode("#A1C057"));
		}
		// Fills the left body in the chosen colour before the right body is built.
		g.fill(shape);

		// The disconnected right body shifted 2840 units left in x, with the same y values. Its
		// block spans x 7413 to 8769 and its tail ends at x 14193; for example, 10253 − 2840 =
		// 7413.
		shape = new GeneralPath();
		((GeneralPath) shape).moveTo(10464.000, 19661.000);
		((GeneralPath) shape).lineTo(8769.000, 19661.000);
		((GeneralPath) shape).curveTo(8769.000, 19847.000, 8617.000, 20000.000, 8430.000, 20000.000);
		((GeneralPath) shape).lineTo(7752.000, 20000.000);
		((GeneralPath) shape).curveTo(7566.000, 20000.000, 7413.000, 19847.000, 7413.000, 19661.000);
		((GeneralPath) shape).lineTo(7413.000, 14237.000);
		((GeneralPath) shape).curveTo(7413.000, 14051.000, 7566.000, 13898.000, 7752.000, 13898.000);
		((GeneralPath) shape).lineTo(8430.000, 13898.000);
		((GeneralPath) shape).curveTo(8617.000, 13898.000, 8769.000, 14051.000, 8769.000, 14237.000);
		((GeneralPath) shape).lineTo(10464.000, 14237.000);
		((GeneralPath) shape).curveTo(11211.000, 14237.000, 11820.000, 14846.000, 11820.000, 15593.000);
		((GeneralPath) shape).curveTo(11820.000, 15780.000, 11973.000, 15932.000, 12159.000, 15932.000);
		((GeneralPath) shape).curveTo(12346.000, 15932.000, 12498.000, 16085.000, 12498.000, 16271.000);
		((GeneralPath) shape).lineTo(14193.000, 16271.000);
		((GeneralPath) shape).lineTo(14193.000, 17627.000);
		((GeneralPath) shape).lineTo(12498.000, 17627.000);
		((GeneralPath) shape).curveTo(12498.000, 17813.000, 12346.000, 17966.000, 12159.000, 17966.000);
		((GeneralPath) shape).curveTo(11973.000, 17966.000, 11820.000, 18119.000, 11820.000, 18305.000);
		((GeneralPath) shape).curveTo(11820.000, 19052.000, 11211.000, 19661.000, 10464.000, 19661.000);
		((GeneralPath) shape).lineTo(10464.000, 19661.000);
		((GeneralPath) shape).closePath();
		// Filled with the paint chosen above. No setPaint call comes between the two fills, so
		// both bodies share one colour.
		g.fill(shape);


		// Restore the saved transform
		g.setTransform(transformations.poll());
	}
	
}
