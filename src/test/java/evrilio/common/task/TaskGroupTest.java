package evrilio.common.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import org.junit.jupiter.api.Test;

/**
 * A task group runs its tasks in order inside its box, and ends after the last task, on an error
 * or on a stop, without starting the following tasks.
 */
class TaskGroupTest {
	
	private static final Style STYLE = new StyleContext().addStyle("test", null);
	
	/** What the tasks did, in order. */
	private final java.util.List<String> log = new CopyOnWriteArrayList<>();
	
	/** Writes its name; fails if asked to; waits for a stop if asked to. */
	private class LoggingTask extends SimpleTask {
		private final String name;
		private final boolean failing;
		private final boolean waitingForStop;
		
		LoggingTask(String name, boolean failing, boolean waitingForStop) {
			super(true);
			this.name = name;
			this.failing = failing;
			this.waitingForStop = waitingForStop;
		}
		
		@Override
		public void run() {
			log.add(name);
			whiteboard.addContent(new Text(name, STYLE));
			// Busy-waits until the stop arrives from another thread.
			while (waitingForStop && !stopped.get())
				Thread.yield();
			// A stopped task returns without setting finished or onError itself. The stop test
			// still finds it finished.
			if (stopped.get())
				return;
			// The error is set before the task is marked finished.
			onError = failing;
			finished = true;
		}
		
		@Override
		public void updateMessages() {}
	}
	
	private static class Group extends TaskGroup {
		Group(Task... tasks) {
			super(tasks);
		}
		
		@Override
		public Color getBoxColor() {
			return Color.WHITE;
		}
		
		@Override
		protected BoxSelectionAction getBoxSelectionAction() {
			return null;
		}
	}
	
	/** Collects the texts of a content tree, depth first. */
	private static void collectTexts(Content content, java.util.List<String> texts) {
		// Anything that is not a Text is cast to Container. Any other content would throw here.
		if (content instanceof Text)
			texts.add(((Text) content).getText());
		else
			for (Content child: ((Container) content).getContents())
				collectTexts(child, texts);
	}
	
	private static Box findBox(Container container) {
		for (Content content: container.getContents()) {
			if (content instanceof Box)
				return (Box) content;
			// Returns the first box found, depth first, searching each container twice: once to
			// test and once to return.
			if (content instanceof Container && findBox((Container) content) != null)
				return findBox((Container) content);
		}
		return null;
	}
	
	@Test
	void runsEveryTaskInOrderInsideItsBox() {
		List console = new List();
		Group group = new Group(new LoggingTask("a", false, false), new LoggingTask("b", false, false));
		group.setWhiteboard(new DefaultWhiteboard(console));
		// Run on the test thread, so every task has ended when this returns.
		group.run();
		
		assertTrue(group.isFinished());
		assertFalse(group.isOnError());
		assertEquals(java.util.List.of("a", "b"), log);
		java.util.List<String> texts = new java.util.ArrayList<>();
		collectTexts(findBox(console), texts);
		assertEquals(java.util.List.of("a", "b"), texts);
		// The box is closed once the group is over.
		findBox(console).addContent(new Text("late", STYLE));
		texts.clear();
		collectTexts(findBox(console), texts);
		assertEquals(java.util.List.of("a", "b"), texts);
	}
	
	@Test
	void stopsTheRunningTaskAndStartsNoOther() throws InterruptedException {
		LoggingTask waiting = new LoggingTask("waiting", false, true);
		Group group = new Group(waiting, new LoggingTask("never", false, false));
		group.setWhiteboard(new DefaultWhiteboard(new List()));
		Thread thread = new Thread(group);
		thread.start();
		// Waits until the first task runs, so the stop reaches a running task rather than a group
		// not yet started.
		while (log.isEmpty())
			Thread.sleep(5);
		group.stop();
		// Bounded, so a group that ignores the stop fails the test instead of hanging it.
		thread.join(5000);
		
		assertFalse(thread.isAlive());
		assertTrue(group.isFinished());
		assertTrue(waiting.isFinished());
		assertFalse(group.isOnError());
		assertEquals(java.util.List.of("waiting"), log);
	}
	
	@Test
	void endsOnErrorAfterAFailingTask() {
		Group group = new Group(new LoggingTask("failing", true, false), new LoggingTask("never", false, false));
		group.setWhiteboard(new DefaultWhiteboard(new List()));
		group.run();
		
		assertTrue(group.isFinished());
		assertTrue(group.isOnError());
		assertEquals(java.util.List.of("failing"), log);
	}
	
	@Test
	void driedWhiteboardNoLongerChangesItsVariableTexts() {
		List console = new List();
		VariableText.Key key = new VariableText.DefaultKey("progress");
		Whiteboard first = new DefaultWhiteboard(console);
		VariableText firstText = new VariableText("first", STYLE, key);
		first.addContent(firstText);
		first.setVariableText(key, "50%");
		// Once the ink is dried, later values for the key no longer reach this text.
		first.dryInk();
		first.setVariableText(key, "100%");
		// A later writer using the same key reaches only its own texts.
		Whiteboard second = new DefaultWhiteboard(console);
		second.setVariableText(key, "7%");
		
		assertEquals("50%", firstText.getVariableText());
	}
}
