package evrilio.talren.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import evrilio.talren.business.result.AbstractResultManager;

/** Decoder of an AVA file */
public class AVADecoder {
	
	/** Value of the calculation percentage state */
	private final double percentage;
	
	/** Name of the AVA file */
	public static final String TALREN_AVA_FILE_NAME = "talren.ava";
	
	/** Constructor of a <tt>AVADecoder</tt> */
	public AVADecoder() {
		double tempPercentage = 0;	
		RandomAccessFile file = null;
		String line;
		try {
			file = new RandomAccessFile(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + TALREN_AVA_FILE_NAME, "r");
			// Only the last 40 bytes are read; the line after the first (partial) one holds the percentage
			file.seek(Math.max(file.length() - 40, 0));
			file.readLine();
			line = file.readLine();
			if (line != null) tempPercentage = Double.parseDouble(line.trim());
			// Values above 99.9 are reported as 0, as is any missing, unreadable or non-numeric
			// line.
			if (tempPercentage > 99.9) tempPercentage = 0;
			file.close();
		}
		catch(Exception e) {
			//ignored
		}
		finally {
			if (file != null) try{file.close();} catch(IOException e){}
		}		
		this.percentage = tempPercentage;
	} 
	
	/**
	 * Return the calculation percentage state.
	 * @return the calculation percentage state
	 * */
	public double getPercentage() {
		return this.percentage;
	}
}
