/*
 * Loads one document node from a POI file system into memory and passes it to a subclass record by
 * record, sharing the byte buffer and the cursor with it.
 */
package evrilio.talren.file;

import java.io.IOException;

import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;

import evrilio.common.List2;
import evrilio.common.SmartList;

public abstract class POIReader {

	protected final List2<String> nodeDescs = new SmartList<String>();
	protected final List2<String> docNodeDescs = new SmartList<String>();
	protected byte[] data = null;
	protected int currentDataIndex = 0;
	
	/**
	 * Each call must consume at least one byte, or readNode loops forever; length is the whole
	 * node size.
	 */
	abstract void readPlaxisObject(String name, int length);
	
	public void readNode(DocumentNode dn) throws IOException {
		DocumentInputStream in = new DocumentInputStream(dn); 
		data = new byte[dn.getSize()];
		in.read(data, 0, data.length);
		in.close();
		currentDataIndex = 0;
		while(currentDataIndex < data.length) {
			readPlaxisObject(dn.getShortDescription(), data.length);
		}
	}
	
	/**
	 * Moves the cursor to the end so that readNode's loop ends after the current call.
	 */
	protected void stopReading() {
		currentDataIndex = data.length;
	}

}
