/*
 * Implements a simple paint canvas that records mouse gestures as draw commands and replays them
 * on every repaint, over an optional background image and an optional signature guide line. A
 * mouse press stores the start point. A drag moves the end point, and in freehand mode it also
 * records one segment per event. A release records one shape command, while polygon vertices build
 * up until flushPolygonBuffer turns them into a single command. Undo and redo move commands
 * between two stacks and the replayed list. The drawing can be saved as a ';'-separated string
 * through getValue and setValue, or as a Java-serialized file with a JPEG snapshot, and reading
 * such a file accepts only classes from a fixed list of package prefixes.
 */
package com.jaltelio.swingx.common;

import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import java.util.Base64;

/**
 * A rudimentary painting canvas.
 * Set a draw mode with setDrawMode(mode), a brushstroke with setStroke(strokewidth) and a draw colour with 
 * setForeGroundColor(Color) and you're ready to draw
 */

public class CanvasPanel extends JPanel implements MouseListener, MouseMotionListener, Serializable {

	/**
	 * Mode codes. Shape commands store the SOLID_ variants, which are chosen from solidMode on
	 * release, while drawMode itself normally holds the outline codes. These numbers are also
	 * written into the text form, so changing them changes how saved strings read back.
	 */
	public static final int LINE = 1;
	public static final int SQUARE = 2;
	public static final int OVAL = 3;
	public static final int POLYGON = 4;
	public static final int ROUND_RECT = 5;
	public static final int FREE_HAND = 6; 
	public static final int SOLID_SQUARE = 22;
	public static final int SOLID_OVAL = 33;
	public static final int SOLID_POLYGON = 44;
	public static final int SOLID_ROUND_RECT = 55;

	/**
	 * These are compared with nAlignment in paintComponent. Any other value leaves the image at x
	 * = 0, the same as left alignment.
	 */
	public static int ALIGNMENT_LEFT = 0;

	public static int ALIGNMENT_RIGHT = 1;

	public static int ALIGNMENT_CENTER = 2;

	/**
	 * Package prefixes, each ending in a dot, that isCanvasFileClass accepts while a canvas file
	 * is read.
	 */
	private static final String[] CANVAS_FILE_PACKAGES = { "java.lang.", "java.util.", "java.awt.",
			"java.beans.", "javax.swing.", "javax.accessibility.", "com.jaltelio." };

	/**
	 * Reused holder for file saves and opens: element 0 is the command list and element 1 is the
	 * background Color.
	 */
	protected Vector<Object> vFile;
	/**
	 * Parallel vertex lists for the polygon being collected, where index i in each list forms one
	 * point. They are cleared only by flushPolygonBuffer.
	 */
	protected Vector<Integer> xPolygon;
	protected Vector<Integer> yPolygon;
	/**
	 * Commands replayed in order by redrawVectorBuffer, so later commands paint over earlier ones.
	 * undo removes the last element.
	 */
	protected Vector<DrawCommand> commandVector;
	/**
	 * undoStack grows in step with commandVector on each new command. redoStack receives what undo
	 * pops.
	 */
	private Stack<DrawCommand> undoStack;
	private Stack<DrawCommand> redoStack;
	private Color foreGroundColor;
	private Color backGroundColor;

	/**
	 * x1/y1 hold the press point and x2/y2 the latest drag point for the live preview. All are
	 * reset to 0 on release, which collapses the preview to zero size at the origin.
	 */
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	/**
	 * Endpoints of the current freehand segment. Each drag shifts the old end into the start.
	 */
	private int linex1;
	private int linex2;
	private int liney1;
	private int liney2;
	/**
	 * 0 matches no mode, so nothing is drawn or recorded until setDrawMode is called.
	 */
	private int drawMode = 0;
	private int stroke = 1;
	private boolean solidMode;
	private boolean polygonBuffer;
	private File fileName;

	private BufferedImage image = null;
	private int zoomFactor = 100;
	/**
	 * Image scale as a percentage of its pixel size, used by paintComponent and written by
	 * getValue.
	 */
	private int nScale = 100;
	private int nAlignment = 0;
	
	private JPanel parentPanel = null;
	/**
	 * Set when an image is loaded through openImage or setValue. Only then does getValue embed the
	 * image and scale.
	 */
	private boolean customImage = false;
	private boolean signatureLinePainted = false;

	public CanvasPanel() {
		xPolygon = new Vector<Integer>();
		yPolygon = new Vector<Integer>();
		commandVector = new Vector<DrawCommand>();
		vFile = new Vector<Object>();

		// The panel is its own listener, so its mouse handlers drive all drawing.
		addMouseListener(this);
		addMouseMotionListener(this);
		solidMode = false;
		polygonBuffer = false;
		foreGroundColor = Color.black;
		backGroundColor = SystemColor.window;
		setBackground(backGroundColor);
		undoStack = new Stack<DrawCommand>();
		redoStack = new Stack<DrawCommand>();

		repaint();
	}
 	
	public void setParentPanel(JPanel parentPanel) {
		this.parentPanel = parentPanel;
	}
	

