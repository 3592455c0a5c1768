package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;

import javax.swing.JPanel;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

/**
 * Composant de base des panneaux de propriétés.
 * 
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractPropertyPanel extends JPanel implements PropertyPanel {

	/**
	 * Le projet en cours.
	 * 
	 */
	protected final Project project;

	/**
	 * Bordure indiquant une erreur.
	 */
	public static final DropShadowBorder ERROR_NOTIFICATION_BORDER = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);

	/**
	 * Bordure indiquant un avertissement.
	 */
	public static final DropShadowBorder WARNING_NOTIFICATION_BORDER = new DropShadowBorder(Color.ORANGE, 2, 1f, 2, true, true, true, true);
	
	/**
	 * A key dispatcher registered with the keyboard focus manager while this panel is displayed, or
	 * null.
	 */
	private KeyEventDispatcher keyEventDispatcher;
	
	/**
	 * Construit un composant de base des panneaux de propriétés.
	 */
	protected AbstractPropertyPanel() {
		// GridLayout(1, 1) lets the single content component fill the whole panel.
		super(new GridLayout(1, 1));
		this.project = ProjectUtils.getProject();
		setBorder(null);
		// A 320 by 40 minimum keeps the panel usable when a split pane shrinks it.
		setMinimumSize(new Dimension(320, 40));
	}

	/**
	 * Sets the key dispatcher that is registered with the keyboard focus manager while this panel
	 * is displayed.
	 */
	protected void setKeyEventDispatcher(final KeyEventDispatcher keyEventDispatcher) {
		this.keyEventDispatcher = keyEventDispatcher;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
	}

	@Override
	public void removeNotify() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
		super.removeNotify();
	}

	@Override
	public boolean mustShowWallPanel() {
		// By default no wall panel is shown, so getSituationForWallPanel returns null; subclasses
		// override the two together.
		return false;
	}

	@Override
	public Situation getSituationForWallPanel() {
		return null;
	}

}
