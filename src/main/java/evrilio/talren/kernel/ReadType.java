package evrilio.talren.kernel;

/**
 * Defines a type of reading
 * (to know if something must be written back out of the kernel on the write output stream)
 */
public enum ReadType {
	/**
	 * Input from the kernel on the via the reading socket
	 */
	SOCKET_INPUT_ONLY,

	/**
	 * Input from the kernel on the via the reading socket, but the bytes that are read must be
	 * back re-written out of the kernel onto the additional output stream
	 */
	SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT
}
