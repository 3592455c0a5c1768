package evrilio.talren.gui.print;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;

/**
 * Modal dialog shown while the print wizard writes its PDF: it tells how far the writing is and
 * lets the user cancel it. The writing runs on another thread, which reads
 * {@link #isCancelled()} between its steps and closes the dialog with {@link #dispose()} when it
 * has finished.
 */
public class CancelDialog extends LoggedDialog
{
	private final JLabel messageLabel;
	/**
	 * Written on the event dispatch thread and read by the writing thread, hence volatile.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Set once the dialog is disposed, so that a writing finished before the dialog is shown does
	 * not leave a modal dialog open that nothing will close.
	 */
	private volatile boolean finished = false;
	
	/**
	 * @param owner the print wizard
	 * @param pageCount the number of pages to write
	 */
	public CancelDialog(final PrintWizard owner, final int pageCount)
	{
		super(owner, Resource.getLabel("enregistrement_pdf"), true);
		
		// Starts at page 0 of pageCount; setMessage replaces the whole text.
		messageLabel = new JLabel(Resource.getLabel("enregistrement_pdf") + " - " + Resource.getLabel("page") + " 0/" + pageCount);
		
		final JProgressBar progressBar = new JProgressBar();
		// Indeterminate: the bar never receives the page count, only the label does.
		progressBar.setIndeterminate(true);
		
		final JButton cancelButton = GUIFactory.createButton("annuler");
		cancelButton.addActionListener(event -> cancel());
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);
		
		final JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(messageLabel, BorderLayout.NORTH);
		mainPanel.add(progressBar, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);
		
		// Closing the window cancels the writing, as the button does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				cancel();
			}
		});
		
		setResizable(false);
		setSize(new Dimension(400, 130));
		setLocationRelativeTo(owner);
	}
	
	private void cancel()
	{
		// The flag is set before disposing, so the writing thread sees the cancellation even while
		// the dialog is still closing.
		cancelled = true;
		dispose();
	}
	
	/**
	 * Tells whether the user has cancelled the writing.
	 */
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/**
	 * Shows how far the writing is.
	 */
	public void setMessage(final String message)
	{
		messageLabel.setText(message);
	}
	
	/**
	 * Does not show the dialog again once it has been disposed.
	 */
	@Override
	public void setVisible(final boolean visible)
	{
		// A writing that finished before the dialog was shown has already disposed it; showing it
		// then would block on a modal dialog that nothing closes.
		if (visible && finished)
		{
			return;
		}
		super.setVisible(visible);
	}
	
	/**
	 * Closes the dialog; may be called from any thread.
	 */
	@Override
	public void dispose()
	{
		// Set at once, before any deferred disposal, so a later setVisible(true) returns at once.
		finished = true;
		if (SwingUtilities.isEventDispatchThread())
		{
			super.dispose();
		}
		else
		{
			// Off the event dispatch thread the disposal is queued on it, as Swing requires.
			SwingUtilities.invokeLater(super::dispose);
		}
	}
}
