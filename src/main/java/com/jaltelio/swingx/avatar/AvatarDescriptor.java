package com.jaltelio.swingx.avatar;

/**
 * This class can be used to configure an AvatarPanel.
 * Create an AvatarDescriptor and set it to an AvatarPanel to specify
 * how this AvatarPanel should be painted.
 * 
 * @see com.jaltelio.swingx.avatar.AvatarPanel
 */
public class AvatarDescriptor {
	/**
	 * All four values start at 0, which selects the round head, rose skin, big eyes and blue eyes
	 * in the painters. No range check is made here.
	 */
	private int headColor 	= 0;
	private	int	headForm  	= 0;
	private int eyeColor	= 0;
	private int eyeForm		= 0;

/**
 * Sets the color of the head, the valid values are predefined in HeadPainter.
 */
	public void setHeadColor(int headColor) {
		this.headColor = headColor;
	}
	
/**
 * Returns the color of the head.
 */
	public int getHeadColor() {
		return headColor;
	}

/**
 * Sets the form of the head, the valid values are defined in HeadPainter.
 */
	public void setHeadForm(int headForm) {
		this.headForm = headForm; 
	}
	
/**
 * Returns the form of the head. 
 */
	public int getHeadForm() {
		return headForm;
	}
	/**
	 * Sets the color of the eyes.
	 */
	public void setEyeColor(int eyeColor) {
		this.eyeColor = eyeColor;		
	}
	
	/**
	 * Returns the color of the eyes.
	 */
	public int getEyeColor() {
		return eyeColor;
	}
	
	/**
	 * Sets the form of the eyes.
	 */
	public void setEyeForm(int eyeForm) {
		this.eyeForm = eyeForm;	
	}
	
	/**
	 * Returns the form of the eyes.
	 */
	public int getEyeForm() {
		return eyeForm;
	}
	
}
