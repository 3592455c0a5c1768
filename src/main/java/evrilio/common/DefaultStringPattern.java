package evrilio.common;

/**
 * Holds a string whose fragments can be replaced step by step through withString and replacedBy.
 */
public class DefaultStringPattern implements StringPattern {

	private final String string;

	public DefaultStringPattern(String string) {
		this.string = string;
	}

	@Override
	public ToBeReplacedString withString(String string) {
		return new DefaultToBeReplacedString(this.string, string);
	}

	@Override
	public String compiled() {
		return string;
	}

}
