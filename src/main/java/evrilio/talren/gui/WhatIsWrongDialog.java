/*
 * Shows the failed controls of one Controllable in a non-modal dialog on the main frame, as a list
 * colored by gravity, and runs a control's action when the user selects it. At most one dialog is
 * tracked at a time, in a static field. Showing a new dialog disposes the previous one. The close
 * button, the window closing and disposeWhatIsWrongDialog each dispose the dialog and clear the
 * field. updateWhatIsWrongDialog asks the same Controllable again and replaces the list contents.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;

/**
 * Dialogue affichant les problemes d'un objet
 */
public class WhatIsWrongDialog extends LoggedDialog {

    /** L'objet qui a des problemes */
    private final Controllable controllable;

    /** La liste des problemes */
    private final JList<Control<?>> list;

    /** Le seul unique singleton */
    private static WhatIsWrongDialog whatIsWrongDialog = null;

    /** Constructeur */
    private WhatIsWrongDialog(final Controllable controllable) {
	// The false flag makes the dialog non-modal, so the main frame stays usable while it is open.
	super(MainFrame.getMainFrame(), Resource.getLabel("qu_est_ce_qui_ne_va_pas"), false);

	// Kept so that updateWhatIsWrongDialog can ask the same object for fresh controls later.
	this.controllable = controllable;

	// Creation des composants
	final JPanel mainPanel = new JPanel(new BorderLayout());
	setContentPane(mainPanel);

	final JPanel buttonsPanel = new JPanel();
	mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

	final JButton closeButton = new JButton(Resource.getLabel("fermer"));
	buttonsPanel.add(closeButton);

	// Clearing the static field after dispose makes isWhatIsWrongDialogVisible return false and
	// makes update and dispose do nothing.
	closeButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent e) {
		dispose();
		whatIsWrongDialog = null;
	    }
	});

	// Creation de la liste d'erreurs
	final ControlSet controlSet = controllable.getControls(new DefaultControlSet());
	// Only failed controls are listed, so an empty sequence gives an empty list.
	final Sequence<Control<?>> failedControls = controlSet.getFailedControls();
	list = new JList<Control<?>>(failedControls.toArray(new Control[failedControls.size()]));
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    @SuppressWarnings("unchecked")
	    @Override
	    public void valueChanged(final ListSelectionEvent e) {
		// Skips the intermediate events fired while a selection is still changing, so an action
		// runs once per final selection.
		if (e.getValueIsAdjusting()) {
		    return;
		}
		// An index of -1 means the selection was cleared, for example by updateWhatIsWrongDialog,
		// and then no action runs.
		if (list.getSelectedIndex() == -1) {
		    return;
		}

		final Control<?> control = list.getSelectedValue();
		// Any Throwable from fetching or running the action is swallowed, so a failing action
		// never leaves this listener.
		try {
		    control.getAction().doAction();
		} catch (final Throwable ignore) {
		    // Rien
		}
	    }
	});

	// Wraps the list's default renderer, which keeps its selection and focus painting while
	// replacing only the text and the color.
	list.setCellRenderer(new ControlRenderer(list.getCellRenderer()));

	final JScrollPane scrollPane = new JScrollPane(list);
	scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
	scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
	mainPanel.add(scrollPane, BorderLayout.CENTER);

	setResizable(true);
	setSize(600, 400);
	setLocationRelativeTo(MainFrame.getMainFrame());
	// Closing goes through the window listener below, so the static field is cleared as well as
	// the window disposed.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
	    @Override
	    public void windowClosing(final WindowEvent e) {
		dispose();
		whatIsWrongDialog = null;
	    }
	});
    }

    /** Affiche la boite de dialogue 'qu'est-ce qui ne va pas ?' */
    public synchronized static void showWhatIsWrongDialog(final Controllable controllable) {
	// Any open dialog is disposed first, even for a different controllable, so only one is ever
	// tracked.
	if (whatIsWrongDialog != null) {
	    whatIsWrongDialog.dispose();
	    whatIsWrongDialog = null;
	}

	whatIsWrongDialog = new WhatIsWrongDialog(controllable);
	whatIsWrongDialog.setVisible(true);
    }

    /** Rafraichit la boite de dialogue 'qu'est-ce qui ne va pas ?' */
    public synchronized static void updateWhatIsWrongDialog() {
	// Rien a faire
	if (whatIsWrongDialog == null) {
	    // With no open dialog there is nothing to refresh.
	    return;
	}

	// Mise a jour
	final Sequence<Control<?>> failedControls = whatIsWrongDialog.controllable
		.getControls(new DefaultControlSet())
		.getFailedControls();
	// Uses the controllable captured when this dialog was created, not a newly passed one.
	whatIsWrongDialog.list.setListData(
		failedControls.toArray(new Control[failedControls.size()]));
	// Clearing the selection lets the same control be picked again to rerun its action; the
	// listener sees -1 and returns.
	whatIsWrongDialog.list.setSelectedIndex(-1);
    }

    /** Cache la boite de dialogue 'qu'est-ce qui ne va pas ?' */
    public synchronized static void disposeWhatIsWrongDialog() {
	// Rien a faire
	if (whatIsWrongDialog == null) {
	    return;
	}

	// Cache la boite
	whatIsWrongDialog.dispose();
	whatIsWrongDialog = null;
    }

    /** Est-ce que la boite de dialogue 'qu'est-ce qui ne va pas ?' est visible ? */
    public static boolean isWhatIsWrongDialogVisible() {
	// A non-null field whose window is not shown still gives false.
	return whatIsWrongDialog != null && whatIsWrongDialog.isVisible();
    }

    ///////////////// ControlRenderer /////////////////

    /** JList Renderer */
    private static class ControlRenderer implements ListCellRenderer<Control<?>> {

	/** Le renderer initial */
	private final ListCellRenderer initialListCellRenderer;

	/** La couleur orange */
	private static final Color ORANGE = new Color(210, 121, 0);

	/**
	 * Constructeur */
	private ControlRenderer(final ListCellRenderer initialListCellRenderer) {
	    this.initialListCellRenderer = initialListCellRenderer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Component getListCellRendererComponent(final JList<? extends Control<?>> list,
							    final Control<?> value,
							    final int index,
							    final boolean isSelected,
							    final boolean cellHasFocus) {
	    // The renderer passed in is the list's default one, a JLabel, which this cast relies on.
	    final JLabel label = (JLabel) initialListCellRenderer.getListCellRendererComponent(list, value,
		    index, isSelected, cellHasFocus);

	    // Nettoyage du message
	    String message = value.getMessage().trim();
	    // Strips a leading and trailing html tag, ignoring case, so the message fits inside the
	    // single html wrapper built below; "<HTML>Too steep</html>" becomes "Too steep".
	    if (message.toLowerCase(Locale.ROOT).startsWith("<html>")) {
		message = message.substring("<html>".length());
	    }
	    if (message.toLowerCase(Locale.ROOT).endsWith("</html>")) {
		message = message.substring(0, message.length() - "</html>".length());
	    }
	    // The text reads gravity, then the controllable's class name and name in brackets, then
	    // the cleaned message.
	    label.setText("<html>"
		    + value.getGravity().toString()
		    + " : " + "[" + value.getControllable().getClassName() + "/" + value.getControllable().getName() + "] "
		    + message + "</html>");

	    // Couleur du texte selon le niveau de gravite
	    if (value.getGravity() == ControlGravity.INFORMATION) {
		// Information is dark green, warning orange, temporary error and error red, and any other
		// gravity white.
		label.setForeground(Color.GREEN.darker());
	    } else if (value.getGravity() == ControlGravity.WARNING) {
		label.setForeground(ORANGE);
	    } else if (value.getGravity() == ControlGravity.TEMPORARY_ERROR
		    || value.getGravity() == ControlGravity.ERROR) {
		label.setForeground(Color.RED);
	    } else {
		label.setForeground(Color.WHITE);
	    }

	    return label;
	}
    }
}