	/**
	 * Puts the press point into both the shape start and the freehand segment, so the first
	 * freehand segment starts exactly where the button went down.
	 */
	public void mousePressed(MouseEvent event) {

		int x = event.getX();
		linex2 = x;
		linex1 = x;
		x1 = x;
		int y = event.getY();
		liney2 = y;
		liney1 = y;
		y1 = y;
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
	}

	/**
	 * Each shape mode builds two equal but separate DrawCommand objects: one is pushed for undo
	 * and one is appended for replay. FREE_HAND records nothing here because its segments were
	 * already recorded while dragging.
	 */
	public void mouseReleased(MouseEvent event) {


		// A line keeps its direction from the press point to the release point, with no corner
		// reordering.
		if (drawMode == LINE) {
			undoStack.push(new DrawCommand(LINE, new Coordinate(x1, y1, event
					.getX(), event.getY(), foreGroundColor, stroke)));
			commandVector.addElement(new DrawCommand(LINE, new Coordinate(x1,
					y1, event.getX(), event.getY(), foreGroundColor, stroke)));

		}

		if (drawMode == SQUARE) {
			if (solidMode == true) {
				// The press point is stored first only when the release lies right of and below
				// it. In every other case the release point is stored first. redrawVectorBuffer
				// then draws from the smaller of each coordinate pair, with the absolute
				// differences as width and height.
				if (x1 <= event.getX() && y1 <= event.getY()) {
					undoStack.push(new DrawCommand(SOLID_SQUARE,
							new Coordinate(x1, y1, event.getX(), event.getY(),
									foreGroundColor, stroke)));
					commandVector
							.addElement(new DrawCommand(SOLID_SQUARE,
									new Coordinate(x1, y1, event.getX(), event
											.getY(), foreGroundColor, stroke)));
				} else {
					undoStack.push(new DrawCommand(SOLID_SQUARE,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
					commandVector.addElement(new DrawCommand(SOLID_SQUARE,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
				}
			} else {
				if (x1 <= event.getX() && y1 <= event.getY()) {
					undoStack.push(new DrawCommand(SQUARE, new Coordinate(x1,
							y1, event.getX(), event.getY(), foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(SQUARE,
							new Coordinate(x1, y1, event.getX(), event.getY(),
									foreGroundColor, stroke)));
				} else {
					undoStack.push(new DrawCommand(SQUARE, new Coordinate(event
							.getX(), event.getY(), x1, y1, foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(SQUARE,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
				}
			}

		}
		if (drawMode == OVAL) {

			if (solidMode == true) {
				// Corners are ordered the same way as for squares. redrawVectorBuffer normalizes
				// them anyway.
				if (x1 <= event.getX() && y1 <= event.getY()) {
					undoStack.push(new DrawCommand(SOLID_OVAL, new Coordinate(
							x1, y1, event.getX(), event.getY(), foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(SOLID_OVAL,
							new Coordinate(x1, y1, event.getX(), event.getY(),
									foreGroundColor, stroke)));
				} else {
					undoStack.push(new DrawCommand(SOLID_OVAL, new Coordinate(
							event.getX(), event.getY(), x1, y1, foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(SOLID_OVAL,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
				}
			} else {
				if (x1 <= event.getX() && y1 <= event.getY()) {
					undoStack.push(new DrawCommand(OVAL, new Coordinate(x1, y1,
							event.getX(), event.getY(), foreGroundColor, stroke)));
					commandVector.addElement(new DrawCommand(OVAL,
							new Coordinate(x1, y1, event.getX(), event.getY(),
									foreGroundColor, stroke)));
				} else {
					undoStack.push(new DrawCommand(OVAL, new Coordinate(event
							.getX(), event.getY(), x1, y1, foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(OVAL,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
				}
			}

		}

		// Each release adds one vertex. The shape is recorded only when flushPolygonBuffer is
		// called.
		if (drawMode == POLYGON || drawMode == SOLID_POLYGON) {
			
			xPolygon.add(new Integer(event.getX()));
			yPolygon.add(new Integer(event.getY()));
			polygonBuffer = true;
			
			repaint();
			
		}

		if (drawMode == ROUND_RECT ) {
			if (solidMode == true) {
				if (x1 <= event.getX() && y1 <= event.getY()) {
					undoStack.push(new DrawCommand(SOLID_ROUND_RECT,
							new Coordinate(x1, y1, event.getX(), event.getY(),
									foreGroundColor, stroke)));
					commandVector
							.addElement(new DrawCommand(SOLID_ROUND_RECT,
									new Coordinate(x1, y1, event.getX(), event
											.getY(), foreGroundColor, stroke)));
				} else {
					undoStack.push(new DrawCommand(SOLID_ROUND_RECT,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
					commandVector.addElement(new DrawCommand(SOLID_ROUND_RECT,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
				}
			} else {
				if (x1 <= event.getX() && y1 <= event.getY()) {
					undoStack.push(new DrawCommand(ROUND_RECT, new Coordinate(
							x1, y1, event.getX(), event.getY(), foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(ROUND_RECT,
							new Coordinate(x1, y1, event.getX(), event.getY(),
									foreGroundColor, stroke)));
				} else {
					undoStack.push(new DrawCommand(ROUND_RECT, new Coordinate(
							event.getX(), event.getY(), x1, y1, foreGroundColor,
							stroke)));
					commandVector.addElement(new DrawCommand(ROUND_RECT,
							new Coordinate(event.getX(), event.getY(), x1, y1,
									foreGroundColor, stroke)));
				}
			}
		}

		// Zeroing the drag state stops paintComponent from previewing the finished shape again on
		// top of its recorded copy.
		linex2 = 0;
		x2 = 0;
		linex1 = 0;
		x1 = 0;
		liney2 = 0;
		y2 = 0;
		liney1 = 0;
		y1 = 0;
	}

	public void mouseEntered(MouseEvent event) {
		// Crosshair while the pointer is over the canvas; mouseExited restores the default cursor.
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void mouseExited(MouseEvent event) {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * In freehand mode every drag event records one short segment. For example, press (10,10) then
	 * drags to (12,11) and (15,13) record (10,10)-(12,11) and (12,11)-(15,13), and undo removes
	 * them one at a time.
	 */
	public void mouseDragged(MouseEvent event) {

		x2 = event.getX();
		y2 = event.getY();
		if (drawMode == FREE_HAND) {
			linex1 = linex2;
			liney1 = liney2;
			linex2 = x2;
			liney2 = y2;
			undoStack.push(new DrawCommand(FREE_HAND, new Coordinate(linex1,
					liney1, linex2, liney2, foreGroundColor, stroke)));
			commandVector.addElement(new DrawCommand(FREE_HAND,
					new Coordinate(linex1, liney1, linex2, liney2,
							foreGroundColor, stroke)));

		}
		// Repaints on every drag so the live shape preview follows the pointer.
		repaint();
	}

	/**
	 * Paints in this order: the background through super, the scaled image, the signature line,
	 * the recorded commands, then the live preview. myCreateImage also calls this method to build
	 * the file snapshot.
	 */
	public void paintComponent(Graphics g) {
		
		Graphics2D g2 = (Graphics2D)g;
		
		// store initial stroke
		Stroke defaultStroke = g2.getStroke();

		super.paintComponent(g2);
		
		// if an image exists paint it
		if (image != null) {
			// nScale is a percentage, so scale 50 with a 400x300 image draws it at 200x150.
			int nImageWidth = nScale * image.getWidth() / 100;
			int nImageHeight = nScale * image.getHeight() / 100;
			
			int nX = 0, nY = 0;
			
			// nY is always 0. For example, a 500-wide panel and a 200-wide image give nX 300 for
			// right alignment and 150 for center.
			if (nAlignment != ALIGNMENT_LEFT) {
		
				int nPanelWidth = getWidth();
		
				if (nAlignment == ALIGNMENT_RIGHT) {
					nX = nPanelWidth - nImageWidth;
				} else if (nAlignment == ALIGNMENT_CENTER) {
					nX = (nPanelWidth - nImageWidth) / 2;
				}
		
			}
			g.drawImage(image, nX, nY, nImageWidth, nImageHeight, this);
		}
		
		// Draw a signature line if required
		
		if (signatureLinePainted) {
			g2.setColor(Color.LIGHT_GRAY);
			g2.setStroke(new BasicStroke(2F));

			// A light grey line at two thirds of the height, inset 10 px on each side. For
			// example, a height of 90 puts it at y 60.
			g2.drawLine(10, 2 * getHeight() / 3, getWidth() - 10, 2 * getHeight() / 3);
		}

		// draw commands
		redrawVectorBuffer(g2);

		// set current stroke and colour
		g2.setColor(foreGroundColor);
		// The preview uses the current colour and brush. Recorded commands set their own colour
		// and brush in redrawVectorBuffer.
		g2.setStroke(new BasicStroke(stroke));
		
		// These doodles are drawn from the current drag locations
		// line
		if (drawMode == LINE) {
			g2.drawLine(x1, y1, x2, y2);
		}

		// shapes are drawn from the upper left of the dragged area, in any drag direction
		int left = Math.min(x1, x2);
		int top = Math.min(y1, y2);
		int width = Math.abs(x2 - x1);
		int height = Math.abs(y2 - y1);

		// oval
		if (drawMode == OVAL) {
			if (solidMode == true) {
				g2.fillOval(left, top, width, height);
			} else {
				g2.drawOval(left, top, width, height);
			}
		}
		// round rect
		if (drawMode == ROUND_RECT) {
			if (solidMode == true) {
				g2.fillRoundRect(left, top, width, height, 25, 25);
			} else {
				g2.drawRoundRect(left, top, width, height, 25, 25);
			}
		}
		// rectangle
		if (drawMode == SQUARE) {
			if (solidMode == true) {
				g2.fillRect(left, top, width, height);
			} else {
				g2.drawRect(left, top, width, height);
			}
		}
		// polygon
		if (drawMode == POLYGON || drawMode == SOLID_POLYGON) {
			
			// While points are being collected the preview is an open polyline. The closing edge
			// appears only after flushing, when redrawVectorBuffer uses drawPolygon or
			// fillPolygon.
			int xPos[] = new int[xPolygon.size()];
			int yPos[] = new int[yPolygon.size()];
			for (int count = 0; count < xPos.length; count++) {
				xPos[count] = xPolygon.elementAt(count).intValue();
				yPos[count] = yPolygon.elementAt(count).intValue();
			}
			

			g2.drawPolyline(xPos, yPos, xPos.length);
			// Set on every paint in polygon mode, even before any vertex exists.
			polygonBuffer = true;
		}
		// freehand
		if (drawMode == FREE_HAND) {
			// Only the newest segment is previewed here; older segments come from the recorded
			// commands.
			g2.drawLine(linex1, liney1, linex2, liney2);
		}
		
		// Restore stroke
		g2.setStroke(defaultStroke);

	}
	

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public int getDrawMode() {
		return drawMode;
	}

	public void setStroke(int stroke) {
		// Read when each command is created and stored in it, so changing the width does not alter
		// shapes already drawn.
		this.stroke = stroke;
		
	}
	
	public int getStroke() {
		return stroke;
	}
	
	public void setSolidMode(Boolean inSolidMode) {
		// The Boolean is auto-unboxed. It is read on mouse release for shapes and in
		// flushPolygonBuffer for polygons.
		solidMode = inSolidMode;
	}
	
	public Boolean getSolidMode() {
		return solidMode;
	}
	
	public void setForeGroundColor(Color inputColor) {
		// Each new command captures this colour, so changing it does not recolour existing
		// commands.
		foreGroundColor = inputColor;
	}
	
	public Color getForeGroundColor() {
		return foreGroundColor;
	}
	
	public void setBackGroundColor(Color inputColor) {
		backGroundColor = inputColor;
		// Also sets the Swing background, which super.paintComponent fills before anything else is
		// drawn.
		setBackground(backGroundColor);
	}
	
	public Color getBackGroundColor() {
		return backGroundColor;
	}

	/**
	 * Pops the undo stack and drops the last replayed command. This relies on both having grown in
	 * step. When there is nothing to undo it only shows a dialog.
	 */
	public void undo() {

		DrawCommand tempInfo;
		if (undoStack.isEmpty() == true) {
			
			JOptionPane.showMessageDialog(null, "Can't Undo", "Painter",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			tempInfo = undoStack.pop();
			commandVector.remove(commandVector.size() - 1);
			redoStack.push(tempInfo);
		}
		repaint();
	}

	public void redo() {

		DrawCommand tempInfo;
		if (redoStack.isEmpty() == true) {
			
			JOptionPane.showMessageDialog(null, "Can't Redo", "Painter",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			tempInfo = redoStack.pop();
			// The same object goes back into both the list and the undo stack.
			commandVector.addElement(tempInfo);
			undoStack.push(tempInfo);
		}
		repaint();
	}

	/**
	 * Clears only the commands and the history. The background image, the background colour and
	 * any collected polygon points stay.
	 */
	public void clearCanvas() {
		commandVector.clear();
		undoStack.clear();
		redoStack.clear();
		repaint();
	}
	
	// Return the graphic information as a ";" separated string
	public String getValue() {
		
		StringBuffer valueStringBuffer = new StringBuffer();
		
		// getRGB includes the alpha byte, so opaque colours come out as negative numbers.
		valueStringBuffer.append(String.valueOf(backGroundColor.getRGB()));
		

		Iterator<DrawCommand> commandIterator = commandVector.iterator();
		while (commandIterator.hasNext()) {
			
			// append current graphics items as token
			valueStringBuffer.append(";");
			
			valueStringBuffer.append((commandIterator.next()).toString());
		}
		
		if (hasCustomImage()) {
			try {
				valueStringBuffer.append(";image:");
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// The image is stored as JPEG, a lossy format, so it is recompressed on each round
				// trip.
				ImageIO.write(image, "jpeg", byteArrayOutputStream);
				byte[] imageData = byteArrayOutputStream.toByteArray();

				// The MIME encoder inserts line breaks but never ';', so the base64 text stays one
				// token when setValue splits on ';'.
				String sImage = Base64.getMimeEncoder().encodeToString(imageData);

				valueStringBuffer.append(sImage);
				valueStringBuffer.append(";scale:");
				valueStringBuffer.append(String.valueOf(getScale()));
			} catch (Exception ex) {
				
			}
		}
		
		return valueStringBuffer.toString();
	
	}

	/**
	 * The first token is always read as the background colour. A non-numeric first token throws
	 * NumberFormatException. The undo and redo stacks are emptied.
	 */
	public void setValue(String sValue) {
		

		commandVector.clear();
		undoStack.clear();
		redoStack.clear();
		// StringTokenizer skips empty tokens, so repeated ';' separators produce no empty
		// commands.
		StringTokenizer tokenizer = new StringTokenizer(sValue, ";");
		int nCount = 0;
		while (tokenizer.hasMoreTokens()) {
			// each token is a serialized draw command, reconstruct it
			String token = tokenizer.nextToken();
			
					
			if (nCount == 0) {
				// Reads the signed ARGB value that getValue writes. new Color(int) ignores the
				// alpha byte.
				int nColor = Integer.parseInt(token);

				backGroundColor = new Color(nColor);

			} else {
			
				if (token.startsWith("image:")) {
					try {
						// Removes the six-character "image:" prefix. The MIME decoder then skips
						// the line separators that the encoder added.
						token = token.substring(6);
						
						byte[] imageData = Base64.getMimeDecoder()
								.decode(token);

						
						image = ImageIO
								.read(new ByteArrayInputStream(imageData));
						
						// Stores the image, repaints, and marks it as custom so a later getValue
						// writes it out again.
						setImage(image);
						setCustomImage(true);

						
					} catch (Exception ex) {
						
						System.out.println(ex);
					}
					
				} else if (token.startsWith("scale:")) {
				
					// Removes the six-character "scale:" prefix. A non-numeric value throws
					// NumberFormatException out of setValue.
					String sScale = token.substring(6);
					
					setScale(Integer.parseInt(sScale));
					
				}else {
				
					// Any other token must be a DrawCommand string. A malformed one throws out of
					// setValue, leaving only the commands parsed before it.
					commandVector.addElement(new DrawCommand(token));
				}
				
				
			}
			nCount++;
		}
		
		repaint();
		
	}

	/**
	 * Writes a serialized Vector of [commandVector, background Color]. It also writes a JPEG
	 * snapshot beside it, named by appending ".jpg" to the file name. A failed canvas write is
	 * reported and skips the snapshot; snapshot write failures are silent.
	 * With no file chosen yet it falls back to the save dialog.
	 */
	public void saveCanvasToFile() {
		if (fileName != null) {
			vFile.clear();
			vFile.addElement(commandVector);
			// Stores a plain Color built from the RGB value, so a SystemColor background is
			// written as its current RGB.
			vFile.addElement(new Color(backGroundColor.getRGB()));

			// The snapshot is rendered through paintComponent, so it includes the image, the
			// signature line and any live preview. A panel with zero width or height makes
			// BufferedImage throw before anything is written.
			RenderedImage rendImage = myCreateImage();

			// try-with-resources closes both streams whether or not the write succeeds.
			try (FileOutputStream fos = new FileOutputStream(fileName);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(vFile);
				oos.flush();
				JOptionPane.showMessageDialog(null, "File Saved", "Painter",
						JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Can't Save File", "Painter",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				// The snapshot name appends to the full path, so "drawing.cnv" gives
				// "drawing.cnv.jpg".
				File file = new File(fileName.toString() + ".jpg");
				ImageIO.write(rendImage, "jpg", file);
			} catch (IOException e) {
			}

		} else {
			saveAsCanvasToFile();
		}
		repaint();
	}

	/**
	 * Asks for a file, then saves in the same two-file form as saveCanvasToFile. The chosen file
	 * is kept for later plain saves when the canvas write succeeds.
	 */
	public void saveAsCanvasToFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int result = fileChooser.showSaveDialog(null);
		// Only CANCEL_OPTION returns early here.
		if (result == JFileChooser.CANCEL_OPTION) {
			return;
		}
		fileName = fileChooser.getSelectedFile();
		if ((fileName == null) || (fileName.getName().equals(""))) {
			JOptionPane.showMessageDialog(null, "Invalid File Name", "Painter",
					JOptionPane.ERROR_MESSAGE);
		} else {
			vFile.removeAllElements();
			vFile.addElement(commandVector);
			vFile.addElement(new Color(backGroundColor.getRGB()));

			RenderedImage rendImage = myCreateImage();

			try (FileOutputStream fos = new FileOutputStream(fileName);
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(vFile);
				oos.flush();
				JOptionPane.showMessageDialog(null, "File Saved", "Painter",
						JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Can't Save File", "Painter",
						JOptionPane.ERROR_MESSAGE);
				// Forgetting the file makes the next saveCanvasToFile call open the dialog again.
				fileName = null;
				return;
			}

			try {
				File file = new File(fileName.toString() + ".jpg");
				ImageIO.write(rendImage, "jpg", file);
			} catch (IOException e) {
			}

		}
		repaint();
	}

	/**
	 * Replaces the commands and background with those from a file written by the save methods.
	 * Undo history starts empty.
	 */
	public void openCanvasFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int result = fileChooser.showOpenDialog(null);
		if (result == JFileChooser.CANCEL_OPTION) {
			return;
		}
		fileName = fileChooser.getSelectedFile();
		if (fileName != null) {

			try {
				FileInputStream fis = new FileInputStream(fileName);
				// resolveClass sees every class named in the stream before it is loaded. A
				// rejected name raises InvalidClassException, which ends up in the catch below.
				ObjectInputStream ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isCanvasFileClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"Unexpected class in canvas file");
						}
						return super.resolveClass(desc);
					}
				};
				// Expects the layout that the save methods write: element 0 is the command list
				// and element 1 is the Color.
				vFile = (Vector<Object>) ois.readObject();
				// Clears the current list and both stacks before the loaded list replaces
				// commandVector.
				clearCanvas();
				commandVector = (Vector<DrawCommand>) vFile.elementAt(0);
				backGroundColor = (Color) vFile.elementAt(1);
				setBackground(backGroundColor);
			} catch (Exception exp) {
				JOptionPane.showMessageDialog(null, "Can't Open File",
						"Painter", JOptionPane.INFORMATION_MESSAGE);
				// On any failure the file name is dropped, so a later save asks for a new one.
				fileName = null;
			}
		} else {
			fileName = null;
		}
		repaint();
	}

	/**
	 * Array descriptors lose one '[' per dimension. A one-letter remainder is a primitive array
	 * such as "[I", which is accepted. "[Ljava.lang.String;" is reduced to "java.lang.String" and
	 * then checked against the prefixes.
	 */
	private static boolean isCanvasFileClass(String className) {
		String name = className;
		boolean isArray = name.startsWith("[");
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (isArray) {
			if (name.length() == 1) {
				return true;
			}
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		// The trailing dot in each prefix keeps a package such as "java.utilx" from matching
		// "java.util.".
		for (String prefix : CANVAS_FILE_PACKAGES) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public boolean isExistPolygonBuffer() {
		return polygonBuffer;
	}

	/**
	 * Records the collected vertices as one closed polygon. solidMode at this moment, not
	 * drawMode, decides between outline and fill. With no vertices it still records a command with
	 * empty lists.
	 */
	public void flushPolygonBuffer() {
		
		if (solidMode == false) {
			undoStack.push(new DrawCommand(POLYGON, new Coordinate(xPolygon,
					yPolygon, foreGroundColor, stroke)));

			commandVector.addElement(new DrawCommand(POLYGON, new Coordinate(
					xPolygon, yPolygon, foreGroundColor, stroke)));
		} else {
			undoStack.push(new DrawCommand(SOLID_POLYGON, new Coordinate(
					xPolygon, yPolygon, foreGroundColor, stroke)));

			commandVector.addElement(new DrawCommand(SOLID_POLYGON,
					new Coordinate(xPolygon, yPolygon, foreGroundColor, stroke)));
		}

		// Safe to clear because Coordinate cloned both lists.
		xPolygon.removeAllElements();
		yPolygon.removeAllElements();

		polygonBuffer = false;
		repaint();
	}

	/**
	 * No repaint here; the line appears or disappears on the next paint.
	 */
	public void setSignatureLinePainted(boolean signatureLinePainted) {
		this.signatureLinePainted = signatureLinePainted;
	}

	/**
	 * Holds either a two-point command or a polygon's vertex lists, plus colour and stroke.
	 * Whichever form is unused keeps its defaults: 0 for the ints, null for the lists.
	 */
	private static class Coordinate implements Serializable {
		private int x1;
		private int y1;
		private int x2;
		private int y2;
		private int stroke;
		private Color foreColor;

		/**
		 * For polygons x1..y2 remain 0, so the rectangle derived in redrawVectorBuffer is all
		 * zeros and goes unused.
		 */
		private Vector<Integer> xPoly, yPoly;

		public Coordinate(int inx1, int iny1, int inx2, int iny2, Color color,
				int stroke) {
			x1 = inx1;
			y1 = iny1;
			x2 = inx2;
			y2 = iny2;
			foreColor = color;
			this.stroke = stroke;
		}

		@SuppressWarnings("unchecked")
		public Coordinate(Vector<Integer> inXPolygon,
				Vector<Integer> inYPolygon, Color color, int stroke) {
			// Shallow clones, so later changes to the canvas's collecting lists do not reach the
			// stored command.
			xPoly = (Vector<Integer>) inXPolygon.clone();
			yPoly = (Vector<Integer>) inYPolygon.clone();
			foreColor = color;
			this.stroke = stroke;
		}
	
		public Color colour() {
			return foreColor;
		}

		public int getX1() {

			return x1;
		}

		public int getX2() {
			return x2;
		}

		public int getY1() {
			return y1;
		}

		public int getY2() {
			return y2;
		}

		public Vector<Integer> getXPolygon() {
			return xPoly;
		}

		public Vector<Integer> getYPolygon() {
			return yPoly;
		}

		public int getStroke() {
			return stroke;
		}
	}

	/**
	 * Pairs a mode code with its Coordinate. toString and the String constructor convert to and
	 * from the comma-separated text used by getValue and setValue.
	 */
	private static class DrawCommand implements Serializable {
		
		private int mode;
		private Coordinate coordinate;

		public DrawCommand(int mode, Coordinate coordinate) {
			this.mode = mode;
			this.coordinate = coordinate;
		}

		
		/**
		 * Parses the form written by toString. For example, "4,-16777216,2,x,10,20,30,y,5,25,5"
		 * gives mode 4, black, stroke 2, x [10,20,30] and y [5,25,5].
		 */
		public DrawCommand(String sCommand) {
			
			StringTokenizer tokenizer = new StringTokenizer(sCommand, ",");
			int nTokenCount = tokenizer.countTokens();
			
			String tokens[] = new String[nTokenCount];
			
			int nCount = 0;
				
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				tokens[nCount] = token;

				nCount++;
			}

			// Mode, colour and stroke are the first three fields in every form.
			mode = Integer.parseInt(tokens[0]);
			int nColor = Integer.parseInt(tokens[1]);
			Color color = new Color(nColor);
			int nStroke = Integer.parseInt(tokens[2]);

			if (mode == POLYGON || mode == SOLID_POLYGON) {
				Vector<Integer> polyX = new Vector<Integer>();
				Vector<Integer> polyY = new Vector<Integer>();
			
				// points are stored as "x,<x values>,y,<y values>"
				for (int i=3; i < tokens.length; i++) {
					if (!tokens[i].equals("x")) {
						if (tokens[i].equals("y")) {
							// nCount is reused as the start index of the y values. For the example
							// above it becomes 7. Without a "y" token it stays at the token count,
							// so no y values are read.
							nCount = i;
							break;
						}
						polyX.addElement(new Integer(tokens[i]));
					}
				}
				for (int i=nCount; i < tokens.length; i++) {
					if (!tokens[i].equals("y")) {
						polyY.addElement(new Integer(tokens[i]));
					}
				}
				coordinate = new Coordinate(polyX, polyY, color, nStroke);
			} else {
				// The two-point form needs seven fields. Fewer throw
				// ArrayIndexOutOfBoundsException.
				coordinate = new Coordinate(Integer.parseInt(tokens[3]), 
											Integer.parseInt(tokens[4]), 
											Integer.parseInt(tokens[5]), 
											Integer.parseInt(tokens[6]), 
											color, 
											nStroke);
			}
		}

		public int getDrawMode() {
			return mode;
		}

		public Coordinate getCoordinate() {
			return coordinate;
		}
		
		// return the comma separated and serialized draw command
		public String toString() {

			StringBuffer commandStringBuffer = new StringBuffer();
			
			commandStringBuffer.append(String.valueOf(mode));
			commandStringBuffer.append(",");
			commandStringBuffer.append(String.valueOf(coordinate.colour().getRGB()));
			commandStringBuffer.append(",");
			commandStringBuffer.append(String.valueOf(coordinate.getStroke()));
			
			if (mode == POLYGON || mode == SOLID_POLYGON) {
				Iterator<Integer> iPolx = coordinate.getXPolygon().iterator();
				commandStringBuffer.append(",");
				commandStringBuffer.append("x");
				while (iPolx.hasNext()) {
					commandStringBuffer.append(",");
					commandStringBuffer.append(String.valueOf(iPolx.next()));
				
				}
				
				commandStringBuffer.append(",");
				commandStringBuffer.append("y");
				
				Iterator<Integer> iPoly = coordinate.getYPolygon().iterator();
			
				while (iPoly.hasNext()) {
					commandStringBuffer.append(",");
					commandStringBuffer.append(String.valueOf(iPoly.next()));
			
				}
					
			} else 	{
				commandStringBuffer.append(",");
				commandStringBuffer.append(String.valueOf(coordinate.getX1()));
				
				commandStringBuffer.append(",");
				commandStringBuffer.append(String.valueOf(coordinate.getY1()));
				
				commandStringBuffer.append(",");
				commandStringBuffer.append(String.valueOf(coordinate.getX2()));
				
				commandStringBuffer.append(",");
				commandStringBuffer.append(String.valueOf(coordinate.getY2()));
			}

			return commandStringBuffer.toString();
			
		}
		
	}

	/**
	 * Renders the whole panel into an opaque RGB image the size of the panel. Used for the JPEG
	 * written next to saved files.
	 */
	public BufferedImage myCreateImage() {
		BufferedImage bufferedImage = new BufferedImage(getWidth(),
				getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = bufferedImage.getGraphics();
		paintComponent(g);
		g.dispose();
		return bufferedImage;
	}

	/**
	 * Replays every command with its own colour and stroke. The stroke is restored after each one,
	 * but the colour is left at the last command's, and paintComponent resets it afterwards.
	 */
	private void redrawVectorBuffer(Graphics g) {
		Iterator<DrawCommand> drawCommandIterator = commandVector.iterator();
		while (drawCommandIterator.hasNext()) {
			DrawCommand drawCommand = drawCommandIterator.next();
			int mode = drawCommand.getDrawMode();
			Coordinate coordinate = drawCommand.getCoordinate();
			// The release handler may store corners in either order. min and abs turn them into a
			// top-left corner plus a size that is never negative.
			int left = Math.min(coordinate.getX1(), coordinate.getX2());
			int top = Math.min(coordinate.getY1(), coordinate.getY2());
			int width = Math.abs(coordinate.getX2() - coordinate.getX1());
			int height = Math.abs(coordinate.getY2() - coordinate.getY1());
			
			Graphics2D g2 = (Graphics2D)g;
			Stroke defaultStroke = g2.getStroke();
			
			g2.setStroke(new BasicStroke(coordinate.getStroke()));
			
			g2.setColor(coordinate.colour());

			if (mode == FREE_HAND) {
				g2.drawLine(coordinate.getX1(), coordinate.getY1(),
						coordinate.getX2(), coordinate.getY2());
			}
			if (mode == LINE) {
				g2.drawLine(coordinate.getX1(), coordinate.getY1(),
						coordinate.getX2(), coordinate.getY2());
			}
			if (mode == OVAL) {
				g2.drawOval(left, top, width, height);
				
			}
			if (mode == SOLID_OVAL) {
				g2.fillOval(left, top, width, height);
			}
			if (mode == ROUND_RECT) {
				g2.drawRoundRect(left, top, width, height, 25, 25);
			}
			if (mode == SOLID_ROUND_RECT) {
				g2.fillRoundRect(left, top, width, height, 25, 25);
			}
			if (mode == SQUARE) {
				g2.drawRect(left, top, width, height);
			}
			if (mode == SOLID_SQUARE) {
				g2.fillRect(left, top, width, height);
			}
			// polygon
			if (mode == POLYGON) {
				int xPos[] = new int[coordinate.getXPolygon().size()];
				int yPos[] = new int[coordinate.getYPolygon().size()];
				for (int count = 0; count < xPos.length; count++) {
					xPos[count] = coordinate.getXPolygon().elementAt(count);
					yPos[count] = coordinate.getYPolygon().elementAt(count);
				}
				// Recorded polygons are closed, unlike the open polyline preview.
				g2.drawPolygon(xPos, yPos, xPos.length);
			}
			// solid polygon
			if (mode == SOLID_POLYGON) {
				int xPos[] = new int[coordinate.getXPolygon().size()];
				int yPos[] = new int[coordinate.getYPolygon().size()];
				for (int count = 0; count < xPos.length; count++) {
					xPos[count] = coordinate.getXPolygon().elementAt(count);
					yPos[count] = coordinate.getYPolygon().elementAt(count);
				}
				g2.fillPolygon(xPos, yPos, xPos.length);
			}
			
			// restore stroke before looping
			g2.setStroke(defaultStroke);
			
		}
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}
	
	public BufferedImage getImage() {
		return image;
	}

	public void setAlignment(int nAlignment) {
		// Takes effect on the next paint, because nothing repaints here.
		this.nAlignment = nAlignment;
	}

	public void setScale(int nScale) {
		// A percentage, as in paintComponent. No repaint is triggered.
		this.nScale = nScale;
	}

	public int getScale() {
		return nScale;
	}
	
	public boolean hasCustomImage() {
		return customImage;
	}
	
	public void setCustomImage(boolean customImage) {
		this.customImage = customImage;
	}

	/*
	 * Allow selection of a prespecified picture
	 */
	public void openImage() throws IOException {

		// The chooser starts in the directory returned by getLastPath, with the JPEG filter
		// preselected.
		JFileChooser fileChooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
		
		SuffixAwareFilter jpgFilter = new SuffixAwareFilter("jpg", "JPEG (*.jpg)");
		SuffixAwareFilter gifFilter = new SuffixAwareFilter("gif", "GIF (*.gif)");
		SuffixAwareFilter pngFilter = new SuffixAwareFilter("png", "PNG (*.png)");
		
		fileChooser.addChoosableFileFilter(jpgFilter);
		fileChooser.addChoosableFileFilter(gifFilter);
		fileChooser.addChoosableFileFilter(pngFilter);
		
		fileChooser.setFileFilter(jpgFilter);

		int state = fileChooser.showOpenDialog(getParent());

		if (state != JFileChooser.APPROVE_OPTION) {
			return;
		}

		try {
			File file = fileChooser.getSelectedFile();

			// ImageIO.read returns null for unreadable formats. The resulting NullPointerException
			// is caught and rethrown as IOException.
			BufferedImage image = ImageIO.read(file);

			// re-encode the image as jpeg
		    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		    // Flattens the image onto the background colour, because TYPE_INT_RGB has no alpha. It
		    // is then encoded as JPEG and decoded again, so the canvas keeps the same format that
		    // getValue later writes.
		    BufferedImage rgbImage = new BufferedImage(image.getWidth(), image.getHeight(),
		    		BufferedImage.TYPE_INT_RGB);
		    Graphics rgbGraphics = rgbImage.getGraphics();
		    rgbGraphics.drawImage(image, 0, 0, backGroundColor, null);
		    rgbGraphics.dispose();
		    ImageIO.write(rgbImage, "jpeg", byteArrayOutputStream);
		    byte[] imageData = byteArrayOutputStream.toByteArray();

		    image = ImageIO.read(new ByteArrayInputStream(imageData));
			
			// calculate initially optimal scale
			int nPanelWidth = getWidth();
			int nImageWidth = image.getWidth();
			
			// Fits the image to the panel. For example, a 400x300 panel and an 800x400 image give
			// 50 by width and 75 by height, and the smaller value, 50, wins. A panel not yet laid
			// out gives 0.
			int nScale = (100 * nPanelWidth) / nImageWidth;
		
			int nPanelHeight = getHeight();					
			int nImageHeight = image.getHeight();
			
			int nTempScale = (100 * nPanelHeight) / nImageHeight;
				
			// choose smaller value
			if (nTempScale < nScale) {
				nScale = nTempScale;
			}
		
			setScale(nScale);
			setImage(image);
			setCustomImage(true);
			return;
		} catch (Exception ex) {
			// Every failure, including the null case above, reaches the caller as IOException
			// carrying the original message.
			throw new IOException("Exception reading image file: " + ex.getMessage());
		}
	}

	/**
	 * Counts only recorded commands. A loaded image or uncommitted polygon points do not count.
	 */
	public boolean hasDrawCommands() {
		boolean hasCommands = false;
		if (commandVector != null && commandVector.size() > 0) {
			hasCommands = true;
		}
		return hasCommands;
	}
}
