package evrilio.common.task;

/**
 * A whiteboard writing into a {@link List} of its own, placed at the end of a container or of
 * another whiteboard. Drying the ink consumes that list, so later writings of the same task are
 * refused and its variable texts no longer change, while the container itself stays open to
 * the following writers.
 * 
 * <p>An empty list takes no room (see {@link List#getDimensions(java.awt.font.FontRenderContext)
 * List.getDimensions}), so a whiteboard on which nothing is written leaves no trace.</p>
 */
public class DefaultWhiteboard implements Whiteboard {
	
	/**
	 * The list holding what is written on this whiteboard.
	 */
	private final List list = new List();
	
	
	/**
	 * @param container the container to write into, or <code>null</code> to write nowhere
	 * visible
	 */
	public DefaultWhiteboard(Container container) {
		// With a null container the list is attached nowhere: writings are kept but never painted.
		if (container != null)
			container.addContent(list);
	}
	
	
	/**
	 * @param whiteboard the whiteboard to write onto, or <code>null</code> to write nowhere
	 * visible
	 */
	public DefaultWhiteboard(Whiteboard whiteboard) {
		if (whiteboard != null)
			whiteboard.addContent(list);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addContent(Content content) {
		list.addContent(content);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVariableText(VariableText.Key key, String variableText) {
		// A consumed list reports no variable text, so a dried whiteboard changes nothing.
		VariableText text = list.getVariableText(key);
		if (text != null)
			text.setVariableText(variableText);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dryInk() {
		// Only this list is consumed; the container holding it stays open for later whiteboards.
		list.setConsumed();
	}
	
}
