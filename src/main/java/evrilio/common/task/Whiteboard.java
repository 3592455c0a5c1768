package evrilio.common.task;

/**
 * The surface on which a {@link Task} writes its messages.
 * 
 * <p>What is written stays "wet" while the task runs: its variable texts can still be changed.
 * Once the ink is dried, nothing more can be added or changed through this whiteboard.</p>
 */
public interface Whiteboard {
	
	/**
	 * Adds a content (text, variable text, box...) after those already written.
	 * 
	 * @param content the content to add
	 */
	void addContent(Content content);
	
	
	/**
	 * Sets the variable part of the most recently added variable text of the given key. Does
	 * nothing if there is no such text or if the ink is dry.
	 * 
	 * @param key the key of the variable text
	 * @param variableText the new variable part
	 */
	void setVariableText(VariableText.Key key, String variableText);
	
	
	/**
	 * Dries the ink: everything written so far (boxes included) becomes final.
	 */
	void dryInk();
	
}
