package evrilio.talren.gui.chart;

/**
 * A chart title: a first line and an optional second line.
 */
public class ScriptPair {

	private final Script script1;

	private final Script script2;

	/**
	 * A single-line title; getScript2 then returns null.
	 */
	public ScriptPair(Script script1) {
		this(script1, null);
	}

	public ScriptPair(Script script1, Script script2) {
		this.script1 = script1;
		this.script2 = script2;
	}

	public Script getScript1() {
		return script1;
	}

	/**
	 * @return the second line, or null when the title has only one
	 */
	public Script getScript2() {
		return script2;
	}
}
