/*
 * A list of integers tagged with a fixed stage number.
 */
package evrilio.talren.file;

import evrilio.common.SmartList;

public class PRJStage extends SmartList<Integer> {
	
	private final int number;
	
	public PRJStage(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
	
}
