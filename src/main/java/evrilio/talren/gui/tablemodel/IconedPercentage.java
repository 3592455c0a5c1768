package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;

/**
 * Simple class for storing a number associated with an icon name
 */
public class IconedPercentage {
	
	/*
	 * Model data
	 */
	private final double value;
	/**
	 * Used only by toString to format the number. A null formatter fails there unless the value is
	 * NaN.
	 */
	private final Formatter formatter;
	private final String imageName;
	private final boolean withMaxString;
	
	/**
	 * Build an iconed percentage without the max mention in its text
	 * @param value
	 * @param formatter
	 * @param imageName
	 */
	public IconedPercentage(double value, Formatter formatter, String imageName) {
		this(value, formatter, imageName, false);
	}
	
	/**
	 * Build an iconed percentage, optionally mentioning max in its text
	 * @param value
	 * @param formatter
	 * @param imageName
	 * @param withMaxString
	 */
	public IconedPercentage(double value, Formatter formatter, String imageName, boolean withMaxString) {
		this.value = value;
		this.formatter = formatter;
		this.imageName = imageName;
		this.withMaxString = withMaxString;
	}
	
	@Override
	public String toString() {
		// NaN marks an empty cell and returns before the formatter is used. isEmpty relies on the
		// same convention.
		if (Double.isNaN(value))
			return "-";
		
		String string;
		if (withMaxString)
			string = formatter.format(value)+" % max (";
		else
			string = formatter.format(value)+" % (";
		// Above 100 % is NOK and below 0 % is WARN. Exactly 0 and exactly 100 are both OK,
		// matching isOk.
		if (value > 100) 
			string += "NOK";
		else if (value < 0)
			string += "WARN";
		else
			string += "OK";
		string += ")";
		return string;
	}
	
	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	
	/**
	 * @return the formatter
	 */
	public Formatter getFormatter() {
		return formatter;
	}
	
	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}

	public boolean isEmpty() {
		return Double.isNaN(value);
	}
	
	public boolean isError() {
		// The status checks are mutually exclusive, and all are false when the value is NaN.
		return !isEmpty() && value > 100;
	}
	
	public boolean isWarning() {
		return !isEmpty() && value < 0;
	}
	
	public boolean isOk() {
		return !isEmpty() && value >= 0 && value <= 100;
	}
}
