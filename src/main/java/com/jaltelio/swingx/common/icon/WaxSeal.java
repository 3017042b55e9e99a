/*
 * Draws a wax-seal icon made of two gray ribbons, a colored seal body and an optional status
 * symbol, for use as a Swing Icon and as a Flamingo ResizableIcon. The constructor sets the size,
 * seal color and status. The color is either a hex string or a short code or image file name that
 * translateColor maps to hex. On the first paintIcon call the whole picture is rendered once into
 * a cached ARGB image, scaled to fit the icon size, and later calls copy that image. Rendering
 * goes through paint, which draws the whole or broken seal and then asks paintStatus to draw the
 * symbol on top. setDimension changes the size and drops the cache, so the next paint renders
 * again.
 */
package com.jaltelio.swingx.common.icon;

import com.jaltelio.swingx.SwingXUtilities;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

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
 * The same width and height fields serve both interfaces. The drawing is fixed vector data laid
 * out for a base size of 755 by 967, which paintIcon scales to the requested size.
 */
public class WaxSeal implements Icon, ResizableIcon {
	/**
	 * Icon width in pixels. It sets the width of the cached image and is one input to the scale
	 * factor in paintIcon. Only the constructor and setDimension change it.
	 */
	private int width;
	/**
	 * Icon height in pixels, used the same way as width. Together they fix the aspect ratio that
	 * paintIcon fits the drawing into.
	 */
	private int height;
	/**
	 * Seal body color as a string for Color.decode, such as "#cc0000". The constructor sets it.
	 * paint only replaces it when it is null.
	 */
	private String hexColor;
	/**
	 * When true, paint draws the seal body split into two pieces with paintBrokenSeal instead of
	 * the whole body.
	 */
	private boolean isBroken;
	/**
	 * Status code that selects the symbol. A value of zero or less makes paint draw nothing at
	 * all, not even the seal. Positive values are passed to paintStatus, where codes it does not
	 * list fall back to the rounded square of paintNone.
	 */
	private int status;
	/**
	 * Rendered picture at the current size. Null means the next paintIcon call renders it fresh,
	 * which is the state after construction and after setDimension.
	 */
	private BufferedImage image;

	/**
	 * The default size equals the 755 by 967 base size, so paintIcon's scale factor comes out as
	 * exactly 1. Status is 0, so a default seal paints as a fully transparent image until a
	 * positive status is used.
	 */
	public WaxSeal() {
		this(755, 967, "#cc0000", 0, false);
	}

	/**
	 * hexColor must not be null, because startsWith is called on it before anything else. width
	 * and height are not checked here. They must be positive by the time paintIcon runs, because
	 * BufferedImage rejects zero or negative sizes.
	 */
	public WaxSeal(int width, int height, String hexColor,
			int status, boolean isBroken) {
		
		super();

		// Storing the size alone renders nothing. The image is created lazily in paintIcon, so a
		// size can be stored here without any drawing work.
		this.width = width;
		this.height = height;

		// Any value without a leading '#' goes through translateColor. For example, "G" becomes
		// "#096600" and "seal_green.png" becomes "#096600". A plain "green" has no ".png" suffix
		// and is not a one-letter code, so it falls to the switch default "#cc0000".
		if (!hexColor.startsWith("#"))
		{
			this.hexColor = translateColor(hexColor);
		} else
		{
			// A value starting with '#' is stored unchecked. Color.decode parses it only when the
			// body is drawn, so a malformed hex string fails during the first paint, not here.
			this.hexColor = hexColor;
		}

		// The status is stored without a range check. paint and paintStatus decide what each value
		// draws.
		this.status = status;
		this.isBroken = isBroken;
	}

	/**
	 * Both getters return the current fields. After setDimension, the size Swing asks for and the
	 * size of the next rendered image agree.
	 */
	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	/**
	 * The component argument is not used. x and y only place the cached image, so moving the icon
	 * never re-renders it.
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x,
			int y) {
		// The image is rendered once, on the first paint, and every later call only blits it.
		// setDimension discards the image, so the next paint renders it again at the new size.
		if (image == null) {
			// The image is exactly width by height. TYPE_INT_ARGB starts fully transparent, so any
			// area the shapes do not cover stays see-through, and so does the whole icon when
			// status is zero or less.
			image = new BufferedImage(getIconWidth(), getIconHeight(),
					BufferedImage.TYPE_INT_ARGB);

			// Taking the smaller of the two ratios keeps the aspect ratio and fits the drawing
			// inside the icon. For a 100 by 200 icon, 100/755 = 0.1325 and 200/967 = 0.2068, so
			// coef is 0.1325. The drawing then fills the full 100 pixel width but only about 128
			// of the 200 pixels of height, and the rest stays transparent. The divisors are
			// written as doubles (755. and 967.) so the division is not integer division, which
			// would give 0 for any size below the base.
			double coef = Math.min(width / 755., height / 967.);

			Graphics2D g2d = image.createGraphics();
			// Antialiasing is set once on the image's graphics before anything is drawn, so every
			// fill in every draw method is smoothed.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			// Each draw method multiplies its own 0.037795 scale on top of this one, so a path
			// coordinate p ends at p × 0.037795 × coef pixels. At the default coef of 1, the
			// ribbon start point (10037, 21249) lands near (379.4, 803.1). For a 32 by 32 icon,
			// coef = min(0.0424, 0.0331) = 0.0331, and the same point lands near (12.6, 26.6).
			g2d.scale(coef, coef);
			paint(g2d);

			// Disposing releases the graphics context created for this render. The pixels stay in
			// image for later paintIcon calls.
			g2d.dispose();
		}

		// A BufferedImage already holds its pixels in memory, so drawImage needs no ImageObserver
		// and null is passed.
		g.drawImage(image, x, y, null);
	}

	/**
	 * The seal is drawn before the status symbol, so the symbol's white shapes lie on top of the
	 * colored body.
	 */
	private void paint(Graphics2D g2d) {
		// Falls back to the default red when no color is set. This keeps Color.decode from
		// receiving null in the seal methods.
		if (hexColor == null) {
			hexColor = "#cc0000";
		}

		// A status of zero or less skips the seal as well as the symbol. The -1 and 0 cases in
		// paintStatus are therefore not reached from here.
		if (status > 0) {
			if (isBroken) {
				paintBrokenSeal(g2d);
			} else {
				paintSeal(g2d);
			}

			// The status field is passed in as an argument. paintStatus does not read the field
			// itself, so it can draw any code on the given graphics.
			paintStatus(g2d, status);
		}
	}

