package evrilio.talren.business.control;

/**
 * Exception indicating that an error has been added.
 */
@SuppressWarnings("serial")
public class ErrorAddedException extends IllegalArgumentException { }
