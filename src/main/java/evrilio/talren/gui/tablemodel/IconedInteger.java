package evrilio.talren.gui.tablemodel;

/**
 * Simple class for storing an integer associated with an icon name
 */
public class IconedInteger {
	
	/*
	 * Model data
	 */
	private final int value;
	/**
	 * Name of the icon image, null for no icon.
	 */
	private final String imageName;
	
	/**
	 * Build an iconed integer
	 * @param value
	 * @param imageName
	 */
	public IconedInteger(int value, String imageName) {
		this.value = value;
		this.imageName = imageName;
	}
	
	@Override
	public String toString() {
		// Only the number is printed. Any text-only display shows the value without its icon.
		return Integer.toString(value);
	}
	
	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}
}
