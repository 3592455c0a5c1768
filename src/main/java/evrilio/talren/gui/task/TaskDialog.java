/*
 * Specializes the shared task dialog for this application. It is parented to the main frame and
 * refreshes that frame when asked. Static helpers find an open task dialog and pick a background
 * color for calculation task groups.
 */
package evrilio.talren.gui.task;

import java.awt.Color;
import java.awt.Window;

import javax.swing.Icon;

import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Boîte de dialogue qui englobe la liste des opérations de calculs.
 */
public class TaskDialog extends evrilio.common.task.TaskDialog {
	public TaskDialog(EndMode endMode, Task... tasks) {
		super(MainFrame.getMainFrame(), endMode, tasks);
	}
	
	protected Icon getHookButtonIcon() {
		return Image.getIcon(new String[]{"link_icon.png"});
	}
	
	protected void updateMainFrame() {
		MainFrame.getMainFrame().updateAll();
	}
	
	/**
	 * Returns the first instance of this TaskDialog among all windows the application created,
	 * falling back to the main frame when none exists.
	 */
	public static Window getTaskDialog() {
		for (Window window:Window.getWindows())
			if (window instanceof TaskDialog)
				return window;
		return MainFrame.getMainFrame();
	}
	
	private static final Color LEVEL_1_COLOR = new Color(204,204,255);
	private static final Color LEVEL_2_OR_3_COLOR = new Color(255,204,204);
	private static final Color LEVEL_4_COLOR = new Color(204,255,204);
	
	/**
	 * Compares exact classes, so subclasses of the level groups fall through to white; levels 2
	 * and 3 share one color.
	 */
	public static Color getColorForInnerTask(Class<? extends Task> taskClass, int taskNumber) {
		if (taskClass.equals(Level1CalculationTaskGroup.class))
			return LEVEL_1_COLOR;
		if (taskClass.equals(Level2CalculationTaskGroup.class))
			return LEVEL_2_OR_3_COLOR;
		if (taskClass.equals(Level3CalculationTaskGroup.class))
			return LEVEL_2_OR_3_COLOR;
		if (taskClass.equals(Level4CalculationTaskGroup.class))
			return LEVEL_4_COLOR;
		return Color.WHITE;
	}
	
}
