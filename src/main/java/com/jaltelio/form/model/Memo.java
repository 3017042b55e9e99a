/*
 * Morphia-mapped MongoDB document for a memo tied to a form UID: its text, editor, recipients and
 * creation date, a position and size, and icon and font codes. The id is the MongoDB key, while
 * uid, formUID, editor and recipients are plain strings, the last three indexed for lookups.
 */
package com.jaltelio.form.model;

import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;

@Entity
public class Memo {
	@SuppressWarnings("unused")
	@Id private ObjectId _id; // mongodb id
	private String uid = null;
	@Indexed
	private String formUID = null;
	@Indexed
	private String editor = null;
	private String memoText = null;
	private Date creationDate = null;
	private int xPosition = 0;
	private int yPosition = 0;
	private int width = 0;
	private int height = 0;
	@Indexed
	private String recipients = null;
	private int icon = 0;
	private int font = 0;

	/**
	 * Font codes 0 to 2; setFont stores any int without checking it against these.
	 */
	public static int FONT_SMALL = 0;
	public static int FONT_MEDIUM = 1;
	public static int FONT_BIG = 2;
	
	/**
	 * Morphia creates entities through a no-argument constructor when loading them.
	 */
	public Memo () {
	}
	
	public void setUID(String uid) {
		this.uid = uid;
	}
	
	public String getUID() {
		return uid;
	}
	
	public void setFormUID(String formUID) {
		this.formUID = formUID;
	}
	
	public String getFormUID() {
		return formUID;
	}
	
	public void setEditor(String editor) {
		this.editor = editor;
	}
	
	public String getEditor() {
		return editor;
	}
	
	public void setMemoText(String memoText) {
		this.memoText = memoText;
	}
	
	public String getMemoText() {
		return memoText;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public void setPosition(int xPosition, int yPosition) {
		this.xPosition = xPosition;
		this.yPosition = yPosition;
	}
	
	/**
	 * Returns a new array each call, [x, y] here and [width, height] in getSize, so changing it
	 * leaves the memo as it was.
	 */
	public int[] getPosition() {
		int[] position = new int[2];
		position[0] = xPosition;
		position[1] = yPosition;
		return position;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public int[] getSize() {
		int[] size = new int[2];
		size[0] = width;
		size[1] = height;
		return size;
	}
	
	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}
	
	public String getRecipients() {
		return recipients;
	}
	
	public void setFont(int font) {
		this.font = font;
	}
	
	public int getFont() {
		return font;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public int getIcon() {
		return icon;
	}
	
}
