package evrilio.common;

/**
 * Pairs a source string with the fragment to replace; replacedBy replaces every occurrence.
 */
public class DefaultToBeReplacedString implements ToBeReplacedString {

	private final String string1;
	private final String string2;

	public DefaultToBeReplacedString(String string1, String string2) {
		this.string1 = string1;
		this.string2 = string2;
	}

	@Override
	public StringPattern replacedBy(String string) {
		// Returns a new pattern and leaves this object unchanged; an empty fragment inserts the
		// replacement between every character.
		return new DefaultStringPattern(string1.replace(string2, string));
	}

}
