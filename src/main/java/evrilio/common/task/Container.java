package evrilio.common.task;

import java.awt.Point;
import java.awt.font.FontRenderContext;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * A content made of other contents, which can be closed against further additions.
 */
public abstract class Container implements Content {
	
	/**
	 * The contents of this container.
	 */
	protected final List2<Content> contents = new SmartList<Content>();
	
	/**
	 * Whether this container is consumed: in this case, further
	 * additions have to be refused.
	 */
	protected boolean consumed = false;
	
	/**
	 * Optional action linked to the addition of any content.
	 */
	private static AddContentAdditionalAction action = null;
	
	/**
	 * The margin to be applied within this container.
	 */
	protected static final int IN_MARGIN = 14;
	
	
	/**
	 * @return a content
	 */
	public Content getContent(int index) {
		return contents.get(index);
	}

	
	/**
	 * @return the most recently added variable text object
	 * which matches the specified key, or <code>null</code>
	 * if there is no such variable text or this container is consumed
	 */
	public VariableText getVariableText(VariableText.Key key) {
		// A consumed container reports no variable text, even if it holds matching ones.
		if (consumed)
			return null;
		// The contents are scanned from last to first, so the most recent match wins.
		for (Content content: Tools.reverseArray(getContents()))
			if (content instanceof VariableText && ((VariableText) content).getKey().equals(key))
				return (VariableText) content;
		return null;
	}
	
	
	/**
	 * @return the contents of this container
	 */
	public Content[] getContents() {
		// This returns a snapshot array, so callers can iterate while contents are being added.
		return contents.toArray(new Content[contents.size()]);
	}

	
	/**
	 * Adds a content to this container.
	 */
	public void addContent(Content content) {
		// Additions to a consumed container are silently ignored and do not trigger the additional
		// action.
		if (consumed)
			return;
		contents.add(content);
		if (action != null)
			action.contentAdded(content);
	}

	
	/**
	 * Sets the fact that this container (and any contained container)
	 * no longer accepts any more contents.
	 */
	public void setConsumed() {
		consumed = true;
		// Consumption propagates down to every nested container.
		for (Content content: getContents())
			if (content instanceof Container)
				((Container) content).setConsumed();
	}
	
	
	/**
	 * Box at point on part base (within the indicate bounds)
	 * 
	 * @param point the point (in origin bounds) where the call is made
	 * @param origin the upper-left corner origin of this part
	 * @param fontRenderContext the font render context to use
	 * @return a box at point on part base (within the indicate bounds), or
	 * <code>null</code> if there is no box at this point
	 */
	protected abstract Box getBoxAt(Point point, Point origin, FontRenderContext fontRenderContext);
	
	
	/**
	 * Sets an action which is accessed by any newly added content
	 * 
	 * @param action the action to set, or <code>null</code>
	 * to specify that no action should be accessed when new
	 * content is added
	 */
	public static void setAddContentAdditionalAction(AddContentAdditionalAction action) {
		// The action is static, so it is shared by all containers; setting it replaces any
		// previous one.
		Container.action = action;
	}
	
	
	@FunctionalInterface
	public interface AddContentAdditionalAction {
		
		/**
		 * Implementing methods of this functional interface should actually
		 * perform the expected additional action. This method is 
		 * called just after the addition of a new content 
		 * inside some container.
		 * 
		 * @param content the content which has just been added 
		 */
		void contentAdded(Content content);
		
	}
	
}