	/**
	 * Paints the seal (gray ribbons and the colored seal body)
	 */
	private void paintSeal(Graphics2D g) {
		// Fills three closed paths in order: right ribbon, left ribbon, then seal body. Each path
		// is drawn in the method's own coordinate space, which is scaled by 0.037795 on top of
		// whatever transform the caller set. That transform is put back at the end.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		// The incoming transform is saved here and polled back after the last fill. Without this,
		// paintStatus would apply its 0.037795 scale on top of this one. A symbol coordinate of
		// 10000 would then land at about 14 units instead of 378, shrinking the symbol into the
		// top-left corner.
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Right ribbon. It starts at (10037, 21249), runs down to a notched end between about
		// (10922, 26815) and (18056, 25398), and rises back to (15202, 19874) near the body's
		// lower edge.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(10037f, 21249f);
		((GeneralPath) shape)
				.curveTo(
						10273f,
						22919f,
						10482f,
						24840f,
						10922f,
						26815f);
		((GeneralPath) shape)
				.curveTo(
						10995f,
						27141f,
						11371f,
						27121f,
						11508f,
						26947f);
		((GeneralPath) shape)
				.lineTo(12859f, 25224f);
		((GeneralPath) shape)
				.curveTo(
						13230f,
						24751f,
						14419f,
						24442f,
						15019f,
						24726f);
		((GeneralPath) shape)
				.lineTo(17616f, 25824f);
		((GeneralPath) shape)
				.curveTo(
						17896f,
						25941f,
						18157f,
						25662f,
						18056f,
						25398f);
		((GeneralPath) shape)
				.curveTo(
						17421f,
						23745f,
						16431f,
						21765f,
						15202f,
						19874f);
		((GeneralPath) shape)
				.curveTo(
						14142f,
						20169f,
						13108f,
						20512f,
						12021f,
						20757f);
		((GeneralPath) shape)
				.curveTo(
						11764f,
						20816f,
						10946f,
						21023f,
						10689f,
						21091f);
		((GeneralPath) shape)
				.curveTo(
						10474f,
						21147f,
						10256f,
						21201f,
						10037f,
						21249f);
		((GeneralPath) shape)
				.lineTo(10037f, 21249f);
		((GeneralPath) shape).closePath();
		
		// fill the shape
		g.setPaint(Color.GRAY);
		// Paint stays set on the Graphics2D, so the left ribbon, which sets no paint of its own,
		// is also filled gray.
		g.fill(shape);

		// Left ribbon. It mirrors the right one, reaching from about x 1047 to 8717 and from y
		// 19594 down to about 26936, with its notched end at the bottom.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(1131f, 24987f);
		((GeneralPath) shape)
				.curveTo(
						1047f,
						25221f,
						1248f,
						25501f,
						1532f,
						25423f);
		((GeneralPath) shape)
				.lineTo(3989f, 24742f);
		((GeneralPath) shape)
				.curveTo(
						4590f,
						24575f,
						5200f,
						24702f,
						5606f,
						25148f);
		((GeneralPath) shape)
				.lineTo(7520f, 26751f);
		((GeneralPath) shape)
				.curveTo(
						7688f,
						26936f,
						8038f,
						26882f,
						8094f,
						26589f);
		((GeneralPath) shape)
				.curveTo(
						8451f,
						24681f,
						8548f,
						22910f,
						8717f,
						21322f);
		((GeneralPath) shape)
				.curveTo(
						7946f,
						21377f,
						7064f,
						21247f,
						6334f,
						20973f);
		((GeneralPath) shape)
				.curveTo(
						5446f,
						20640f,
						4389f,
						20197f,
						3930f,
						19605f);
		((GeneralPath) shape)
				.curveTo(
						3947f,
						19594f,
						1634f,
						23609f,
						1131f,
						24987f);
		((GeneralPath) shape).closePath();
		// fill the shape
		g.fill(shape);

		// Seal body, a wavy closed outline whose points range from about x -18 to 21209 and y -44
		// to 20843. It is filled after the ribbons, so where the ribbon tops reach up into its
		// lower edge (the right ribbon to y 19874), the body paints over them.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(2222f, 6287f);
		((GeneralPath) shape)
				.curveTo(
						3055f,
						4553f,
						4385f,
						1909f,
						6677f,
						906f);
		((GeneralPath) shape)
				.curveTo(
						8849f,
						-44f,
						11148f,
						1350f,
						13030f,
						1909f);
		((GeneralPath) shape)
				.curveTo(
						14631f,
						2381f,
						18142f,
						2464f,
						19314f,
						4028f);
		((GeneralPath) shape)
				.curveTo(
						20280f,
						5318f,
						19984f,
						8042f,
						20394f,
						9573f);
		((GeneralPath) shape)
				.curveTo(
						21209f,
						12615f,
						20700f,
						15111f,
						19515f,
						16555f);
		((GeneralPath) shape)
				.curveTo(
						17969f,
						18437f,
						16670f,
						18532f,
						13030f,
						19430f);
		((GeneralPath) shape)
				.curveTo(
						11830f,
						19726f,
						9025f,
						20843f,
						6548f,
						20044f);
		((GeneralPath) shape)
				.curveTo(
						3944f,
						19205f,
						3114f,
						17326f,
						2222f,
						15049f);
		((GeneralPath) shape)
				.curveTo(
						1704f,
						13719f,
						-18f,
						12812f,
						62f,
						10668f);
		((GeneralPath) shape)
				.curveTo(
						161f,
						7944f,
						1479f,
						7842f,
						2222f,
						6287f);
		((GeneralPath) shape)
				.lineTo(2222f, 6287f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = Color.decode(hexColor);
		// Color.decode reads hexColor each time the body is drawn. A string that is not a valid
		// number throws NumberFormatException here, during the first render.
		g.setPaint(fillColor);
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Paints the broken seal (gray ribbons and the split colored seal body)
	 */
	private void paintBrokenSeal(Graphics2D g) {
		// Draws the same ribbons and transform as paintSeal, but the body is split into two pieces
		// along a jagged line. The order is the right piece first, then both ribbons, then the
		// left piece. The saved transform is restored at the end for the same reason as in
		// paintSeal.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		// Saved so the closing poll returns the caller's transform unchanged and paintStatus
		// starts from the icon-level scale only.
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Right piece of the body. Its outer edge follows the whole seal's outline from (14730,
		// 2255) round to (6646, 20074). Its inner edge is the crack, running back up through
		// (6137, 19152), (10699, 16325), (12877, 10307) and (12497, 8329) to the start point.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(14730f, 2255f);
		((GeneralPath) shape)
				.curveTo(
						14847f,
						2286f,
						14614f,
						2224f,
						14730f,
						2255f);
		((GeneralPath) shape)
				.curveTo(
						16331f,
						2727f,
						18142f,
						2464f,
						19314f,
						4028f);
		((GeneralPath) shape)
				.curveTo(
						20280f,
						5318f,
						19984f,
						8042f,
						20394f,
						9573f);
		((GeneralPath) shape)
				.curveTo(
						21209f,
						12615f,
						20700f,
						15111f,
						19515f,
						16555f);
		((GeneralPath) shape)
				.curveTo(
						17969f,
						18437f,
						16670f,
						18532f,
						13030f,
						19430f);
		((GeneralPath) shape)
				.curveTo(
						11990f,
						19686f,
						9747f,
						20558f,
						7556f,
						20268f);
		((GeneralPath) shape)
				.curveTo(
						7250f,
						20228f,
						6946f,
						20165f,
						6646f,
						20074f);
		((GeneralPath) shape)
				.lineTo(6408f, 19904f);
		((GeneralPath) shape)
				.lineTo(6137f, 19152f);
		((GeneralPath) shape)
				.lineTo(10699f, 16325f);
		((GeneralPath) shape)
				.lineTo(10687f, 13104f);
		((GeneralPath) shape)
				.lineTo(10971f, 11687f);
		((GeneralPath) shape)
				.lineTo(12877f, 10307f);
		((GeneralPath) shape)
				.lineTo(12497f, 8329f);
		((GeneralPath) shape)
				.lineTo(14730f, 2255f);
		((GeneralPath) shape).closePath();
		// fill the shape
		g.setPaint(new Color(15107223));
		// This piece uses a fixed color built from an int constant, not hexColor, so it looks the
		// same whatever seal color was chosen.
		g.fill(shape);

		// The ribbons are identical to paintSeal's. Because they are filled after the right piece
		// here, they paint over it where they overlap. The left piece, filled last, covers them in
		// turn.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(10037f, 21249f);
		((GeneralPath) shape)
				.curveTo(
						10273f,
						22919f,
						10482f,
						24840f,
						10922f,
						26815f);
		((GeneralPath) shape)
				.curveTo(
						10995f,
						27141f,
						11371f,
						27121f,
						11508f,
						26947f);
		((GeneralPath) shape)
				.lineTo(12859f, 25224f);
		((GeneralPath) shape)
				.curveTo(
						13230f,
						24751f,
						14419f,
						24442f,
						15019f,
						24726f);
		((GeneralPath) shape)
				.lineTo(17616f, 25824f);
		((GeneralPath) shape)
				.curveTo(
						17896f,
						25941f,
						18157f,
						25662f,
						18056f,
						25398f);
		((GeneralPath) shape)
				.curveTo(
						17421f,
						23745f,
						16431f,
						21765f,
						15202f,
						19874f);
		((GeneralPath) shape)
				.curveTo(
						14142f,
						20169f,
						13108f,
						20512f,
						12021f,
						20757f);
		((GeneralPath) shape)
				.curveTo(
						11764f,
						20816f,
						10946f,
						21023f,
						10689f,
						21091f);
		((GeneralPath) shape)
				.curveTo(
						10474f,
						21147f,
						10256f,
						21201f,
						10037f,
						21249f);
		((GeneralPath) shape)
				.lineTo(10037f, 21249f);
		((GeneralPath) shape).closePath();
		// fill the shape
		g.setPaint(Color.GRAY);
		// Gray set here is reused by the left ribbon below, which does not set a paint itself.
		g.fill(shape);

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(1131f, 24987f);
		((GeneralPath) shape)
				.curveTo(
						1047f,
						25221f,
						1248f,
						25501f,
						1532f,
						25423f);
		((GeneralPath) shape)
				.lineTo(3989f, 24742f);
		((GeneralPath) shape)
				.curveTo(
						4590f,
						24575f,
						5200f,
						24702f,
						5606f,
						25148f);
		((GeneralPath) shape)
				.lineTo(7520f, 26751f);
		((GeneralPath) shape)
				.curveTo(
						7688f,
						26936f,
						8038f,
						26882f,
						8094f,
						26589f);
		((GeneralPath) shape)
				.curveTo(
						8451f,
						24681f,
						8548f,
						22910f,
						8717f,
						21322f);
		((GeneralPath) shape)
				.curveTo(
						7946f,
						21377f,
						7064f,
						21247f,
						6334f,
						20973f);
		((GeneralPath) shape)
				.curveTo(
						5446f,
						20640f,
						4389f,
						20197f,
						3930f,
						19605f);
		((GeneralPath) shape)
				.curveTo(
						3947f,
						19594f,
						1634f,
						23609f,
						1131f,
						24987f);
		((GeneralPath) shape).closePath();
		// fill the shape
		g.fill(shape);

		// Left piece of the body. Its crack edge runs from (10773, 1098) down through (9735,
		// 8569), (8522, 11038) and (9217, 16408) to (6137, 19152). This is a different line from
		// the right piece's edge, so the halves are apart. Near y 16350, for example, the left
		// edge is at x 9217 and the right edge at x 10699, leaving a gap of about 1480 units.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(2222f, 6287f);
		((GeneralPath) shape)
				.curveTo(
						3055f,
						4553f,
						4385f,
						1909f,
						6677f,
						906f);
		((GeneralPath) shape)
				.curveTo(
						8195f,
						242f,
						9318f,
						558f,
						10773f,
						1098f);
		((GeneralPath) shape)
				.lineTo(9735f, 8569f);
		((GeneralPath) shape)
				.lineTo(10358f, 9765f);
		((GeneralPath) shape)
				.lineTo(8522f, 11038f);
		((GeneralPath) shape)
				.lineTo(9311f, 13318f);
		((GeneralPath) shape)
				.lineTo(9217f, 16408f);
		((GeneralPath) shape)
				.lineTo(6137f, 19152f);
		((GeneralPath) shape)
				.lineTo(6408f, 19904f);
		((GeneralPath) shape)
				.lineTo(6646f, 20074f);
		((GeneralPath) shape)
				.curveTo(
						6613f,
						20065f,
						6580f,
						20054f,
						6548f,
						20044f);
		((GeneralPath) shape)
				.curveTo(
						3944f,
						19205f,
						3114f,
						17326f,
						2222f,
						15049f);
		((GeneralPath) shape)
				.curveTo(
						1704f,
						13719f,
						-18f,
						12812f,
						62f,
						10668f);
		((GeneralPath) shape)
				.curveTo(
						161f,
						7944f,
						1479f,
						7842f,
						2222f,
						6287f);
		((GeneralPath) shape)
				.lineTo(2222f, 6287f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = Color.decode(hexColor);
		// Only this left piece takes the chosen seal color. The same Color.decode rule as in
		// paintSeal applies.
		g.setPaint(fillColor);
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Paints status symbol
	 */
	private void paintStatus(Graphics2D g, int status) {
		// Maps a status code to one draw method. Codes with no case, such as 999, go to the
		// default and draw the same rounded square as code 120. Codes 223 and 295 share one
		// handler. Each method saves and restores the transform itself, so the graphics comes back
		// unchanged in its transform.
		switch (status) {
		/* unknown/none */
		case -1:
		// -1 and 0 draw nothing. The break stops them from reaching any symbol.
		case 0:
			break;
		/* pending */
		case 125:
			// Two vertical rounded bars.
			paintPending(g);
			break;
		/* back requests */
		case 107:
			// Left-pointing chevron with a question mark and a vertical bar to its left.
			paintBackRequestStart(g);
			break;
		case 116:
			// Left-pointing chevron with a question mark and no bar.
			paintBackRequest(g);
			break;

		/* approvements */
		case 133:
			// Check mark with a right-pointing chevron.
			paintApproved(g);
			break;
		case 198:
			// Check mark, right-pointing chevron and a vertical bar at the far right.
			paintApprovedEnd(g);
			break;

		/* rejected */
		case 114:
			// X-shaped cross.
			paintRejected(g);
			break;

		/* stornos */
		case 109:
			// Looped arrow.
			paintStorno(g);
			break;

		case 120:
			// Code 120 and the default share this rounded square, so an unknown code cannot be
			// told apart from 120 in the picture.
			paintNone(g);
			break;

		case 223:
		case 295:
			paintProcessedNothing(g);
			break;

		case 224:
			// Round body with a flame-like shape above it.
			paintProcessedError(g);
			break;

		case 225:
			// Bell-like white outline with two gray ovals.
			paintProcessedInternal(g);
			break;

		case 234:
			// Right-pointing chevron with a toothed wheel.
			paintProcessedForward(g);
			break;

		/* base case default */
		default:
			paintNone(g);
			break;
		}
	}

	/**
	 * Symbol for "processed, nothing to do"; its drawing is missing, so it stays blank.
	 */
	private void paintProcessedNothing(Graphics2D g) {
	}

	/**
	 * Shape paintet if back request pending
	 */
	private void paintBackRequest(Graphics2D g) {
		// Fills two paths: a left-pointing chevron, then a question mark made of a hook and a dot.
		// Both are filled with the same translucent white, and the transform is saved and restored
		// like the seal methods.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Left chevron. Its tip is near (2886, 11249), and its two arms end at x 9550 around y
		// 6100 and 16399. The notch at (6218, 11249) leaves the inside open.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(7732f, 6100f);
		((GeneralPath) shape)
				.lineTo(2886f, 10947f);
		((GeneralPath) shape)
				.curveTo(
						2719f,
						11113f,
						2719f,
						11386f,
						2886f,
						11552f);
		((GeneralPath) shape)
				.lineTo(7732f, 16399f);
		((GeneralPath) shape)
				.curveTo(
						7899f,
						16565f,
						8171f,
						16565f,
						8338f,
						16399f);
		((GeneralPath) shape)
				.lineTo(9550f, 15187f);
		((GeneralPath) shape)
				.curveTo(
						9717f,
						15020f,
						9717f,
						14748f,
						9550f,
						14581f);
		((GeneralPath) shape)
				.lineTo(6218f, 11249f);
		((GeneralPath) shape)
				.lineTo(9550f, 7917f);
		((GeneralPath) shape)
				.curveTo(
						9717f,
						7750f,
						9717f,
						7478f,
						9550f,
						7311f);
		((GeneralPath) shape)
				.lineTo(8338f, 6100f);
		((GeneralPath) shape)
				.curveTo(
						8171f,
						5934f,
						7899f,
						5934f,
						7732f,
						6100f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		// White is passed with 220 to SwingXUtilities.getAlphaColor. The question mark below sets
		// no paint, so it reuses this color.
		g.setPaint(fillColor);
		g.fill(shape);

		// One path holds two separate sub-paths. The first is a round dot about 3455 units across,
		// centered near (14403, 14607). The second, starting at (11233, 6830), is the hook above
		// it. They do not overlap, so both are filled.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(12676f, 14586f);
		((GeneralPath) shape)
				.curveTo(
						12676f,
						14105f,
						12844f,
						13701f,
						13182f,
						13372f);
		((GeneralPath) shape)
				.curveTo(
						13520f,
						13044f,
						13924f,
						12880f,
						14396f,
						12880f);
		((GeneralPath) shape)
				.curveTo(
						14868f,
						12880f,
						15275f,
						13046f,
						15617f,
						13379f);
		((GeneralPath) shape)
				.curveTo(
						15959f,
						13712f,
						16131f,
						14119f,
						16131f,
						14600f);
		((GeneralPath) shape)
				.curveTo(
						16131f,
						15081f,
						15962f,
						15490f,
						15624f,
						15828f);
		((GeneralPath) shape)
				.curveTo(
						15286f,
						16166f,
						14877f,
						16334f,
						14396f,
						16334f);
		((GeneralPath) shape)
				.curveTo(
						13915f,
						16334f,
						13508f,
						16163f,
						13175f,
						15821f);
		((GeneralPath) shape)
				.curveTo(
						12842f,
						15479f,
						12676f,
						15067f,
						12676f,
						14586f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(11233f, 6830f);
		((GeneralPath) shape)
				.lineTo(11607f, 6636f);
		((GeneralPath) shape)
				.curveTo(
						12116f,
						6405f,
						12618f,
						6231f,
						13113f,
						6116f);
		((GeneralPath) shape)
				.curveTo(
						13608f,
						6000f,
						14077f,
						5942f,
						14521f,
						5942f);
		((GeneralPath) shape)
				.curveTo(
						15206f,
						5942f,
						15804f,
						6060f,
						16318f,
						6296f);
		((GeneralPath) shape)
				.curveTo(
						16831f,
						6532f,
						17222f,
						6853f,
						17490f,
						7260f);
		((GeneralPath) shape)
				.curveTo(
						17796f,
						7732f,
						17948f,
						8241f,
						17948f,
						8786f);
		((GeneralPath) shape)
				.curveTo(
						17948f,
						8953f,
						17925f,
						9138f,
						17879f,
						9341f);
		((GeneralPath) shape)
				.curveTo(
						17796f,
						9693f,
						17680f,
						9980f,
						17532f,
						10202f);
		((GeneralPath) shape)
				.curveTo(
						17384f,
						10424f,
						17143f,
						10669f,
						16810f,
						10937f);
		((GeneralPath) shape)
				.lineTo(16547f, 11131f);
		((GeneralPath) shape)
				.lineTo(16408f, 11242f);
		((GeneralPath) shape)
				.lineTo(16186f, 11437f);
		((GeneralPath) shape)
				.curveTo(
						15964f,
						11686f,
						15835f,
						11941f,
						15798f,
						12200f);
		((GeneralPath) shape)
				.lineTo(15770f, 12352f);
		((GeneralPath) shape)
				.lineTo(13134f, 12352f);
		((GeneralPath) shape)
				.lineTo(13147f, 12103f);
		((GeneralPath) shape)
				.curveTo(
						13194f,
						11677f,
						13261f,
						11363f,
						13349f,
						11159f);
		((GeneralPath) shape)
				.curveTo(
						13436f,
						10956f,
						13619f,
						10710f,
						13897f,
						10424f);
		((GeneralPath) shape)
				.lineTo(14202f, 10118f);
		((GeneralPath) shape)
				.lineTo(14299f, 10007f);
		((GeneralPath) shape)
				.curveTo(
						14392f,
						9924f,
						14507f,
						9781f,
						14646f,
						9577f);
		((GeneralPath) shape)
				.curveTo(
						14738f,
						9429f,
						14785f,
						9277f,
						14785f,
						9119f);
		((GeneralPath) shape)
				.curveTo(
						14785f,
						8814f,
						14618f,
						8611f,
						14285f,
						8509f);
		((GeneralPath) shape)
				.curveTo(
						14137f,
						8472f,
						14017f,
						8453f,
						13924f,
						8453f);
		((GeneralPath) shape)
				.curveTo(
						13730f,
						8453f,
						13494f,
						8507f,
						13217f,
						8613f);
		((GeneralPath) shape)
				.curveTo(
						12939f,
						8719f,
						12625f,
						8884f,
						12273f,
						9106f);
		((GeneralPath) shape)
				.lineTo(12079f, 9244f);
		((GeneralPath) shape)
				.lineTo(11233f, 6830f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if back request started
	 */
	private void paintBackRequestStart(Graphics2D g) {
		// Draws the back-request symbol with an extra vertical bar. Compared with
		// paintBackRequest, the question mark is shifted by (+917, -349) and the chevron by about
		// +1830 in x. The bar sits at x 3549 to 6120, to the chevron's left. The first two paths
		// set up the white paint used by all later fills.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		// The caller's transform is restored at the end so later drawing starts from the
		// icon-level scale again.
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.lineTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		// Every later fill in this method reuses this translucent white, because none of them sets
		// a new paint.
		g.setPaint(fillColor);
		g.fill(shape);

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9025f, 10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape)
				.curveTo(
						9025f,
						10229f,
						9025f,
						10229f,
						9025f,
						10229f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Question mark: a dot centered near (15320, 14258) and a hook starting at (12150, 6481).
		// These are paintBackRequest's shapes moved right by 917 and up by 349.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(13593f, 14237f);
		((GeneralPath) shape)
				.curveTo(
						13593f,
						13756f,
						13761f,
						13352f,
						14099f,
						13023f);
		((GeneralPath) shape)
				.curveTo(
						14437f,
						12695f,
						14841f,
						12531f,
						15313f,
						12531f);
		((GeneralPath) shape)
				.curveTo(
						15785f,
						12531f,
						16192f,
						12697f,
						16534f,
						13030f);
		((GeneralPath) shape)
				.curveTo(
						16876f,
						13363f,
						17048f,
						13770f,
						17048f,
						14251f);
		((GeneralPath) shape)
				.curveTo(
						17048f,
						14732f,
						16879f,
						15141f,
						16541f,
						15479f);
		((GeneralPath) shape)
				.curveTo(
						16203f,
						15817f,
						15794f,
						15985f,
						15313f,
						15985f);
		((GeneralPath) shape)
				.curveTo(
						14832f,
						15985f,
						14425f,
						15814f,
						14092f,
						15472f);
		((GeneralPath) shape)
				.curveTo(
						13759f,
						15130f,
						13593f,
						14718f,
						13593f,
						14237f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(12150f, 6481f);
		((GeneralPath) shape)
				.lineTo(12524f, 6287f);
		((GeneralPath) shape)
				.curveTo(
						13033f,
						6056f,
						13535f,
						5882f,
						14030f,
						5767f);
		((GeneralPath) shape)
				.curveTo(
						14525f,
						5651f,
						14994f,
						5593f,
						15438f,
						5593f);
		((GeneralPath) shape)
				.curveTo(
						16123f,
						5593f,
						16721f,
						5711f,
						17235f,
						5947f);
		((GeneralPath) shape)
				.curveTo(
						17748f,
						6183f,
						18139f,
						6504f,
						18407f,
						6911f);
		((GeneralPath) shape)
				.curveTo(
						18713f,
						7383f,
						18865f,
						7892f,
						18865f,
						8437f);
		((GeneralPath) shape)
				.curveTo(
						18865f,
						8604f,
						18842f,
						8789f,
						18796f,
						8992f);
		((GeneralPath) shape)
				.curveTo(
						18713f,
						9344f,
						18597f,
						9631f,
						18449f,
						9853f);
		((GeneralPath) shape)
				.curveTo(
						18301f,
						10075f,
						18060f,
						10320f,
						17727f,
						10588f);
		((GeneralPath) shape)
				.lineTo(17464f, 10782f);
		((GeneralPath) shape)
				.lineTo(17325f, 10893f);
		((GeneralPath) shape)
				.lineTo(17103f, 11088f);
		((GeneralPath) shape)
				.curveTo(
						16881f,
						11337f,
						16752f,
						11592f,
						16715f,
						11851f);
		((GeneralPath) shape)
				.lineTo(16687f, 12003f);
		((GeneralPath) shape)
				.lineTo(14051f, 12003f);
		((GeneralPath) shape)
				.lineTo(14064f, 11754f);
		((GeneralPath) shape)
				.curveTo(
						14111f,
						11328f,
						14178f,
						11014f,
						14266f,
						10810f);
		((GeneralPath) shape)
				.curveTo(
						14353f,
						10607f,
						14536f,
						10361f,
						14814f,
						10075f);
		((GeneralPath) shape)
				.lineTo(15119f, 9769f);
		((GeneralPath) shape)
				.lineTo(15216f, 9658f);
		((GeneralPath) shape)
				.curveTo(
						15309f,
						9575f,
						15424f,
						9432f,
						15563f,
						9228f);
		((GeneralPath) shape)
				.curveTo(
						15655f,
						9080f,
						15702f,
						8928f,
						15702f,
						8770f);
		((GeneralPath) shape)
				.curveTo(
						15702f,
						8465f,
						15535f,
						8262f,
						15202f,
						8160f);
		((GeneralPath) shape)
				.curveTo(
						15054f,
						8123f,
						14934f,
						8104f,
						14841f,
						8104f);
		((GeneralPath) shape)
				.curveTo(
						14647f,
						8104f,
						14411f,
						8158f,
						14134f,
						8264f);
		((GeneralPath) shape)
				.curveTo(
						13856f,
						8370f,
						13542f,
						8535f,
						13190f,
						8757f);
		((GeneralPath) shape)
				.lineTo(12996f, 8895f);
		((GeneralPath) shape)
				.lineTo(12150f, 6481f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Left chevron with its tip near (4547, 10868). Its arms end at x 11380, which is
		// paintBackRequest's chevron moved about 1830 units to the right.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9562f, 5716f);
		((GeneralPath) shape)
				.lineTo(4714f, 10565f);
		((GeneralPath) shape)
				.curveTo(
						4547f,
						10731f,
						4547f,
						11005f,
						4714f,
						11171f);
		((GeneralPath) shape)
				.lineTo(9562f, 16020f);
		((GeneralPath) shape)
				.curveTo(
						9729f,
						16186f,
						10001f,
						16186f,
						10168f,
						16020f);
		((GeneralPath) shape)
				.lineTo(11380f, 14808f);
		((GeneralPath) shape)
				.curveTo(
						11548f,
						14640f,
						11548f,
						14369f,
						11380f,
						14201f);
		((GeneralPath) shape)
				.lineTo(8047f, 10868f);
		((GeneralPath) shape)
				.lineTo(11380f, 7535f);
		((GeneralPath) shape)
				.curveTo(
						11548f,
						7368f,
						11548f,
						7096f,
						11380f,
						6928f);
		((GeneralPath) shape)
				.lineTo(10168f, 5716f);
		((GeneralPath) shape)
				.curveTo(
						10001f,
						5550f,
						9729f,
						5550f,
						9562f,
						5716f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Vertical bar with rounded corners, x 3549 to 6120 and y 5726 to 16010. The corner curves
		// span about 429 units.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(5692f, 5726f);
		((GeneralPath) shape).lineTo(3978f, 5726f);
		((GeneralPath) shape)
				.curveTo(
						3742f,
						5726f,
						3549f,
						5919f,
						3549f,
						6154f);
		((GeneralPath) shape).lineTo(3549f, 15582f);
		((GeneralPath) shape)
				.curveTo(
						3549f,
						15818f,
						3742f,
						16010f,
						3978f,
						16010f);
		((GeneralPath) shape).lineTo(5692f, 16010f);
		((GeneralPath) shape)
				.curveTo(
						5928f,
						16010f,
						6120f,
						15818f,
						6120f,
						15582f);
		((GeneralPath) shape).lineTo(6120f, 6154f);
		((GeneralPath) shape)
				.curveTo(
						6120f,
						5919f,
						5928f,
						5726f,
						5692f,
						5726f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if approved
	 */
	private void paintApproved(Graphics2D g) {
		// Fills a right-pointing chevron and a check mark with translucent white. The transform is
		// saved and restored like the other draw methods.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Right chevron. Its tip is near (18941, 11214), its arms end at x 11988, and the notch is
		// at (15465, 11214).
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(13885f, 5841f);
		((GeneralPath) shape)
				.lineTo(18941f, 10898f);
		((GeneralPath) shape)
				.curveTo(
						19115f,
						11071f,
						19115f,
						11357f,
						18941f,
						11529f);
		((GeneralPath) shape)
				.lineTo(13885f, 16587f);
		((GeneralPath) shape)
				.curveTo(
						13711f,
						16759f,
						13427f,
						16759f,
						13252f,
						16587f);
		((GeneralPath) shape)
				.lineTo(11988f, 15323f);
		((GeneralPath) shape)
				.curveTo(
						11814f,
						15148f,
						11814f,
						14864f,
						11988f,
						14690f);
		((GeneralPath) shape)
				.lineTo(15465f, 11214f);
		((GeneralPath) shape)
				.lineTo(11988f, 7738f);
		((GeneralPath) shape)
				.curveTo(
						11814f,
						7563f,
						11814f,
						7279f,
						11988f,
						7105f);
		((GeneralPath) shape)
				.lineTo(13252f, 5841f);
		((GeneralPath) shape)
				.curveTo(
						13427f,
						5668f,
						13711f,
						5668f,
						13885f,
						5841f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		g.setPaint(fillColor);
		g.fill(shape);

		// Check mark outline. The long arm rises to about (8700, 6300), the short arm rises to
		// about (2000, 12500), and they meet at the bottom near (5800, 16100). The repeated last
		// point adds nothing to the filled area.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(5164f, 12012f);
		((GeneralPath) shape)
				.lineTo(8457f, 6447f);
		((GeneralPath) shape)
				.curveTo(
						8570f,
						6258f,
						8817f,
						6195f,
						9006f,
						6307f);
		((GeneralPath) shape)
				.lineTo(10756f, 7342f);
		((GeneralPath) shape)
				.curveTo(
						10946f,
						7454f,
						11009f,
						7702f,
						10897f,
						7891f);
		((GeneralPath) shape)
				.lineTo(6107f, 15984f);
		((GeneralPath) shape)
				.curveTo(
						5996f,
						16174f,
						5748f,
						16237f,
						5559f,
						16125f);
		((GeneralPath) shape)
				.lineTo(2041f, 12973f);
		((GeneralPath) shape)
				.curveTo(
						1852f,
						12861f,
						1789f,
						12614f,
						1900f,
						12424f);
		((GeneralPath) shape)
				.lineTo(2937f, 10674f);
		((GeneralPath) shape)
				.curveTo(
						3048f,
						10485f,
						3296f,
						10422f,
						3485f,
						10534f);
		((GeneralPath) shape).lineTo(5164f, 12012f);
		((GeneralPath) shape).lineTo(5164f, 12012f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if approved end
	 */
	private void paintApprovedEnd(Graphics2D g) {
		// Combines the approved symbol with a bar. The bar is at x 15597 to 18229. The chevron is
		// shifted left by 2255 and the check mark by 564, which makes room for the bar at the
		// right.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Rounded vertical bar spanning y 5870 to 16398. The corner curves span about 440 units.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(16037f, 5870f);
		((GeneralPath) shape)
				.lineTo(17791f, 5870f);
		((GeneralPath) shape)
				.curveTo(
						18032f,
						5870f,
						18229f,
						6068f,
						18229f,
						6309f);
		((GeneralPath) shape)
				.lineTo(18229f, 15959f);
		((GeneralPath) shape)
				.curveTo(
						18229f,
						16201f,
						18032f,
						16398f,
						17791f,
						16398f);
		((GeneralPath) shape)
				.lineTo(16037f, 16398f);
		((GeneralPath) shape)
				.curveTo(
						15795f,
						16398f,
						15597f,
						16201f,
						15597f,
						15959f);
		((GeneralPath) shape)
				.lineTo(15597f, 6309f);
		((GeneralPath) shape)
				.curveTo(
						15597f,
						6068f,
						15795f,
						5870f,
						16037f,
						5870f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		g.setPaint(fillColor);
		g.fill(shape);

		// Right chevron with its tip near (16593, 11161). This is paintApproved's chevron moved
		// left by 2255 and up by 53.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(11630f, 5888f);
		((GeneralPath) shape)
				.lineTo(16593f, 10851f);
		((GeneralPath) shape)
				.curveTo(
						16764f,
						11022f,
						16764f,
						11301f,
						16593f,
						11471f);
		((GeneralPath) shape)
				.lineTo(11630f, 16435f);
		((GeneralPath) shape)
				.curveTo(
						11459f,
						16605f,
						11180f,
						16605f,
						11009f,
						16435f);
		((GeneralPath) shape)
				.lineTo(9768f, 15194f);
		((GeneralPath) shape)
				.curveTo(
						9597f,
						15023f,
						9597f,
						14745f,
						9768f,
						14574f);
		((GeneralPath) shape)
				.lineTo(13180f, 11161f);
		((GeneralPath) shape)
				.lineTo(9768f, 7749f);
		((GeneralPath) shape)
				.curveTo(
						9597f,
						7578f,
						9597f,
						7299f,
						9768f,
						7128f);
		((GeneralPath) shape)
				.lineTo(11009f, 5888f);
		((GeneralPath) shape)
				.curveTo(
						11180f,
						5717f,
						11459f,
						5717f,
						11630f,
						5888f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Check mark, the same outline as in paintApproved moved by (-564, -156).
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(4600f, 11856f);
		((GeneralPath) shape)
				.lineTo(7893f, 6291f);
		((GeneralPath) shape)
				.curveTo(
						8006f,
						6102f,
						8253f,
						6039f,
						8442f,
						6151f);
		((GeneralPath) shape)
				.lineTo(10192f, 7186f);
		((GeneralPath) shape)
				.curveTo(
						10382f,
						7298f,
						10445f,
						7546f,
						10333f,
						7735f);
		((GeneralPath) shape)
				.lineTo(5543f, 15828f);
		((GeneralPath) shape)
				.curveTo(
						5432f,
						16018f,
						5184f,
						16081f,
						4995f,
						15969f);
		((GeneralPath) shape)
				.lineTo(1477f, 12817f);
		((GeneralPath) shape)
				.curveTo(
						1288f,
						12705f,
						1225f,
						12458f,
						1336f,
						12268f);
		((GeneralPath) shape)
				.lineTo(2373f, 10518f);
		((GeneralPath) shape)
				.curveTo(
						2484f,
						10329f,
						2732f,
						10266f,
						2921f,
						10378f);
		((GeneralPath) shape).lineTo(4600f, 11856f);
		((GeneralPath) shape).lineTo(4600f, 11856f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if no state
	 */
	private void paintNone(Graphics2D g) {
		// Draws one rounded square in translucent white. Codes 120 and any unlisted positive code
		// show this.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Square from x 5194 to 15015 and y 5786 to 15607, so both sides are 9821 units. At coef 1
		// that is about 371 pixels. The corner curves span about 818 units.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(6012f, 5786f);
		((GeneralPath) shape)
				.lineTo(14196f, 5786f);
		((GeneralPath) shape)
				.curveTo(
						14648f,
						5786f,
						15015f,
						6153f,
						15015f,
						6604f);
		((GeneralPath) shape)
				.lineTo(15015f, 14788f);
		((GeneralPath) shape)
				.curveTo(
						15015f,
						15240f,
						14648f,
						15607f,
						14196f,
						15607f);
		((GeneralPath) shape)
				.lineTo(6012f, 15607f);
		((GeneralPath) shape)
				.curveTo(
						5561f,
						15607f,
						5194f,
						15240f,
						5194f,
						14788f);
		((GeneralPath) shape)
				.lineTo(5194f, 6604f);
		((GeneralPath) shape)
				.curveTo(
						5194f,
						6153f,
						5561f,
						5786f,
						6012f,
						5786f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		g.setPaint(fillColor);
		g.fill(shape);

		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if processed internal
	 */
	private void paintProcessedInternal(Graphics2D g) {
		// The fill color is computed before the paths. The bell outline is filled in translucent
		// white, then the two ovals in gray on top. Because paint persists, the gray must be set
		// after the white fills and before the oval fill.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE,
				220);

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.lineTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape).closePath();
		// fill the shape
		g.setPaint(fillColor);
		g.fill(shape);

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9727f, 9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape)
				.curveTo(
						9727f,
						9714f,
						9727f,
						9714f,
						9727f,
						9714f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Bell-like outline, symmetric about x 10366.5. It has a round top at (10367, 2443), is
		// widest from x 4048 to 16685 near y 14552, and has its bottom at y 17185.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(10367f, 2443f);
		((GeneralPath) shape)
				.curveTo(
						12693f,
						2443f,
						14579f,
						4328f,
						14579f,
						6655f);
		((GeneralPath) shape)
				.curveTo(
						14579f,
						11920f,
						16685f,
						11186f,
						16685f,
						14552f);
		((GeneralPath) shape)
				.curveTo(
						16685f,
						16132f,
						13526f,
						17185f,
						10367f,
						17185f);
		((GeneralPath) shape)
				.curveTo(
						7207f,
						17185f,
						4048f,
						16132f,
						4048f,
						14552f);
		((GeneralPath) shape)
				.curveTo(
						4048f,
						11187f,
						6154f,
						11920f,
						6154f,
						6655f);
		((GeneralPath) shape)
				.curveTo(
						6154f,
						4328f,
						8040f,
						2443f,
						10367f,
						2443f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Two ovals mirrored about the same x 10366.5 as the bell: the right one starts at (11821,
		// 5745) and the left one at (8912, 5745). Both lie in the bell's upper half and are filled
		// together in one path.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(11821f, 5745f);
		((GeneralPath) shape)
				.curveTo(
						11400f,
						5469f,
						10893f,
						5635f,
						10893f,
						6852f);
		((GeneralPath) shape)
				.curveTo(
						10893f,
						7917f,
						11416f,
						8789f,
						11938f,
						8789f);
		((GeneralPath) shape)
				.curveTo(
						12461f,
						8789f,
						12491f,
						7752f,
						12468f,
						7129f);
		((GeneralPath) shape)
				.curveTo(
						12443f,
						6505f,
						12242f,
						6021f,
						11821f,
						5745f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(8912f, 5745f);
		((GeneralPath) shape)
				.curveTo(
						9333f,
						5469f,
						9840f,
						5635f,
						9840f,
						6852f);
		((GeneralPath) shape)
				.curveTo(
						9840f,
						7917f,
						9317f,
						8789f,
						8795f,
						8789f);
		((GeneralPath) shape)
				.curveTo(
						8272f,
						8789f,
						8242f,
						7752f,
						8265f,
						7129f);
		((GeneralPath) shape)
				.curveTo(
						8290f,
						6505f,
						8491f,
						6021f,
						8912f,
						5745f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.setPaint(Color.GRAY);
		// The restore that follows uses pop instead of the poll used elsewhere. The list holds
		// only the single transform saved at the start, and both calls return that transform.
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.pop());
	}

	/**
	 * Shape paintet if processed forward
	 */
	private void paintProcessedForward(Graphics2D g) {
		// Fills a right-pointing chevron and a toothed wheel with a round hole, both in
		// translucent white. The transform is saved and restored like the other draw methods.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Right chevron with its tip near (18498, 10612). This is paintApproved's chevron moved by
		// (-443, -602).
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(13442f, 5239f);
		((GeneralPath) shape)
				.lineTo(18498f, 10296f);
		((GeneralPath) shape)
				.curveTo(
						18672f,
						10469f,
						18672f,
						10755f,
						18498f,
						10927f);
		((GeneralPath) shape)
				.lineTo(13442f, 15985f);
		((GeneralPath) shape)
				.curveTo(
						13268f,
						16157f,
						12984f,
						16157f,
						12809f,
						15985f);
		((GeneralPath) shape)
				.lineTo(11545f, 14721f);
		((GeneralPath) shape)
				.curveTo(
						11371f,
						14546f,
						11371f,
						14262f,
						11545f,
						14088f);
		((GeneralPath) shape)
				.lineTo(15022f, 10612f);
		((GeneralPath) shape)
				.lineTo(11545f, 7136f);
		((GeneralPath) shape)
				.curveTo(
						11371f,
						6961f,
						11371f,
						6677f,
						11545f,
						6503f);
		((GeneralPath) shape)
				.lineTo(12809f, 5239f);
		((GeneralPath) shape)
				.curveTo(
						12984f,
						5066f,
						13268f,
						5066f,
						13442f,
						5239f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		g.setPaint(fillColor);
		g.fill(shape);

		// Toothed wheel around center (6822, 10592). The second sub-path is a circle of radius
		// about 2240, from x 4582 to 9061. The outline runs clockwise on screen from (9178, 7443)
		// toward the right side, while the circle runs the other way, from top to left to bottom.
		// Under GeneralPath's default non-zero winding rule the circle is therefore cut out as a
		// hole.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9178f, 7443f);
		((GeneralPath) shape)
				.curveTo(
						9306f,
						7538f,
						9427f,
						7641f,
						9543f,
						7752f);
		((GeneralPath) shape)
				.curveTo(
						9592f,
						7798f,
						9656f,
						7815f,
						9721f,
						7797f);
		((GeneralPath) shape)
				.lineTo(10741f, 7520f);
		((GeneralPath) shape)
				.curveTo(
						10898f,
						7476f,
						11058f,
						7537f,
						11149f,
						7672f);
		((GeneralPath) shape)
				.curveTo(
						11297f,
						7895f,
						11422f,
						8112f,
						11539f,
						8354f);
		((GeneralPath) shape)
				.curveTo(
						11610f,
						8501f,
						11579f,
						8670f,
						11462f,
						8783f);
		((GeneralPath) shape)
				.lineTo(10705f, 9519f);
		((GeneralPath) shape)
				.curveTo(
						10656f,
						9565f,
						10637f,
						9630f,
						10652f,
						9695f);
		((GeneralPath) shape)
				.curveTo(
						10689f,
						9851f,
						10716f,
						10009f,
						10733f,
						10169f);
		((GeneralPath) shape)
				.curveTo(
						10740f,
						10236f,
						10779f,
						10290f,
						10840f,
						10318f);
		((GeneralPath) shape)
				.lineTo(11799f, 10761f);
		((GeneralPath) shape)
				.curveTo(
						11947f,
						10830f,
						12031f,
						10978f,
						12013f,
						11140f);
		((GeneralPath) shape)
				.curveTo(
						11984f,
						11406f,
						11939f,
						11653f,
						11873f,
						11912f);
		((GeneralPath) shape)
				.curveTo(
						11833f,
						12071f,
						11701f,
						12181f,
						11539f,
						12192f);
		((GeneralPath) shape)
				.lineTo(10484f, 12269f);
		((GeneralPath) shape)
				.curveTo(
						10417f,
						12274f,
						10362f,
						12310f,
						10331f,
						12371f);
		((GeneralPath) shape)
				.curveTo(
						10259f,
						12513f,
						10177f,
						12651f,
						10089f,
						12784f);
		((GeneralPath) shape)
				.curveTo(
						10051f,
						12840f,
						10046f,
						12906f,
						10075f,
						12967f);
		((GeneralPath) shape)
				.lineTo(10524f, 13921f);
		((GeneralPath) shape)
				.curveTo(
						10594f,
						14069f,
						10562f,
						14237f,
						10443f,
						14350f);
		((GeneralPath) shape)
				.curveTo(
						10250f,
						14535f,
						10056f,
						14696f,
						9839f,
						14852f);
		((GeneralPath) shape)
				.curveTo(
						9706f,
						14946f,
						9535f,
						14946f,
						9403f,
						14851f);
		((GeneralPath) shape)
				.lineTo(8547f, 14231f);
		((GeneralPath) shape)
				.curveTo(
						8492f,
						14193f,
						8425f,
						14185f,
						8364f,
						14211f);
		((GeneralPath) shape)
				.curveTo(
						8218f,
						14273f,
						8068f,
						14327f,
						7917f,
						14370f);
		((GeneralPath) shape)
				.curveTo(
						7852f,
						14389f,
						7805f,
						14437f,
						7787f,
						14502f);
		((GeneralPath) shape)
				.lineTo(7519f, 15521f);
		((GeneralPath) shape)
				.curveTo(
						7477f,
						15680f,
						7344f,
						15790f,
						7181f,
						15799f);
		((GeneralPath) shape)
				.curveTo(
						6913f,
						15815f,
						6662f,
						15814f,
						6393f,
						15793f);
		((GeneralPath) shape)
				.curveTo(
						6231f,
						15781f,
						6100f,
						15671f,
						6060f,
						15513f);
		((GeneralPath) shape)
				.lineTo(5802f, 14488f);
		((GeneralPath) shape)
				.curveTo(
						5786f,
						14423f,
						5740f,
						14375f,
						5675f,
						14355f);
		((GeneralPath) shape)
				.curveTo(
						5526f,
						14309f,
						5379f,
						14255f,
						5235f,
						14190f);
		((GeneralPath) shape)
				.curveTo(
						5173f,
						14164f,
						5107f,
						14171f,
						5052f,
						14209f);
		((GeneralPath) shape)
				.lineTo(4190f, 14818f);
		((GeneralPath) shape)
				.curveTo(
						4056f,
						14912f,
						3884f,
						14910f,
						3753f,
						14813f);
		((GeneralPath) shape)
				.curveTo(
						3536f,
						14654f,
						3344f,
						14490f,
						3152f,
						14301f);
		((GeneralPath) shape)
				.curveTo(
						3035f,
						14187f,
						3005f,
						14019f,
						3077f,
						13872f);
		((GeneralPath) shape)
				.lineTo(3538f, 12920f);
		((GeneralPath) shape)
				.curveTo(
						3567f,
						12860f,
						3562f,
						12793f,
						3526f,
						12737f);
		((GeneralPath) shape)
				.curveTo(
						3441f,
						12606f,
						3364f,
						12471f,
						3295f,
						12331f);
		((GeneralPath) shape)
				.curveTo(
						3265f,
						12272f,
						3210f,
						12234f,
						3144f,
						12228f);
		((GeneralPath) shape)
				.lineTo(2089f, 12140f);
		((GeneralPath) shape)
				.curveTo(
						1926f,
						12127f,
						1797f,
						12015f,
						1758f,
						11856f);
		((GeneralPath) shape)
				.curveTo(
						1694f,
						11594f,
						1652f,
						11345f,
						1626f,
						11077f);
		((GeneralPath) shape)
				.curveTo(
						1610f,
						10915f,
						1696f,
						10767f,
						1844f,
						10700f);
		((GeneralPath) shape)
				.lineTo(2809f, 10268f);
		((GeneralPath) shape)
				.curveTo(
						2871f,
						10241f,
						2910f,
						10187f,
						2919f,
						10120f);
		((GeneralPath) shape)
				.curveTo(
						2936f,
						9966f,
						2964f,
						9812f,
						3001f,
						9660f);
		((GeneralPath) shape)
				.curveTo(
						3017f,
						9595f,
						2999f,
						9532f,
						2951f,
						9484f);
		((GeneralPath) shape)
				.lineTo(2200f, 8738f);
		((GeneralPath) shape)
				.curveTo(
						2085f,
						8623f,
						2057f,
						8455f,
						2129f,
						8308f);
		((GeneralPath) shape)
				.curveTo(
						2248f,
						8067f,
						2375f,
						7850f,
						2528f,
						7627f);
		((GeneralPath) shape)
				.curveTo(
						2620f,
						7492f,
						2780f,
						7433f,
						2937f,
						7479f);
		((GeneralPath) shape)
				.lineTo(3953f, 7767f);
		((GeneralPath) shape)
				.curveTo(
						4019f,
						7785f,
						4083f,
						7770f,
						4133f,
						7724f);
		((GeneralPath) shape)
				.curveTo(
						4247f,
						7616f,
						4367f,
						7516f,
						4493f,
						7423f);
		((GeneralPath) shape)
				.curveTo(
						4547f,
						7383f,
						4575f,
						7322f,
						4569f,
						7256f);
		((GeneralPath) shape)
				.lineTo(4472f, 6201f);
		((GeneralPath) shape)
				.curveTo(
						4457f,
						6039f,
						4545f,
						5891f,
						4694f,
						5826f);
		((GeneralPath) shape)
				.curveTo(
						4939f,
						5717f,
						5176f,
						5632f,
						5435f,
						5560f);
		((GeneralPath) shape)
				.curveTo(
						5592f,
						5516f,
						5753f,
						5574f,
						5845f,
						5709f);
		((GeneralPath) shape)
				.lineTo(6438f, 6584f);
		((GeneralPath) shape)
				.curveTo(
						6475f,
						6639f,
						6535f,
						6669f,
						6602f,
						6666f);
		((GeneralPath) shape)
				.curveTo(
						6761f,
						6656f,
						6920f,
						6658f,
						7077f,
						6667f);
		((GeneralPath) shape)
				.curveTo(
						7145f,
						6672f,
						7204f,
						6642f,
						7243f,
						6588f);
		((GeneralPath) shape)
				.lineTo(7846f, 5719f);
		((GeneralPath) shape)
				.curveTo(
						7939f,
						5584f,
						8101f,
						5527f,
						8257f,
						5573f);
		((GeneralPath) shape)
				.curveTo(
						8514f,
						5647f,
						8750f,
						5735f,
						8995f,
						5845f);
		((GeneralPath) shape)
				.curveTo(
						9143f,
						5912f,
						9229f,
						6060f,
						9212f,
						6224f);
		((GeneralPath) shape)
				.lineTo(9104f, 7273f);
		((GeneralPath) shape)
				.curveTo(
						9097f,
						7341f,
						9124f,
						7402f,
						9178f,
						7443f);
		((GeneralPath) shape).lineTo(9178f, 7443f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(6822f, 8352f);
		((GeneralPath) shape)
				.curveTo(
						5585f,
						8352f,
						4582f,
						9356f,
						4582f,
						10592f);
		((GeneralPath) shape)
				.curveTo(
						4582f,
						11828f,
						5585f,
						12832f,
						6822f,
						12832f);
		((GeneralPath) shape)
				.curveTo(
						8058f,
						12832f,
						9061f,
						11828f,
						9061f,
						10592f);
		((GeneralPath) shape)
				.curveTo(
						9061f,
						9356f,
						8058f,
						8352f,
						6822f,
						8352f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if neither approved nor rejected
	 */
	private void paintPending(Graphics2D g) {
		// Fills two rounded vertical bars in translucent white. The transform is saved and
		// restored like the other draw methods.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// Right bar: x 11384 to 14854 (3470 wide) and y 5176 to 15585 (10409 tall). The corner
		// curves span about 868 units.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(12252f, 5176f);
		((GeneralPath) shape)
				.lineTo(13986f, 5176f);
		((GeneralPath) shape)
				.curveTo(
						14465f,
						5176f,
						14854f,
						5567f,
						14854f,
						6044f);
		((GeneralPath) shape)
				.lineTo(14854f, 14718f);
		((GeneralPath) shape)
				.curveTo(
						14854f,
						15195f,
						14464f,
						15585f,
						13986f,
						15585f);
		((GeneralPath) shape)
				.lineTo(12252f, 15585f);
		((GeneralPath) shape)
				.curveTo(
						11775f,
						15585f,
						11384f,
						15195f,
						11384f,
						14718f);
		((GeneralPath) shape)
				.lineTo(11384f, 6044f);
		((GeneralPath) shape)
				.curveTo(
						11384f,
						5565f,
						11773f,
						5176f,
						12252f,
						5176f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		g.setPaint(fillColor);
		g.fill(shape);

		// Left bar, with the same size as the right one at x 6180 to 9649. This leaves a gap of
		// 1735 units between the bars.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(7047f, 5176f);
		((GeneralPath) shape)
				.lineTo(8782f, 5176f);
		((GeneralPath) shape)
				.curveTo(
						9260f,
						5176f,
						9649f,
						5567f,
						9649f,
						6044f);
		((GeneralPath) shape)
				.lineTo(9649f, 14718f);
		((GeneralPath) shape)
				.curveTo(
						9649f,
						15195f,
						9259f,
						15585f,
						8782f,
						15585f);
		((GeneralPath) shape)
				.lineTo(7047f, 15585f);
		((GeneralPath) shape)
				.curveTo(
						6570f,
						15585f,
						6180f,
						15196f,
						6180f,
						14718f);
		((GeneralPath) shape)
				.lineTo(6180f, 6044f);
		((GeneralPath) shape)
				.curveTo(
						6180f,
						5565f,
						6569f,
						5176f,
						7047f,
						5176f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Shape paintet if processe error
	 */
	private void paintProcessedError(Graphics2D g) {
		// Fills a round body with a stub and an inner cut, then a flame-like shape above the stub.
		// Both use the same translucent white.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
		transformations.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		// The round body is centered at (9607, 12914) with radius 5327: 14934 - 9607 = 5327 and
		// 18241 - 12914 = 5327. A stub rises toward the upper right around (14125, 7643). The
		// second sub-path, from (9607, 8652), runs top to left while the outline runs top to
		// right. With the non-zero winding rule it is therefore cut out as a curved gap inside the
		// body.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9607f, 7587f);
		((GeneralPath) shape)
				.curveTo(
						10496f,
						7587f,
						11333f,
						7805f,
						12070f,
						8189f);
		((GeneralPath) shape)
				.lineTo(12620f, 7640f);
		((GeneralPath) shape)
				.curveTo(
						12828f,
						7434f,
						13166f,
						7434f,
						13374f,
						7640f);
		((GeneralPath) shape)
				.lineTo(13750f, 8016f);
		((GeneralPath) shape)
				.lineTo(14125f, 7643f);
		((GeneralPath) shape)
				.curveTo(
						14399f,
						7868f,
						14734f,
						8025f,
						15098f,
						8088f);
		((GeneralPath) shape)
				.curveTo(
						15073f,
						8168f,
						15030f,
						8244f,
						14965f,
						8308f);
		((GeneralPath) shape)
				.lineTo(14504f, 8770f);
		((GeneralPath) shape)
				.lineTo(14880f, 9147f);
		((GeneralPath) shape)
				.curveTo(
						15087f,
						9355f,
						15087f,
						9693f,
						14880f,
						9901f);
		((GeneralPath) shape)
				.lineTo(14331f, 10450f);
		((GeneralPath) shape)
				.curveTo(
						14715f,
						11188f,
						14934f,
						12025f,
						14934f,
						12914f);
		((GeneralPath) shape)
				.curveTo(
						14934f,
						15855f,
						12548f,
						18241f,
						9607f,
						18241f);
		((GeneralPath) shape)
				.curveTo(
						6665f,
						18241f,
						4280f,
						15855f,
						4280f,
						12914f);
		((GeneralPath) shape)
				.curveTo(
						4280f,
						9972f,
						6665f,
						7587f,
						9607f,
						7587f);
		((GeneralPath) shape).lineTo(9607f, 7587f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(9607f, 8652f);
		((GeneralPath) shape)
				.curveTo(
						7253f,
						8652f,
						5345f,
						10560f,
						5345f,
						12914f);
		((GeneralPath) shape)
				.curveTo(
						5345f,
						13075f,
						5353f,
						13233f,
						5372f,
						13390f);
		((GeneralPath) shape)
				.curveTo(
						5388f,
						13550f,
						5467f,
						13680f,
						5600f,
						13769f);
		((GeneralPath) shape)
				.curveTo(
						5731f,
						13861f,
						5881f,
						13888f,
						6036f,
						13846f);
		((GeneralPath) shape)
				.lineTo(6036f, 13846f);
		((GeneralPath) shape)
				.curveTo(
						6294f,
						13779f,
						6460f,
						13536f,
						6430f,
						13272f);
		((GeneralPath) shape)
				.curveTo(
						6417f,
						13155f,
						6410f,
						13035f,
						6410f,
						12914f);
		((GeneralPath) shape)
				.curveTo(
						6410f,
						11149f,
						7842f,
						9718f,
						9607f,
						9718f);
		((GeneralPath) shape)
				.curveTo(
						9725f,
						9718f,
						9841f,
						9724f,
						9955f,
						9736f);
		((GeneralPath) shape)
				.curveTo(
						10219f,
						9766f,
						10462f,
						9598f,
						10529f,
						9340f);
		((GeneralPath) shape)
				.lineTo(10529f, 9340f);
		((GeneralPath) shape)
				.curveTo(
						10569f,
						9185f,
						10542f,
						9035f,
						10451f,
						8904f);
		((GeneralPath) shape)
				.curveTo(
						10359f,
						8772f,
						10229f,
						8694f,
						10069f,
						8677f);
		((GeneralPath) shape)
				.curveTo(
						9918f,
						8661f,
						9763f,
						8652f,
						9607f,
						8652f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		g.setPaint(fillColor);
		g.fill(shape);

		// Flame shape. It runs from its tip at (14934, 2793) down to a base near (15445, 7587) to
		// (15488, 7587), just above the body's stub. It is filled with the white already set,
		// since no new paint is chosen.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(14934f, 2793f);
		((GeneralPath) shape)
				.curveTo(
						16365f,
						3492f,
						17064f,
						4690f,
						17064f,
						5989f);
		((GeneralPath) shape)
				.curveTo(
						17064f,
						6864f,
						16360f,
						7575f,
						15488f,
						7587f);
		((GeneralPath) shape)
				.curveTo(
						15919f,
						7575f,
						16265f,
						7222f,
						16265f,
						6788f);
		((GeneralPath) shape)
				.curveTo(
						16265f,
						6164f,
						15275f,
						5839f,
						15699f,
						5073f);
		((GeneralPath) shape)
				.curveTo(
						15167f,
						5489f,
						14667f,
						6047f,
						14667f,
						6788f);
		((GeneralPath) shape)
				.curveTo(
						14667f,
						7222f,
						15013f,
						7575f,
						15445f,
						7587f);
		((GeneralPath) shape)
				.curveTo(
						14572f,
						7575f,
						13868f,
						6864f,
						13868f,
						5989f);
		((GeneralPath) shape)
				.curveTo(
						13868f,
						4391f,
						15666f,
						4191f,
						14934f,
						2793f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(transformations.poll());
	}

	/**
	 * Displays the storno result
	 */
	public void paintStorno(Graphics2D g) {
		// Public, unlike most draw methods, so it can be called with any Graphics2D. It applies
		// only its own 0.037795 scale, so a caller that wants icon-sized output must first scale
		// the graphics as paintIcon does. The caller's transform is restored before returning.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> lnkTransforms = new LinkedList<AffineTransform>();
		// Holds only the caller's transform. Polling it back at the end leaves the Graphics2D with
		// the transform it arrived with.
		lnkTransforms.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		// Later fills in this method set no paint, so they are also translucent white.
		g.setPaint(fillColor);
		g.fill(shape);

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// Looped arrow. It is a rounded band with an outer edge at x 2945 to 18202 and y 6795 to
		// 15513, and an inner opening at x 5125 to 16023 and y 8974 to 13333. The band ends in an
		// arrowhead that points left, with its tip near x 8210 around y 7897.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(7304f, 13333f);
		((GeneralPath) shape)
				.lineTo(13840f, 13333f);
		((GeneralPath) shape)
				.curveTo(
						14430f,
						13327f,
						14965f,
						13115f,
						15384f,
						12695f);
		((GeneralPath) shape)
				.curveTo(
						15779f,
						12301f,
						16023f,
						11757f,
						16023f,
						11154f);
		((GeneralPath) shape)
				.curveTo(
						16023f,
						10551f,
						15779f,
						10006f,
						15384f,
						9613f);
		((GeneralPath) shape)
				.curveTo(
						14991f,
						9218f,
						14446f,
						8974f,
						13843f,
						8974f);
		((GeneralPath) shape)
				.lineTo(11663f, 8974f);
		((GeneralPath) shape)
				.lineTo(12833f, 10144f);
		((GeneralPath) shape)
				.curveTo(
						12912f,
						10224f,
						12935f,
						10336f,
						12891f,
						10440f);
		((GeneralPath) shape)
				.curveTo(
						12849f,
						10544f,
						12753f,
						10607f,
						12641f,
						10609f);
		((GeneralPath) shape)
				.lineTo(11212f, 10621f);
		((GeneralPath) shape)
				.curveTo(
						10912f,
						10623f,
						10654f,
						10514f,
						10441f,
						10301f);
		((GeneralPath) shape)
				.lineTo(8421f, 8281f);
		((GeneralPath) shape)
				.curveTo(
						8210f,
						8070f,
						8210f,
						7723f,
						8421f,
						7512f);
		((GeneralPath) shape)
				.lineTo(10441f, 5490f);
		((GeneralPath) shape)
				.curveTo(
						10654f,
						5279f,
						10912f,
						5174f,
						11212f,
						5172f);
		((GeneralPath) shape)
				.lineTo(12641f, 5160f);
		((GeneralPath) shape)
				.curveTo(
						12751f,
						5158f,
						12849f,
						5225f,
						12891f,
						5329f);
		((GeneralPath) shape)
				.curveTo(
						12935f,
						5432f,
						12912f,
						5545f,
						12833f,
						5625f);
		((GeneralPath) shape)
				.lineTo(11663f, 6795f);
		((GeneralPath) shape)
				.lineTo(13840f, 6795f);
		((GeneralPath) shape)
				.curveTo(
						14984f,
						6779f,
						16120f,
						7265f,
						16925f,
						8072f);
		((GeneralPath) shape)
				.curveTo(
						17713f,
						8860f,
						18202f,
						9950f,
						18202f,
						11154f);
		((GeneralPath) shape)
				.curveTo(
						18202f,
						12358f,
						17713f,
						13447f,
						16925f,
						14236f);
		((GeneralPath) shape)
				.curveTo(
						16137f,
						15024f,
						15047f,
						15513f,
						13843f,
						15513f);
		((GeneralPath) shape)
				.lineTo(7304f, 15513f);
		((GeneralPath) shape)
				.curveTo(
						6100f,
						15513f,
						5011f,
						15024f,
						4222f,
						14236f);
		((GeneralPath) shape)
				.curveTo(
						3434f,
						13447f,
						2945f,
						12358f,
						2945f,
						11154f);
		((GeneralPath) shape)
				.curveTo(
						2945f,
						9950f,
						3434f,
						8860f,
						4222f,
						8072f);
		((GeneralPath) shape)
				.curveTo(
						5011f,
						7283f,
						6100f,
						6795f,
						7304f,
						6795f);
		((GeneralPath) shape)
				.lineTo(8367f, 6795f);
		((GeneralPath) shape)
				.lineTo(8036f, 7125f);
		((GeneralPath) shape)
				.curveTo(
						7612f,
						7551f,
						7612f,
						8242f,
						8036f,
						8666f);
		((GeneralPath) shape)
				.lineTo(8345f, 8974f);
		((GeneralPath) shape)
				.lineTo(7304f, 8974f);
		((GeneralPath) shape)
				.curveTo(
						6701f,
						8974f,
						6157f,
						9218f,
						5763f,
						9613f);
		((GeneralPath) shape)
				.curveTo(
						5368f,
						10006f,
						5125f,
						10551f,
						5125f,
						11154f);
		((GeneralPath) shape)
				.curveTo(
						5125f,
						11757f,
						5368f,
						12301f,
						5763f,
						12695f);
		((GeneralPath) shape)
				.curveTo(
						6157f,
						13090f,
						6701f,
						13333f,
						7304f,
						13333f);
		((GeneralPath) shape).lineTo(7304f, 13333f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(lnkTransforms.poll());
	}

	/**
	 * Displays the rejected result
	 */
	public void paintRejected(Graphics2D g) {
		// Public like paintStorno, with the same rule: it scales only by its own factor and puts
		// the caller's transform back before returning.
		Shape shape = null;
		float origAlpha = 1.0f;
		// Make a copy of the original graphics to back up the history of
		// transformations for
		// each shape
		LinkedList<AffineTransform> lnkTransforms = new LinkedList<AffineTransform>();
		// The transform saved here is the one restored after the cross is filled.
		lnkTransforms.offer(g.getTransform());
		// create a scale transform and assign it to the graphics
		g.transform(new AffineTransform(0.037795275590551f, 0f, 0f,
				0.037795275590551f, 0f, 0.00003690945251647937f));

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape).closePath();
		((GeneralPath) shape)
				.moveTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.lineTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape).closePath();
		// fill the shape
		Color fillColor = SwingXUtilities.getAlphaColor(Color.WHITE, 220);
		// Later fills reuse this translucent white, because none of them sets a paint.
		g.setPaint(fillColor);
		g.fill(shape);

		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(9857f, 10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape)
				.curveTo(
						9857f,
						10367f,
						9857f,
						10367f,
						9857f,
						10367f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);

		// X-shaped cross centered at (10735, 10765). Its four inner notches sit 2038 units from
		// the center, at (10735, 8727), (12773, 10765), (10735, 12803) and (8697, 10765). The arm
		// ends reach from about x 4784 to 16687 and y 4814 to 16717.
		shape = new GeneralPath();
		((GeneralPath) shape)
				.moveTo(15171f, 5011f);
		((GeneralPath) shape)
				.lineTo(16490f, 6329f);
		((GeneralPath) shape)
				.curveTo(
						16687f,
						6527f,
						16687f,
						6852f,
						16490f,
						7049f);
		((GeneralPath) shape)
				.lineTo(12773f, 10765f);
		((GeneralPath) shape)
				.lineTo(16490f, 14482f);
		((GeneralPath) shape)
				.curveTo(
						16687f,
						14679f,
						16687f,
						15004f,
						16490f,
						15201f);
		((GeneralPath) shape)
				.lineTo(15171f, 16520f);
		((GeneralPath) shape)
				.curveTo(
						14974f,
						16717f,
						14649f,
						16717f,
						14451f,
						16520f);
		((GeneralPath) shape)
				.lineTo(10735f, 12803f);
		((GeneralPath) shape)
				.lineTo(7019f, 16520f);
		((GeneralPath) shape)
				.curveTo(
						6822f,
						16717f,
						6497f,
						16717f,
						6299f,
						16520f);
		((GeneralPath) shape)
				.lineTo(4981f, 15201f);
		((GeneralPath) shape)
				.curveTo(
						4784f,
						15004f,
						4784f,
						14679f,
						4981f,
						14482f);
		((GeneralPath) shape)
				.lineTo(8697f, 10765f);
		((GeneralPath) shape)
				.lineTo(4981f, 7049f);
		((GeneralPath) shape)
				.curveTo(
						4784f,
						6852f,
						4784f,
						6527f,
						4981f,
						6329f);
		((GeneralPath) shape)
				.lineTo(6299f, 5011f);
		((GeneralPath) shape)
				.curveTo(
						6497f,
						4814f,
						6822f,
						4814f,
						7019f,
						5011f);
		((GeneralPath) shape)
				.lineTo(10735f, 8727f);
		((GeneralPath) shape)
				.lineTo(14451f, 5011f);
		((GeneralPath) shape)
				.curveTo(
						14649f,
						4814f,
						14974f,
						4814f,
						15171f,
						5011f);
		((GeneralPath) shape).closePath();

		// fill the shape
		g.fill(shape);
		// Restore original graphics
		g.setTransform(lnkTransforms.poll());
	}

	/**
	 * Translates a color name (e.g. from an image file name) or a one letter
	 * color code to a hex string
	 */
	public String translateColor(String nonHexColor) {
		// Works in two modes chosen by a ".png" suffix. With the suffix, it maps a
		// case-insensitive color name; without it, it maps an exact one-letter code. Every path
		// assigns a '#'-prefixed value, and anything unrecognized becomes "#cc0000".
		String translatedColor = new String();

		// endsWith is case-sensitive, so "seal_red.PNG" skips this branch. It reaches the
		// one-letter switch and ends as the default red.
		if (nonHexColor.endsWith(".png")) {
			// Removes the four characters of ".png". For example, "seal_Blue.png" becomes
			// "seal_Blue".
			nonHexColor = nonHexColor.substring(0, nonHexColor.length() - 4);
			// Uses the last underscore, so "my_seal_green.png" yields "green". A name with no
			// underscore keeps its whole stem, and "icon.png" becomes "icon", which matches no
			// color and falls to red.
			int nIndex = nonHexColor.lastIndexOf("_");

			if (nIndex > -1) {
				nonHexColor = nonHexColor.substring(nIndex + 1);
			}
			// Names are compared ignoring case, so "Blue" and "BLUE" both give "#150080". The
			// names must match exactly as written here, including "violett".
			if (nonHexColor.equalsIgnoreCase("red")) {
				translatedColor = "#cc0000";
			} else if (nonHexColor.equalsIgnoreCase("green")) {
				translatedColor = "#096600";
			} else if (nonHexColor.equalsIgnoreCase("blue")) {
				translatedColor = "#150080";
			} else if (nonHexColor.equalsIgnoreCase("yellow")) {
				translatedColor = "#e6bd19";
			} else if (nonHexColor.equalsIgnoreCase("brown")) {
				translatedColor = "#8f5f3d";
			} else if (nonHexColor.equalsIgnoreCase("orange")) {
				translatedColor = "#ff7b00";
			} else if (nonHexColor.equalsIgnoreCase("violett")) {
				translatedColor = "#ab00b8";
			} else if (nonHexColor.equalsIgnoreCase("black")) {
				translatedColor = "#000000";
			} else if (nonHexColor.equalsIgnoreCase("gray")) {
				translatedColor = "#cccccc";
			}

			else {
				// Any other name, including an empty stem from a bare ".png", gets the default
				// red.
				translatedColor = "#cc0000";
			}

		} else {
			// The switch compares the whole string, with case. Only the single upper-case letters
			// listed match: "r" or "Red" fall to the default red, and names such as black or gray
			// have no letter code.
			switch (nonHexColor) {

			case "R":
				translatedColor = "#cc0000";
				break;
			case "G":
				translatedColor = "#096600";
				break;
			case "B":
				translatedColor = "#150080";
				break;
			case "Y":
				translatedColor = "#e6bd19";
				break;
			// "W" maps to the same value as "brown" in the file-name branch.
			case "W":
				translatedColor = "#8f5f3d";
				break;
			case "O":
				translatedColor = "#ff7b00";
				break;
			case "V":
				translatedColor = "#ab00b8";
				break;
			default:
				// Every unknown code becomes "#cc0000", the same red as "R" and the default
				// constructor color.
				translatedColor = "#cc0000";
			}
		}

		// The value always starts with '#', so the constructor can store it directly for
		// Color.decode.
		return translatedColor;
	}

	/**
	 * Required by ResizableIcon. It changes the size reported by the getters and makes the next
	 * paintIcon render at the new size.
	 */
	@Override
	public void setDimension(Dimension dimension) {
		width = dimension.width;
		height = dimension.height;
		// Dropping the cache is what makes the new size take effect. Without it, paintIcon would
		// keep drawing the old image while getIconWidth and getIconHeight report the new size. The
		// fields are set before the next paint reads them to build the image and compute coef.
		image = null;

	}

}
