package evrilio.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

import evrilio.common.event.MouseAdapterWithArguments;
import evrilio.common.model.DirectSpinnerModel;
import evrilio.common.model.LabelModel;

public final class GUIFactory {

	/**
	 * Crée un panneau avec les composants fournis.
	 * 
	 * @param glueLeft
	 * @param glueRight
	 * @param comp
	 * @return panneau créé.
	 */
	public static PJPanel createPanel(boolean glueLeft, boolean glueRight, Component... comp) {
		PJPanel res = new PJPanel(null);
		res.setLayout(new BoxLayout(res, BoxLayout.LINE_AXIS));
		if (glueLeft)
			res.add(Box.createHorizontalGlue());
		// A 5-pixel strut follows every component, the last one too, so the right edge has an
		// extra gap.
		for (int i = 0; i < comp.length; i++) {
			res.add(comp[i]);
			res.add(Box.createHorizontalStrut(5));
		}
		if (glueRight)
			res.add(Box.createHorizontalGlue());
		return res;
	}

	/**
	 * Crée un panneau et y ajoute les composants fournis et sépare chacun de ces
	 * composants d'espaces horizontaux.
	 * 
	 * @param comp
	 * @return panneau créé.
	 */
	public static PJPanel createPanel(Component... comp) {
		return createPanel(true, true, comp);
	}

	/**
	 * Crée un panneau avec le layout fourni et les composants spécifiés.
	 * 
	 * @param layoutManager
	 * @param comp
	 * @return panneau créé.
	 */
	public static PJPanel createPanel(LayoutManager layoutManager, Component... comp) {
		PJPanel res = new PJPanel(layoutManager);
		for (int i = 0; i < comp.length; i++) {
			res.add(comp[i]);
		}
		return res;
	}

	/**
	 * Creates a button with icon on top of its label.
	 * 
	 * @param icone
	 * @param label
	 *            A Resource key.
	 * @param tooltip
	 *            A Resource key.
	 * @return created button.
	 */
	public static JButton createUnderButton(Icon icone, String label, String tooltip) {
		JButton jb = new JButton();
		if (label != null) {
			if (Resource.isDefined(label)) {
				jb.setText(Resource.getLabel(label));
			} else {
				jb.setText(label);
			}
		}
		if (icone != null) {
			// An icon removes the margins so the button fits tightly around the image.
			Insets insets = new Insets(0, 0, 0, 0);
			jb.setMargin(insets);
			jb.setIcon(icone);
		}

		if (tooltip != null) {
			// The tooltip is resolved through Resource even when it is not a defined key, unlike
			// the label.
			jb.setToolTipText(Resource.getLabel(tooltip));
		}

		jb.setVerticalTextPosition(AbstractButton.BOTTOM);
		jb.setHorizontalTextPosition(AbstractButton.CENTER);

		return jb;
	}

	/**
	 * Crée un bouton contenant l'icone spécifiée.
	 * 
	 * @param icone
	 * @return bouton créé.
	 */
	public static JButton createButton(Icon icone) {
		return createButton(null, null, icone, null, null);
	}

	/**
	 * Crée un bouton contenant le titre spécifié.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @return bouton créé.
	 */
	public static JButton createButton(String titre) {
		return createButton(null, titre, null, null, null);
	}

	/**
	 * Crée un bouton contenant l'icone spécifiée, ainsi qu'un tooltip spécifique.
	 * 
	 * @param icone
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @return bouton créé.
	 */
	public static JButton createButton(Icon icone, String tooltip) {
		return createButton(null, null, icone, tooltip, null);
	}

	/**
	 * Crée un bouton contenant le titre et l'icone spécifiée, ainsi qu'un tooltip
	 * spécifique.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param icone
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @return bouton créé.
	 */
	public static JButton createButton(String titre, Icon icone, String tooltip) {
		return createButton(null, titre, icone, tooltip, null);
	}

	public static JButton createButton(String titre, Icon icone, String tooltip, Dimension dim) {
		return createButton(null, titre, icone, tooltip, dim);
	}

	/**
	 * Crée un bouton contenant le titre et l'icone spécifiée, ainsi qu'un tooltip
	 * spécifique, et l'ajoute à un container.
	 * 
	 * @param cont
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param icone
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @param dim
	 * @return bouton créé.
	 */
	public static JButton createButton(Container cont, String titre, Icon icone, String tooltip, Dimension dim) {
		JButton jb = new JButton();

		if (titre != null) {
			if (Resource.isDefined(titre))
				jb.setText(Resource.getLabel(titre));
			else
				jb.setText(titre);
		}

		if (icone != null) {
			Insets insets = new Insets(0, 0, 0, 0);
			jb.setMargin(insets);
			jb.setIcon(icone);
		}

		if (tooltip != null) {
			if (Resource.isDefined(tooltip))
				jb.setToolTipText(Resource.getLabel(tooltip));
			else
				jb.setToolTipText(tooltip);
		}

		if (cont != null)
			cont.add(jb);
		// The size is applied after the button has been added to the container.
		if (dim != null) {
			jb.setPreferredSize(dim);
			jb.setMaximumSize(dim);
		}
		return jb;
	}

	/**
	 * Crée un bouton à bascule avec l'icone au-dessus du titre, ainsi qu'un
	 * tooltip spécifique, et l'ajoute à un container et un groupe.
	 * 
	 * @param parent
	 * @param icone
	 * @param grp
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @return bouton créé.
	 */
	public static JToggleButton createUnderToggleButton(Container parent, Icon icone, ButtonGroup grp, String titre, String tooltip) {
		JToggleButton jb = new JToggleButton();

		if (titre != null) {
			if (Resource.isDefined(titre))
				jb.setText(Resource.getLabel(titre));
			else
				jb.setText(titre);
		}

		if (icone != null) {
			Insets insets = new Insets(0, 0, 0, 0);
			jb.setMargin(insets);
			jb.setIcon(icone);
		}
		if (tooltip != null)
			jb.setToolTipText(Resource.getLabel(tooltip));

		if (grp != null)
			grp.add(jb);
		if (parent != null)
			parent.add(jb);

		jb.setVerticalTextPosition(AbstractButton.BOTTOM);
		jb.setHorizontalTextPosition(AbstractButton.CENTER);

		return jb;
	}

	/**
	 * Ajoute tous les objet dans un BoxPanel horizontal.
	 * 
	 * @param parent
	 * @param obj
	 * @return le BoxPanel horizontal créé.
	 */
	public static PJPanel addWithHorizontalBoxPanel(JComponent parent, JComponent... obj) {
		// An empty component list is rejected.
		if (obj == null || obj.length == 0)
			throw new IllegalArgumentException("<IHMFactory> Obj tab cannot be null or empty.");
		PJPanel jPanel = new PJPanel();
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.LINE_AXIS));
		for (int i = 0; i < obj.length; i++) {
			jPanel.add(obj[i]);
		}
		if (parent != null)
			parent.add(jPanel);
		return jPanel;
	}

	/**
	 * Crée et ajoute un bouton contenant le titre et l'icone spécifiée, ainsi qu'un
	 * tooltip spécifique, à un container et un groupe.
	 * 
	 * @param cont
	 * @param grp
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @param icone
	 * @return bouton créé.
	 */
	public static JToggleButton createToggleButton(Container cont, ButtonGroup grp, String titre, String tooltip, Icon icone) {
		return createToggleButton(cont, grp, titre, tooltip, icone, null);
	}

	public static JToggleButton createToggleButton(Container cont, ButtonGroup grp, String titre, String tooltip, Icon icone, Dimension dim) {
		JToggleButton jtb = new JToggleButton();
		if (grp != null)
			grp.add(jtb);
		if (icone != null)
			jtb.setIcon(icone);
		if (titre != null) {
			if (Resource.isDefined(titre))
				jtb.setText(Resource.getLabel(titre));
			else
				jtb.setText(titre);
		}
		if (cont != null)
			cont.add(jtb);
		if (tooltip != null)
			jtb.setToolTipText(Resource.getLabel(tooltip));
		if (dim != null) {
			jtb.setPreferredSize(dim);
			jtb.setMaximumSize(dim);
		}
		return jtb;
	}

	/**
	 * Crée une checkbox.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param icone
	 * @param cochee
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @return checkbox créée.
	 */
	public static JCheckBox createCheckBox(String titre, Icon icone, boolean cochee, String tooltip) {
		return createCheckBox(titre, icone, cochee, tooltip, null);
	}

	private static JCheckBox createCheckBox(String titre, Icon icone, boolean cochee, String tooltip, ButtonModel bm) {
		JCheckBox jcb = new JCheckBox();
		if (bm != null)
			jcb.setModel(bm);

		if (titre != null) {
			if (Resource.isDefined(titre))
				jcb.setText(Resource.getLabel(titre));
			else
				jcb.setText(titre);
		}

		if (icone != null)
			jcb.setIcon(icone);

		if (tooltip != null) {
			if (Resource.isDefined(tooltip))
				jcb.setToolTipText(Resource.getLabel(tooltip));
			else
				jcb.setToolTipText(tooltip);
		}
		jcb.setSelected(cochee);
		return jcb;
	}

	public static <T extends Enum<T>> JRadioButton[] createLinkedRadioButtons(Class<T> enumClass) {
		return createLinkedRadioButtons(enumClass, (ActionListener) null);
	}

	public static <T extends Enum<T>> JRadioButton[] createLinkedRadioButtons(Class<T> enumClass, ActionListener actionListener) {
		return createLinkedRadioButtons(enumClass.getEnumConstants(), actionListener);
	}

	public static <T extends Enum<T>> JRadioButton[] createLinkedRadioButtons(Class<T> enumClass, Selector<T> selector) {
		return createLinkedRadioButtons(enumClass, selector, null);
	}

	public static <T extends Enum<T>> JRadioButton[] createLinkedRadioButtons(Class<T> enumClass, Selector<T> selector, ActionListener actionListener) {
		return createLinkedRadioButtons(Tools.arrayAmong(enumClass.getEnumConstants(), selector), actionListener);
	}

	private static <T extends Enum<T>> JRadioButton[] createLinkedRadioButtons(T[] enumConstants, ActionListener actionListener) {
		JRadioButton[] radioButtons = new JRadioButton[enumConstants.length];
		ListenableButtonGroup buttonGroup = new ListenableButtonGroup();
		if (actionListener != null)
			buttonGroup.addActionListener(actionListener);
		for (int i = 0; i < radioButtons.length; i++) {
			// The label is the constant's toString. The shared group notifies the given listener.
			radioButtons[i] = new JRadioButton(enumConstants[i].toString());
			buttonGroup.add(radioButtons[i]);
		}
		return radioButtons;
	}

	/**
	 * Crée un bouton radio.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @return bouton créé.
	 */
	public static JRadioButton createRadioButton(String titre) {
		return createRadioButton(null, null, titre, null, null);
	}

	/**
	 * Crée un bouton radio.
	 * 
	 * @param icon
	 * @return bouton créé.
	 */
	public static JRadioButton createRadioButton(Icon icon) {
		return createRadioButton(null, null, null, null, icon);
	}

	/**
	 * Crée un bouton radio et l'ajoute à un container et à un groupe.
	 * 
	 * @param cont
	 * @param grp
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @param icon
	 * @return bouton créé.
	 */
	public static JRadioButton createRadioButton(Container cont, ButtonGroup grp, String titre, String tooltip, Icon icon) {
		return createRadioButton(cont, grp, titre, tooltip, icon, false);
	}

	/**
	 * Crée un bouton radio et l'ajoute à un container et à un groupe.
	 * 
	 * @param cont
	 * @param grp
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @param icon
	 * @param selected
	 *            définit si le bouton doit être sélectionné dès sa création ;
	 *            faux par défaut.
	 * @return bouton créé.
	 */
	public static JRadioButton createRadioButton(Container cont, ButtonGroup grp, String titre, String tooltip, Icon icon, boolean selected) {
		JRadioButton jrb = new JRadioButton();
		jrb.setSelected(selected);
		if (titre != null)
			jrb.setText(Resource.getLabel(titre));
		if (tooltip != null)
			jrb.setToolTipText(Resource.getLabel(tooltip));
		if (icon != null)
			jrb.setIcon(icon);
		if (grp != null)
			grp.add(jrb);
		if (cont != null)
			cont.add(jrb);
		return jrb;
	}

	/**
	 * Crée un label de la taille spécifiée.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param dim
	 * @return label créé.
	 */
	public static PJLabel createLabel(String titre, Dimension dim) {
		return createLabel(titre, null, null, dim);
	}

	/**
	 * Crée un label avec un tooltip.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @return label créé.
	 */
	public static PJLabel createLabel(String titre, String tooltip) {
		return createLabel(titre, tooltip, null, null);
	}

	public static PJLabel createLabel(String titre, String tooltip, LabelModel labelModel, Dimension dim) {
		PJLabel jl = new PJLabel();
		if (labelModel != null)
			jl.setModel(labelModel);
		// A blank title or tooltip is skipped and leaves the label empty.
		if (titre != null && !titre.trim().isEmpty())
			jl.setText(Resource.getLabel(titre));
		if (tooltip != null && !tooltip.trim().isEmpty())
			jl.setToolTipText(Resource.getLabel(tooltip));
		if (dim != null)
			jl.setPreferredSize(dim);
		return jl;
	}

	public static PJLabel createLabel2(String titre, String tooltip) {
		return createLabel2(titre, tooltip, null);
	}

	public static PJLabel createLabel2(String titre, String tooltip, LabelModel labelModel) {
		// The text is used as given, never resolved through Resource.
		PJLabel jl = new PJLabel(titre);
		if (labelModel != null)
			jl.setModel(labelModel);
		if (titre != null && !titre.trim().isEmpty())
			jl.setText(titre);
		if (tooltip != null)
			jl.setToolTipText(tooltip);
		return jl;
	}

	/**
	 * Crée un panneau de la taille spécifiée contenant un label.
	 * 
	 * @param titre
	 *            Peut-être une Resource key.
	 * @param tooltip
	 *            Peut-être une Resource key.
	 * @param dim
	 * @return panneau créé.
	 */
	public static PJPanel createTextPanel(String titre, String tooltip, Dimension dim) {
		PJPanel jp = new PJPanel(new BorderLayout());
		jp.add(createLabel(titre, tooltip));
		if (dim != null)
			jp.setPreferredSize(dim);
		return jp;
	}

	/**
	 * Crée un menu (JMenu) et l'ajoute à un menu père.
	 * 
	 * @param jmPere
	 * @param label
	 *            Peut-être une Resource key.
	 * @return menu créé.
	 */
	public static JMenu createMenu(JComponent jmPere, String label) {
		JMenu jm = new JMenu(Resource.getLabel(label));
		if (jmPere != null)
			jmPere.add(jm);
		return jm;
	}

	/**
	 * Crée un menu (JMenu) et l'ajoute à un menubar.
	 * 
	 * @param jmb
	 * @param label
	 *            Peut-être une Resource key.
	 * @param mnemonicFr
	 * @param mnemonicEn
	 * @return menu créé.
	 */
	public static JMenu createMenu(JMenuBar jmb, String label, char mnemonicFr, char mnemonicEn) {
		JMenu jm = new JMenu(Resource.getLabel(label));
		// The mnemonic is picked by the current Resource language.
		if (Resource.isFr())
			jm.setMnemonic(mnemonicFr);
		else
			jm.setMnemonic(mnemonicEn);
		if (jmb != null)
			jmb.add(jm);
		return jm;
	}

	/**
	 * Crée un menu item (JMenuItem), spécifie son label et l'ajoute à un menu père.
	 * 
	 * @param menuPere
	 * @param label
	 *            Peut-être une Resource key.
	 * @return menu item créé.
	 */
	public static JMenuItem createMenuItem(JComponent menuPere, String label) {
		return createMenuItem(menuPere, label, null, -1, -1);
	}

	/**
	 * Crée un menu item (JMenuItem), spécifie son label et son icone et l'ajoute à
	 * un menu père.
	 * 
	 * @param menuPere
	 * @param label
	 *            Peut-être une Resource key.
	 * @param icone
	 * @return menu item créé.
	 */
	public static JMenuItem createMenuItem(JComponent menuPere, String label, Icon icone) {
		return createMenuItem(menuPere, label, icone, -1, -1);
	}

	/**
	 * Crée un menu item (JMenuItem), spécifie son label et son icone et l'ajoute à
	 * un menu père et lui donne un raccourci.
	 * 
	 * @param menuPere
	 * @param label
	 *            Peut-être une Resource key.
	 * @param icone
	 * @param keyCode
	 * @param modifiers
	 * @return menu item créé.
	 */
	public static JMenuItem createMenuItem(JComponent menuPere, String label, Icon icone, int keyCode, int modifiers) {
		JMenuItem jmi = new JMenuItem(Resource.getLabel(label));
		if (icone != null)
			jmi.setIcon(icone);
		// Zero or negative keyCode, as with the -1 of the shorter overloads, means no accelerator.
		if (keyCode > 0)
			jmi.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
		if (menuPere != null)
			menuPere.add(jmi);
		return jmi;
	}

	/**
	 * Crée un bouton radio pour les menus (JRadioButtonMenuItem) et l'ajoute à un
	 * menu père et à un groupe.
	 * 
	 * @param menuPere
	 * @param btnGroup
	 * @param label
	 *            Peut-être une Resource key.
	 * @return bouton créé.
	 */
	public static JRadioButtonMenuItem createRadioButtonMenuItem(JComponent menuPere, ButtonGroup btnGroup, String label) {
		JRadioButtonMenuItem jrbmi = new JRadioButtonMenuItem(Resource.getLabel(label));
		if (menuPere != null)
			menuPere.add(jrbmi);
		if (btnGroup != null)
			btnGroup.add(jrbmi);
		return jrbmi;
	}

	/**
	 * Crée un spinner pour les entiers.
	 * 
	 * @param ini
	 * @param min
	 * @param max
	 * @param pas
	 * @param dimx
	 * @return spinner créé.
	 */
	public static JSpinner createSpinnerNum(int ini, int min, int max, int pas, int dimx) {
		return createSpinnerNum(ini, min, max, pas, dimx, (SpinnerModel) null);
	}

	private static JSpinner createSpinnerNum(int ini, int min, int max, int pas, int dimx, SpinnerModel spinnerModel) {
		// The spinner sizes are fixed at dimx wide by 20 pixels high.
		JSpinner js = new JSpinner();
		js.setPreferredSize(new Dimension(dimx, 20));
		js.setMinimumSize(new Dimension(dimx, 20));
		// min equal to max is accepted and gives a spinner with a single value; ini is then
		// clamped into [min, max].
		if (min > max)
			throw new IllegalArgumentException("IHMFactory.createSpinnerNum() : max boundary must be superior to min boundary!");
		if (ini < min)
			ini = min;
		if (ini > max)
			ini = max;

		SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel(ini, min, max, pas);
		if (spinnerModel != null)
			js.setModel(spinnerModel);
		else
			js.setModel(spinnerNumberModel);

		// Called after setModel so that it reaches the editor built for the final model; it
		// requires that editor to be a JSpinner.NumberEditor.
		addAdditionnalListeners(js);

		js.addMouseWheelListener(SPINNER_MOUSE_WHEEL_LISTENER);
		return js;
	}

	/**
	 * Crée un spinner pour les doubles.
	 * 
	 * @param ini
	 * @param min
	 * @param max
	 * @param pas
	 * @param dimx
	 * @param formatter
	 * @return spinner créé.
	 */
	public static PJSpinner createSpinnerNum(double ini, double min, double max, double pas, int dimx, Formatter formatter) {
		return createSpinnerNum(ini, min, max, pas, dimx, formatter, null);
	}

	private static PJSpinner createSpinnerNum(double ini, double min, double max, double pas, int dimx, Formatter formatter, SpinnerModel spinnerModel) {
		PJSpinner js = new PJSpinner(min, max) {
			@Override
			public Object getValue() {
				// When a formatter is set, a Double value is returned truncated by it, so callers
				// see the precision that is displayed. If truncating fails, the raw model value is
				// returned instead.
				try {
					Object value = super.getValue();
					if (value instanceof Double && formatter != null)
						return formatter.truncate((Double) value);
				} catch (Exception e) {
					// valeur brute en cas d'échec
				}
				return super.getValue();
			}
		};
		js.setPreferredSize(new Dimension(dimx, 20));
		js.setMinimumSize(new Dimension(dimx, 20));
		// An initial value that is out of range, NaN or infinite is replaced by min. The int
		// variant clamps to the nearest bound instead.
		if (ini < min || ini > max || Double.isNaN(ini) || Double.isInfinite(ini))
			ini = min;

		// When a model is supplied, it replaces the range built from ini, min, max and pas. The
		// minimum and maximum given to PJSpinner are still kept for the DirectSpinnerModel editor.
		if (spinnerModel != null)
			js.setModel(spinnerModel);
		else
			js.setModel(new SpinnerNumberModel(ini, min, max, pas));

		// Must follow setModel, because changing the model rebuilds the editor and would discard
		// the formatter's editor.
		js.setFormatter(formatter);
		// Relies on the editor being a NumberEditor; Editor extends it, but with another editor
		// type the cast inside throws a ClassCastException.
		addAdditionnalListeners(js);
		js.addMouseWheelListener(SPINNER_MOUSE_WHEEL_LISTENER);
		return js;
	}

	private static void addAdditionnalListeners(JSpinner js) {
		((JSpinner.NumberEditor) js.getEditor()).getTextField().addFocusListener(SPINNER_FOCUS_LISTENER);
	}

	public static JScrollPane createWheelFastScrollPane(Component view) {
		return createWheelFastScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	public static JScrollPane createWheelFastScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		JScrollPane scrollPane = new JScrollPane(view, vsbPolicy, hsbPolicy);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		return scrollPane;
	}

	/**
	 * Formatter des Spinners acceptant la virgule ou le point comme séparateur
	 * décimal.<br>
	 * Sans Formatter fourni, les grandes et les très petites valeurs sont
	 * affichées en notation scientifique.
	 */
	private static class SmartSuperSiouxNumberFormatter extends NumberFormatter {

		private final Formatter formatter;

		private SmartSuperSiouxNumberFormatter(Formatter formatter) {
			this.formatter = formatter;
		}

		/**
		 * Permet de saisir les valeurs decimales avec une virgule ou un point, meme si
		 * cela n'est pas la convention du FRENCH.
		 * 
		 * @param text
		 * @return object.
		 */
		@Override
		public Object stringToValue(String text) throws ParseException {
			Object obj;
			try {
				// The plain Java parse comes first, after turning a comma into a point, so "0,1"
				// and "0.1" both give 0.1 whatever the locale.
				obj = Double.parseDouble(text.replace(',', '.'));
			} catch (NumberFormatException ex) {
				// Fallback when the plain parse fails: the text goes back to comma form with a
				// capital exponent marker before the inherited NumberFormatter parses it, and a
				// Long result is widened to Double.
				String nouveauTexte = text.replace('.', ','); // ex: 0,1
				nouveauTexte = nouveauTexte.replace('e', 'E');
				obj = super.stringToValue(nouveauTexte);
				if (obj instanceof Long)
					obj = new Double((Long) obj);
			}
			return obj;
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			// A supplied Formatter takes over display completely; the ranges below apply only when
			// none is given.
			if (formatter != null)
				return formatter.valueToString(value);

			if (value instanceof Integer || value instanceof Long) {
				int entier;
				if (value instanceof Long) {
					long tmp = (Long) value;
					// A Long beyond the int range wraps when narrowed before the threshold test.
					entier = (int) tmp;
				} else
					entier = (Integer) value;

				// value <= 1000 -> display as Integer, otherwise in scientific
				if (entier > 1000)
					return new DecimalFormat("##0E0").format(entier);
				else
					return "" + entier;

			} else if (value instanceof Double || value instanceof Float) {

				double decimal;
				if (value instanceof Float) {
					float tmp = (Float) value;
					decimal = tmp;
				} else
					decimal = (Double) value;

				// -1000 <= value <= 1000 and |value| >= 0.0001 (or 0) -> display as decimal,
				// otherwise in scientific

				if (decimal > 1000 || decimal < -1000 || decimal > 0 && decimal < 0.0001 || decimal < 0 && decimal > -0.0001)
					return new DecimalFormat("0.0#####E0").format(decimal);
				else
					return new DecimalFormat("##0.0######").format(decimal);
			}
			// Any other value type falls back to its own toString; a null value throws a
			// NullPointerException here.
			return value.toString();
		}

	}

	/**
	 * Every shared formatter below uses French symbols, so a comma is the decimal separator no
	 * matter what the default locale is.
	 */
	private static final DecimalFormatSymbols DEFAULT_SYMBOLS = new DecimalFormatSymbols(Locale.FRENCH);

	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_0000E00 = new SmartNumberFormatter(new DecimalFormat("0.0000E00", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_000E00 = new SmartNumberFormatter(new DecimalFormat("0.000E00", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_00E00 = new SmartNumberFormatter(new DecimalFormat("0.00E00", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_0E00 = new SmartNumberFormatter(new DecimalFormat("0.0E00", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_E00 = new SmartNumberFormatter(new DecimalFormat("0E00", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_E0 = new SmartNumberFormatter(new DecimalFormat("0E0", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_00000000 = new SmartNumberFormatter(new DecimalFormat("0.00000000", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_000000 = new SmartNumberFormatter(new DecimalFormat("0.000000", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_00000 = new SmartNumberFormatter(new DecimalFormat("0.00000", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_0000 = new SmartNumberFormatter(new DecimalFormat("0.0000", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_000 = new SmartNumberFormatter(new DecimalFormat("0.000", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_00 = new SmartNumberFormatter(new DecimalFormat("0.00", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter DECIMAL_FORMATTER_0 = new SmartNumberFormatter(new DecimalFormat("0.0", DEFAULT_SYMBOLS));
	public static final SmartNumberFormatter INTEGER_FORMATTER = new SmartNumberFormatter(new DecimalFormat("0", DEFAULT_SYMBOLS));

	public static class SmartNumberFormatter extends NumberFormatter implements Formatter {

		private final DecimalFormat decimalFormat;

		public SmartNumberFormatter(DecimalFormat decimalFormat) {
			super(decimalFormat);
			this.decimalFormat = decimalFormat;
		}

		@Override
		public Object stringToValue(String text) throws ParseException {
			// DecimalFormat is not thread-safe, and the same instances are shared through the
			// static formatter constants, so parsing and formatting lock on the format itself.
			synchronized (this.decimalFormat) {
				// Normalises the decimal separator to a comma for the French symbols: "1.5" and
				// "1,5" both become "1,5". A thousands grouping character is not rewritten, so
				// "1,000.5" becomes "1,000,5" and is not read as one thousand.
				Object o = super.stringToValue(text.replace(",", ".").replace(".", ","));
				if (o instanceof Double) {
					return o;
				} else {
					// NumberFormatter returns a Long for whole input such as "3"; callers always
					// receive a Double. Any other non-Double result fails the cast with a
					// ClassCastException.
					return Double.valueOf((Long) o);
				}
			}
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			synchronized (this.decimalFormat) {
				return super.valueToString(value);
			}
		}

		@Override
		public String valueToString(double value) throws ParseException {
			return valueToString(Double.valueOf(value));
		}

		public String getPattern() {
			return decimalFormat.toPattern();
		}

		public DecimalFormat getDecimalFormat() {
			return decimalFormat;
		}
	}

	/**
	 * Incrémente ou décrémente le spinner avec la molette lorsque Ctrl est
	 * enfoncé.
	 */
	public static final MouseWheelListener SPINNER_MOUSE_WHEEL_LISTENER = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			// The wheel changes the value only while Ctrl is held, so plain scrolling still
			// scrolls the surrounding pane.
			if ((e.getModifiers() & MouseEvent.CTRL_MASK) != MouseEvent.CTRL_MASK)
				return;
			try {
				JSpinner spinner = (JSpinner) e.getSource();
				if (!spinner.isEnabled())
					return;
				try {
					// Commits any typed text first, so the step is taken from what the user
					// entered. Unparsable text is ignored and the step starts from the last
					// committed value.
					spinner.commitEdit();
				} catch (ParseException e1) {
				}
				try {
					// Wheel up (negative rotation) increments and wheel down decrements. Stepping
					// past a bound gives a null value, whose IllegalArgumentException is swallowed
					// so the value stays put.
					if (e.getWheelRotation() < 0)
						spinner.setValue(spinner.getNextValue());
					else
						spinner.setValue(spinner.getPreviousValue());
				} catch (IllegalArgumentException e1) {
				}
			} catch (Throwable t) {
				Common.getLogger().error(t, Common.getMainFrame());
			}
		}
	};

	public static class PJSpinner extends JSpinner {

		private double minimum;
		private double maximum;

		protected PJSpinner(double minimum, double maximum) {
			super();
			this.minimum = minimum;
			this.maximum = maximum;
		}

		public void setFormatter(Formatter formatter) {
			if (formatter instanceof SmartNumberFormatter)
				setEditor(new Editor(this, (SmartNumberFormatter) formatter));
			else
				setEditor(new Editor(this, formatter));
		}

		/**
		 * Listeners are detached around the update and reattached in their original order, so no
		 * ChangeEvent reaches them. The editor field is also set directly so the display follows
		 * at once.
		 */
		public synchronized void setValueWithoutNotifyingChangeListeners(Object value) {
			ChangeListener[] changeListeners = getChangeListeners();
			for (ChangeListener changeListener : changeListeners) {
				removeChangeListener(changeListener);
			}
			setValue(value);
			if (getEditor() instanceof Editor) {
				((Editor) getEditor()).getTextField().setValue(value);
			}
			for (ChangeListener changeListener : changeListeners) {
				addChangeListener(changeListener);
			}
		}

		@Override
		protected JComponent createEditor(SpinnerModel model) {
			if (model instanceof SpinnerDateModel) {
				return new DateEditor(this);
			} else if (model instanceof SpinnerListModel) {
				return new ListEditor(this);
			} else if (model instanceof SpinnerNumberModel) {
				return new NumberEditor(this);
			} else if (model instanceof DirectSpinnerModel) {
				// DirectSpinnerModel gets its own editor because the standard NumberEditor
				// requires a SpinnerNumberModel.
				return new DirectNumberEditor(this, minimum, maximum);
			} else {
				return new DefaultEditor(this);
			}
		}

		protected static class Editor extends NumberEditor {

			private Editor(JSpinner js, Formatter formatter) {
				super(js);
				initialize(formatter);
			}

			private Editor(JSpinner js, SmartNumberFormatter numberFormatter) {
				// Passing the pattern makes the base NumberEditor size its columns and parse with
				// the same DecimalFormat pattern as the formatter.
				super(js, numberFormatter.getPattern());
				initialize(numberFormatter);
			}

			/**
			 * Both the default and the display formatters are replaced, so editing and display
			 * both accept either separator and format values the same way.
			 */
			private void initialize(Formatter formatter) {
				((DefaultFormatterFactory) getTextField().getFormatterFactory()).setDefaultFormatter(new SmartSuperSiouxNumberFormatter(formatter));
				((DefaultFormatterFactory) getTextField().getFormatterFactory()).setDisplayFormatter(new SmartSuperSiouxNumberFormatter(formatter));
			}
		}

		protected static class DirectNumberEditor extends DefaultEditor {

			private double minimum;
			private double maximum;

			private DirectNumberEditor(JSpinner spinner, double minimum, double maximum) {
				super(spinner);

				// Only built from createEditor for a DirectSpinnerModel; any other model is
				// rejected.
				if (!(spinner.getModel() instanceof DirectSpinnerModel)) {
					throw new IllegalArgumentException("model is not a DirectSpinnerModel");
				} else {
					this.minimum = minimum;
					this.maximum = maximum;
					DirectSpinnerModel model = (DirectSpinnerModel) spinner.getModel();
					NumberFormatter formatter = new DirectNumberEditor.NumberEditorFormatter(model, NumberFormat.getNumberInstance(spinner.getLocale()));
					DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
					JFormattedTextField ftf = this.getTextField();
					ftf.setEditable(true);
					ftf.setFormatterFactory(factory);
					ftf.setHorizontalAlignment(JFormattedTextField.RIGHT);

					try {
						// The column count is the width of the longer of the two formatted bounds.
						// A formatting failure leaves the default width.
						String maxString = formatter.valueToString(minimum);
						String minString = formatter.valueToString(maximum);
						ftf.setColumns(Math.max(maxString.length(), minString.length()));
					} catch (ParseException e) {
					}

				}
			}

			private class NumberEditorFormatter extends NumberFormatter {

				private final DirectSpinnerModel model;

				private NumberEditorFormatter(DirectSpinnerModel model, NumberFormat format) {
					super(format);
					this.model = model;
					// The value class is fixed from the model's value at construction, so parsed
					// text comes back as that same type. This requires the model value to be
					// non-null.
					this.setValueClass(model.getValue().getClass());
				}

				/**
				 * The bounds are taken from the editor's fields and cannot be changed through the
				 * formatter.
				 */
				@Override
				public void setMinimum(Comparable min) {
				}

				@Override
				public Comparable getMinimum() {
					return minimum;
				}

				@Override
				public void setMaximum(Comparable max) {
				}

				@Override
				public Comparable getMaximum() {
					return maximum;
				}
			}
		}
	}

	public static final FocusListener SPINNER_FOCUS_LISTENER = new FocusAdapter() {
		public void focusGained(final FocusEvent e) {
			if (e.getSource() instanceof JTextComponent) {
				final JTextComponent textComponent = (JTextComponent) e.getSource();
				// The selection is deferred because the caret is placed after focus handling
				// completes; selecting immediately would be undone and the text would not stay
				// selected.
				SwingUtilities.invokeLater(new ThreadWithUserObjects("threadToSelectAll", new Object[] { textComponent }) {
					@Override
					public void run2() {
						((JTextComponent) getUserObject(0)).selectAll();
					}
				});
			}
		}
	};

	/**
	 * Uses the WEST anchor by default.
	 */
	public static SmartConstraints buildConstraints(GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int gridheight) {
		return buildConstraints(gbc, gridx, gridy, gridwidth, gridheight, GridBagConstraints.WEST);
	}

	/**
	 * The GridBagConstraints passed in is changed in place and then wrapped, so a caller that
	 * reuses one instance carries its other fields into each cell.
	 */
	public static SmartConstraints buildConstraints(GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int gridheight, int alignement) {
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.anchor = alignement;
		return new SmartConstraints(gbc);
	}

	public static String createSimpleDialog(Frame parent, String titre, String text, String oldString) {
		return (String) JOptionPane.showInputDialog(parent, text, titre, JOptionPane.PLAIN_MESSAGE, null, null, oldString);
	}

	public static LoggedDialog createImageDialog(Frame parent, String titre, boolean isModal, java.awt.Image img) {
		LoggedDialog dial = new LoggedDialog(parent, Resource.getLabel(titre), isModal);
		PanelImage panelImage = new PanelImage(img);
		panelImage.addMouseListener(new MouseAdapterWithArguments(dial) {
			@Override
			public void mouseReleased(MouseEvent e) {
				((LoggedDialog) getArgument(0)).dispose();
			}
		});
		dial.add(panelImage);

		PJPanel panel = new PJPanel();
		// Sized to the image plus a margin of 10 by 35 pixels. An image that has not loaded yet
		// reports -1, which gives a size of 9 by 34.
		dial.setSize(new Dimension(img.getWidth(panel) + 10, img.getHeight(panel) + 35));
		dial.setMinimumSize(new Dimension(img.getWidth(panel) + 10, img.getHeight(panel) + 35));
		dial.setMaximumSize(new Dimension(img.getWidth(panel) + 10, img.getHeight(panel) + 35));
		// pack() runs after the fixed size is set, and can resize the dialog to its preferred
		// size.
		dial.pack();
		dial.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		dial.setLocationRelativeTo(parent);
		// A modal dialog blocks here until it is closed, so the return value is then already
		// disposed. A mouse release on the image also closes it.
		dial.setVisible(true);
		return dial;
	}

	public static LoggedDialog createImageDialog(Dialog parent, String titre, boolean isModal, java.awt.Image img) {
		LoggedDialog dial = new LoggedDialog(parent, Resource.getLabel(titre), isModal);
		PanelImage panelImage = new PanelImage(img);
		panelImage.addMouseListener(new MouseAdapterWithArguments(dial) {
			@Override
			public void mouseReleased(MouseEvent e) {
				((LoggedDialog) getArgument(0)).dispose();
			}
		});
		dial.add(panelImage);

		PJPanel panel = new PJPanel();
		dial.setSize(new Dimension(img.getWidth(panel) + 10, img.getHeight(panel) + 35));
		dial.setMinimumSize(new Dimension(img.getWidth(panel) + 10, img.getHeight(panel) + 35));
		dial.setMaximumSize(new Dimension(img.getWidth(panel) + 10, img.getHeight(panel) + 35));
		dial.pack();
		dial.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		dial.setLocationRelativeTo(parent);
		dial.setVisible(true);
		return dial;
	}

	/**
	 * Cree un dialog specifique contenant un JTextArea ajoute a un JScrollPane.
	 * 
	 * @param parent
	 * @param titre
	 * @param isEditable
	 * @param isModal
	 * @param texte
	 * @return dialog cree.
	 */
	public static LoggedDialog createBigTextDialog(Frame parent, String titre, boolean isEditable, boolean isModal, String texte) {
		LoggedDialog dial = new LoggedDialog(parent, titre, isModal);
		JTextArea jta = new JTextArea();
		jta.setEditable(isEditable);
		jta.setLineWrap(true);
		jta.setWrapStyleWord(true);
		jta.setText(texte);
		// The key is resolved by createButton when it is defined as a Resource.
		JButton jbFermer = createButton("btn_fermer", null, null, new Dimension(67, 20));
		jbFermer.addActionListener(e -> dial.dispose());
		PJPanel jpBouton = new PJPanel(new BorderLayout());
		jpBouton.add(jbFermer, BorderLayout.EAST);
		JScrollPane jsp = createWheelFastScrollPane(jta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		PJPanel jpCentre = new PJPanel(new BorderLayout());
		jpCentre.add(jsp, BorderLayout.CENTER);
		jpCentre.add(jpBouton, BorderLayout.SOUTH);
		dial.add(jpCentre);
		dial.setSize(800, 600);
		dial.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		dial.setLocationRelativeTo(parent);
		dial.setVisible(true);
		return dial;
	}

	/**
	 * Creation d'un menu contextuel avec actionCommand.
	 * 
	 * @param titre
	 *            Titre du menu (null si pas de titre)
	 * @param menus
	 *            Peuvent-etre une Resource key.
	 * @param al
	 * @return menu parent cree.
	 */
	public static JPopupMenu createPopupMenu(String titre, String[] menus, ActionListener al) {
		// Rejects a null or empty list before building anything.
		if (menus == null || menus.length == 0)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> menus cannot be null or empty.");
		JPopupMenu jpm = new JPopupMenu();
		if (titre != null) {
			jpm.setLabel(titre);
		}
		for (int i = 0; i < menus.length; i++) {
			// Resolves the key through Resource before display.
			JMenuItem jmi = new JMenuItem(Resource.getLabel(menus[i]));
			// The action command is the raw key, not its translation, so the listener can compare
			// against keys in any language.
			jmi.setActionCommand(menus[i]);
			jmi.addActionListener(al);
			jpm.add(jmi);
		}
		return jpm;
	}

	/**
	 * Creation d'un menu contextuel avec actionCommand.
	 * 
	 * @param titre
	 *            Titre du menu (null si pas de titre)
	 * @param menus
	 *            NE PEUVENT PAS etre une Resource key.
	 * @param al
	 * @return menu parent cree.
	 */
	public static JPopupMenu createPopupMenu2(String titre, String[] menus, ActionListener al) {
		if (menus == null || menus.length == 0)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> menus cannot be null or empty.");
		JPopupMenu jpm = new JPopupMenu();
		if (titre != null) {
			jpm.setLabel(titre);
		}
		for (int i = 0; i < menus.length; i++) {
			JMenuItem jmi = new JMenuItem(menus[i]);
			jmi.setActionCommand(menus[i]);
			jmi.addActionListener(al);
			jpm.add(jmi);
		}
		return jpm;
	}

	/**
	 * Creation d'un JPopupMenu sans ActionCommand (pour menu differencie avec des
	 * liens presents dans actionListeners).
	 * 
	 * @param titre
	 *            Titre du menu (null si pas de titre)
	 * @param menus
	 *            Peuvent-etre une Resource key.
	 * @param actionListeners
	 * @return menu parent cree.
	 */
	public static JPopupMenu createPopupMenu(String titre, String[] menus, ActionListener actionListeners[]) {
		if (menus == null || menus.length == 0)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> menus cannot be null or empty.");
		if (actionListeners == null || actionListeners.length == 0)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> actionListeners cannot be null or empty.");
		// Items and listeners are paired by index, so both arrays must be the same length.
		if (menus.length != actionListeners.length)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> menus and actionListeners do not have the same length.");
		JPopupMenu jpm = new JPopupMenu();
		if (titre != null) {
			jpm.setLabel(titre);
		}
		for (int i = 0; i < menus.length; i++) {
			JMenuItem jmi = new JMenuItem(Resource.getLabel(menus[i]));
			jmi.addActionListener(actionListeners[i]);
			jpm.add(jmi);
		}
		return jpm;
	}

	/**
	 * Creation d'un JPopupMenu sans ActionCommand (pour menu differencie avec des
	 * liens presents dans actionListeners).
	 * 
	 * @param titre
	 *            Titre du menu (null si pas de titre)
	 * @param menus
	 *            NE PEUVENT PAS etre une Resource key.
	 * @param actionListeners
	 * @return menu parent cree.
	 */
	public static JPopupMenu createPopupMenu2(String titre, String[] menus, ActionListener actionListeners[]) {
		if (menus == null || menus.length == 0)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> menus cannot be null or empty.");
		if (actionListeners == null || actionListeners.length == 0)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> actionListeners cannot be null or empty.");
		if (menus.length != actionListeners.length)
			throw new IllegalArgumentException("<IHMFactory.createPopup()> menus and actionListeners do not have the same length.");
		JPopupMenu jpm = new JPopupMenu();
		if (titre != null) {
			jpm.setLabel(titre);
		}
		for (int i = 0; i < menus.length; i++) {
			JMenuItem jmi = new JMenuItem(menus[i]);
			jmi.addActionListener(actionListeners[i]);
			jpm.add(jmi);
		}
		return jpm;
	}

	/**
	 * Creation d'un PJComboBox a partir d'une classe Enum avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param enumClass
	 * @return comboBox creee.
	 */
	public static <T extends Enum<T>> PJComboBox<T> createComboBox(Class<T> enumClass) {
		return createComboBox(enumClass.getEnumConstants());
	}

	/**
	 * Creation d'un PJComboBox a partir d'une classe Enum avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param enumClass
	 * @param selector
	 *            selector to filter values.
	 * @return comboBox creee.
	 */
	public static <T extends Enum<T>> PJComboBox<T> createComboBox(Class<T> enumClass, Selector<T> selector) {
		return createComboBox(Tools.arrayAmong(enumClass.getEnumConstants(), selector));
	}

	/**
	 * Creation d'un PJComboBox a partir d'une classe Enum avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param enumClass
	 * @param fastMode
	 * @return comboBox creee.
	 */
	public static <T extends Enum<T>> PJComboBox<T> createComboBox(Class<T> enumClass, boolean fastMode) {
		return createComboBox(enumClass.getEnumConstants(), fastMode);
	}

	/**
	 * Creation d'un PJComboBox a partir d'une classe Enum avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param enumClass
	 * @param selector
	 *            selector to filter values.
	 * @param fastMode
	 *            si vrai, setNewValues remplace le modele au lieu de le vider.
	 * @return comboBox creee.
	 */
	public static <T extends Enum<T>> PJComboBox<T> createComboBox(Class<T> enumClass, Selector<T> selector, boolean fastMode) {
		return createComboBox(Tools.arrayAmong(enumClass.getEnumConstants(), selector), fastMode);
	}

	/**
	 * Creation d'un PJComboBox a partir d'un tableau d'objet avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param content
	 * @return comboBox creee.
	 */
	public static <T> PJComboBox<T> createComboBox(T[] content) {
		return createComboBox(content, false);
	}

	/**
	 * Creation d'un PJComboBox a partir d'un tableau d'objet avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param content
	 * @param fastMode
	 *            si vrai, setNewValues remplace le modele au lieu de le vider.
	 * @return comboBox creee.
	 */
	public static <T> PJComboBox<T> createComboBox(T[] content, boolean fastMode) {
		return createComboBox(content, null, fastMode);
	}

	/**
	 * Creation d'un PJComboBox a partir d'un modele avec ajout d'un
	 * MouseWheelListener.
	 * 
	 * @param comboBoxModel
	 * @return comboBox creee.
	 */
	public static <T> PJComboBox<T> createComboBox(ComboBoxModel<T> comboBoxModel) {
		return createComboBox((T[]) null, comboBoxModel, false);
	}

	/**
	 * Creation d'un PJComboBox a partir d'un modele ou d'un tableau d'objet avec
	 * ajout d'un MouseWheelListener.
	 * 
	 * @param content
	 * @param comboBoxModel
	 * @param fastMode
	 *            si vrai, setNewValues remplace le modele au lieu de le vider.
	 * @return comboBox creee.
	 */
	private static <T> PJComboBox<T> createComboBox(T[] content, ComboBoxModel<T> comboBoxModel, boolean fastMode) {
		PJComboBox<T> comboBox;
		if (comboBoxModel != null)
			comboBox = new PJComboBox<T>(comboBoxModel);
		else
			comboBox = new PJComboBox<T>(content, fastMode);
		comboBox.addMouseWheelListener(COMBO_BOX_MOUSE_WHEEL_LISTENER);
		return comboBox;
	}

	public static final MouseWheelListener COMBO_BOX_MOUSE_WHEEL_LISTENER = new MouseWheelListener() {
		public void mouseWheelMoved(MouseWheelEvent e) {
			if ((e.getModifiers() & MouseEvent.CTRL_MASK) != MouseEvent.CTRL_MASK)
				return;
			try {
				JComboBox comboBox = (JComboBox) e.getSource();
				if (!comboBox.isEnabled())
					return;
				int index = comboBox.getSelectedIndex();
				// Ctrl+wheel down moves to the next item and wheel up to the previous one,
				// stopping at both ends. No selection (index -1) is only left by scrolling down.
				if (e.getWheelRotation() > 0 && index < comboBox.getItemCount() - 1)
					comboBox.setSelectedIndex(index + 1);
				else if (e.getWheelRotation() < 0 && index > 0)
					comboBox.setSelectedIndex(index - 1);
			} catch (Throwable t) {
				Common.getLogger().error(t, Common.getMainFrame());
			}
		}

	};

	/**
	 * Creation d'un PJComboBox a partir d'une classe Enum, avec une image par
	 * element.
	 * 
	 * @param enumClass
	 * @param imagesProvider
	 * @return comboBox creee.
	 */
	public static <T extends Enum<T>> PJComboBox<T> createImageComboBox(Class<T> enumClass, Linker<T, ImageIcon> imagesProvider) {
		T[] enumConstants = enumClass.getEnumConstants();
		return createImageComboBox(enumConstants, Tools.linkFrom(enumConstants, imagesProvider));
	}

	/**
	 * Creation d'un PJComboBox a partir d'un tableau d'objet, avec une image par
	 * element.
	 * 
	 * @param content
	 * @param imagesProvider
	 * @return comboBox creee.
	 */
	public static <T> PJComboBox<T> createImageComboBox(T[] content, Linker<T, ImageIcon> imagesProvider) {
		return createImageComboBox(content, Tools.linkFrom(content, imagesProvider));
	}

	/**
	 * Creation d'un PJComboBox a partir d'une classe Enum, avec une image par
	 * element.
	 * 
	 * @param enumClass
	 * @param images
	 * @return comboBox creee.
	 */
	public static <T extends Enum<T>> PJComboBox<T> createImageComboBox(Class<T> enumClass, ImageIcon[] images) {
		return createImageComboBox(enumClass.getEnumConstants(), images);
	}

	/**
	 * Creation d'un PJComboBox a partir d'un tableau d'objet, avec une image par
	 * element.
	 * 
	 * @param content
	 * @param images
	 * @return comboBox creee.
	 */
	public static <T> PJComboBox<T> createImageComboBox(T[] content, ImageIcon[] images) {
		PJComboBox<T> box = createComboBox(content, null, false);
		box.setRenderer(new ImageComboBoxRenderer<T>(content, images));
		return box;
	}

	/**
	 * Renderer de JComboBox avec image.
	 * 
	 */
	private static class ImageComboBoxRenderer<T> extends JLabel implements ListCellRenderer<T> {

		private T[] _content;
		private ImageIcon[] _images;

		/**
		 * Each content element is paired with the image at the same index, so the two arrays must
		 * be the same length.
		 */
		private ImageComboBoxRenderer(T[] content, ImageIcon[] images) {
			if (content.length != images.length)
				throw new IllegalArgumentException("<ImageComboBoxRenderer> Content and images must have the same size.");
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);
			this._content = content;
			this._images = images;
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Get the selected index from the value rather than the index param.
			int selectedIndex = 0;
			// Matches by identity, not equals. A value that is not in the array falls back to the
			// first image.
			for (int i = 0; i < _content.length; i++) {
				if (value == _content[i]) {
					selectedIndex = i;
					break;
				}
			}

			// Set the icon and text.
			ImageIcon icon = _images[selectedIndex];
			// A null value, such as an empty selection, shows an empty text.
			setText(value == null ? "" : value.toString());
			setFont(list.getFont());
			// Overrides the selection foreground chosen above, so text is black or grey by the
			// enabled state only.
			setForeground(isEnabled() ? Color.BLACK : Color.GRAY);
			// A null icon leaves the previous icon in place because this label is reused for every
			// cell.
			if (icon != null) {
				setIcon(icon);
			}
			return this;
		}
	}

	/**
	 * Returns a PJTabbedPane which works with mouse wheel scrolling.
	 */
	public static PJTabbedPane getMouseWheelScrollableTabbedPane() {
		return new PJTabbedPane();
	}

	public static class PJTabbedPane extends JTabbedPane {

		public PJTabbedPane() {
			// The scroll tab layout is what provides the scrollTabs actions used by the wheel
			// listener.
			super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
			// no tab preview painter from the look and feel
			putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());
			addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					// ignore if scroll was caused by inner components
					if (e.getPoint().getY() > 20) {
						return;
					}
					ActionMap map = getActionMap();
					if (map != null) {
						String actionKey;
						if (e.getWheelRotation() > 0)
							actionKey = "scrollTabsForwardAction";
						else
							actionKey = "scrollTabsBackwardAction";
						Action action = map.get(actionKey);
						if (action != null && action.isEnabled())
							action.actionPerformed(new ActionEvent(PJTabbedPane.this, ActionEvent.ACTION_PERFORMED, null, e.getWhen(), e.getModifiers()));
					}
				}
			});
		}
	}

	public static class PJLabel extends ModeledLabel implements PJDesactivable {

		private boolean activated = true;

		public PJLabel() {
			super();
		}

		public PJLabel(Icon icon) {
			super(icon);
		}

		public PJLabel(String string) {
			super(string);
		}

		public PJLabel(Icon icon, int i) {
			super(icon, i);
		}

		public PJLabel(String string, int i) {
			super(string, i);
		}

		public PJLabel(String string, Icon icon, int i) {
			super(string, icon, i);
		}

		public PJLabel(LabelModel labelModel) {
			super(labelModel);
		}

		public PJLabel(LabelModel labelModel, int i) {
			super(labelModel, i);
		}

		public PJLabel(LabelModel labelModel, Icon icon, int i) {
			super(labelModel, icon, i);
		}

		@Override
		public boolean isActivated() {
			return activated;
		}

		@Override
		public void setActivated(boolean activated) {
			this.activated = activated;
		}

		@Override
		public void paint(Graphics g) {
			// When deactivated, nothing is painted at all.
			if (isActivated())
				super.paint(g);
		}
	}

	public static class PJComboBox<T> extends JComboBox<T> implements PJDesactivable {

		private boolean fastMode;
		private boolean activated = true;

		private final List2<MouseListener> tempMouseListeners = new SmartList<MouseListener>();
		private final List2<MouseWheelListener> tempMouseWheelListeners = new SmartList<MouseWheelListener>();
		private final List2<MouseMotionListener> tempMouseMotionListeners = new SmartList<MouseMotionListener>();

		public PJComboBox() {
			super();
			fastMode = false;
		}

		public PJComboBox(ComboBoxModel<T> comboBoxModel) {
			super(comboBoxModel);
			fastMode = false;
		}

		public <U extends T> PJComboBox(U[] objects) {
			this(objects, false);
		}

		public <U extends T> PJComboBox(U[] objects, boolean fastMode) {
			super(objects);
			this.fastMode = fastMode;
		}

		@Override
		public boolean isActivated() {
			return activated;
		}

		/**
		 * While deactivated, new listeners are held back and attached again on reactivation. The
		 * null checks matter during super construction, before the final fields are set.
		 */
		@Override
		public synchronized void addMouseListener(MouseListener l) {
			if (activated) {
				super.addMouseListener(l);
			} else {
				if (tempMouseListeners != null) {
					tempMouseListeners.add(l);
				} else {
					super.addMouseListener(l);
				}
			}
		}

		@Override
		public synchronized void addMouseWheelListener(MouseWheelListener l) {
			if (activated) {
				super.addMouseWheelListener(l);
			} else {
				if (tempMouseWheelListeners != null) {
					tempMouseWheelListeners.add(l);
				} else {
					super.addMouseWheelListener(l);
				}
			}
		}

		@Override
		public synchronized void addMouseMotionListener(MouseMotionListener l) {
			if (activated) {
				super.addMouseMotionListener(l);
			} else {
				if (tempMouseMotionListeners != null) {
					tempMouseMotionListeners.add(l);
				} else {
					super.addMouseMotionListener(l);
				}
			}
		}

		@Override
		public synchronized void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			if (getRenderer() instanceof ImageComboBoxRenderer) {
				((ImageComboBoxRenderer<?>) getRenderer()).setEnabled(enabled);
			}
		}

		@SuppressWarnings("unchecked")
		public T[] getValues(Class<T> arrayElementClass) {
			T[] objects = (T[]) Array.newInstance(arrayElementClass, getItemCount());
			// The array is sized from getItemCount and filled with the items in order.
			for (int i = 0; i < Math.min(objects.length, getItemCount()); i++) {
				objects[i] = getItemAt(i);
			}
			return objects;
		}

		/**
		 * Remplace le contenu sans notifier les ItemListeners ; un tableau null ou
		 * vide est ignore.
		 * 
		 * @param values
		 */
		public synchronized void setNewValues(T[] values) {
			if (values == null || values.length == 0)
				return;

			// pour ne pas faire des remove et add inutiles.
			try {
				// Nothing changes when the content is already equal. An ArrayStoreException from
				// mismatched element types is ignored, and the replacement goes ahead.
				if (Arrays.equals(values, getValues((Class<T>) values.getClass().getComponentType())))
					return;
			} catch (ArrayStoreException e) {

			}
			ItemListener[] itemListeners = getItemListeners();
			for (ItemListener itemListener : itemListeners) {
				removeItemListener(itemListener);
			}
			// fastMode swaps in a new model in one step; the model's listeners and any custom
			// model type are not carried over. Otherwise the model is emptied and refilled, which
			// requires it to be mutable.
			if (getModel() instanceof DefaultComboBoxModel && fastMode)
				setModel(new DefaultComboBoxModel<T>(values));
			else {
				removeAllItems();
				for (int i = 0; i < values.length; i++) {
					((MutableComboBoxModel<T>) getModel()).addElement(values[i]);
				}
			}
			// Reattached in their original order. Only ItemListeners are muted; ActionListeners
			// still fire during the change.
			for (ItemListener itemListener : itemListeners) {
				addItemListener(itemListener);
			}
		}

		@Override
		public synchronized void setActivated(boolean activated) {
			// Set first so that the add calls below go straight to the component and do not queue
			// the listeners again.
			this.activated = activated;
			if (activated) {
				for (MouseListener mouseListener : tempMouseListeners) {
					addMouseListener(mouseListener);
				}
				tempMouseListeners.clear();
				for (MouseWheelListener mouseWheelListener : tempMouseWheelListeners) {
					addMouseWheelListener(mouseWheelListener);
				}
				tempMouseWheelListeners.clear();
				for (MouseMotionListener mouseMotionListener : tempMouseMotionListeners) {
					addMouseMotionListener(mouseMotionListener);
				}
				tempMouseMotionListeners.clear();
			} else {
				// Deactivating moves every mouse, wheel and motion listener into holding lists, so
				// the box ignores the mouse and does not paint.
				for (MouseListener mouseListener : getMouseListeners()) {
					tempMouseListeners.add(mouseListener);
					removeMouseListener(mouseListener);
				}
				for (MouseWheelListener mouseWheelListener : getMouseWheelListeners()) {
					tempMouseWheelListeners.add(mouseWheelListener);
					removeMouseWheelListener(mouseWheelListener);
				}
				for (MouseMotionListener mouseMotionListener : getMouseMotionListeners()) {
					tempMouseMotionListeners.add(mouseMotionListener);
					removeMouseMotionListener(mouseMotionListener);
				}
			}
		}

		@Override
		public void paint(Graphics g) {
			if (isActivated())
				super.paint(g);
		}

		public void setSelectedIndexWithoutNotifyingItemListeners(int index) {
			ItemListener[] itemListeners = getItemListeners();
			for (ItemListener itemListener : itemListeners) {
				removeItemListener(itemListener);
			}
			setSelectedIndex(index);
			for (ItemListener itemListener : itemListeners) {
				addItemListener(itemListener);
			}
		}

		@Override
		@Deprecated
		public Object getSelectedItem() {
			// Marked deprecated to steer callers towards the typed getSelectedItem2 and
			// setSelectedItem2.
			return super.getSelectedItem();
		}

		@SuppressWarnings("unchecked")
		public T getSelectedItem2() {
			return (T) getSelectedItem();
		}

		@Override
		@Deprecated
		public void setSelectedItem(Object anObject) {
			super.setSelectedItem(anObject);
		}

		public <U extends T> void setSelectedItem2(U item) {
			setSelectedItem(item);
		}

		public <U extends T> void setSelectedItem2WithoutNotifyingItemListeners(U item) {
			ItemListener[] itemListeners = getItemListeners();
			for (ItemListener itemListener : itemListeners) {
				removeItemListener(itemListener);
			}
			setSelectedItem2(item);
			for (ItemListener itemListener : itemListeners) {
				addItemListener(itemListener);
			}
		}

	}

	public interface PJDesactivable {

		public boolean isActivated();

		public void setActivated(boolean activated);

	}

	public static class PJPanel extends JPanel implements PJDesactivable {

		private boolean activated = true;

		public PJPanel() {
			super();
		}

		public PJPanel(LayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public boolean isActivated() {
			return activated;
		}

		@Override
		public void setActivated(boolean activated) {
			this.activated = activated;
		}

		@Override
		public void paint(Graphics g) {
			// When deactivated, the panel paints its background only, so neither children nor
			// borders are drawn.
			if (isActivated())
				super.paint(g);
			else {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	}

	/**
	 * Annotation to use on method arguments only.
	 * 
	 */
	@Documented
	@Retention(RetentionPolicy.SOURCE)
	@Target(ElementType.PARAMETER)
	public @interface ToBeTranslated {
	}

	/**
	 * Annotation to use on method arguments only.
	 * 
	 */
	@Documented
	@Retention(RetentionPolicy.SOURCE)
	@Target(ElementType.PARAMETER)
	public @interface AlreadyTranslated {
	}

	/**
	 * Item pour JComboBox avec action à executer lorsqu'il est choisi.
	 * 
	 */
	public abstract static class ItemWithAction {

		private final String label;
		private final Icon icon;

		public ItemWithAction(String label, Icon icon) {
			this.label = label;
			this.icon = icon;
		}

		public abstract void action();

		public Icon getIcon() {
			return icon;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Permet d'éxécuter l'action lorsque l'on sélectionne un item d'une JComboBox.
	 * 
	 */
	public static class ItemWithActionListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only selection fires the action, not deselection. Every item must be an
			// ItemWithAction.
			if (e.getStateChange() == ItemEvent.SELECTED)
				((ItemWithAction) e.getItem()).action();
		}
	}

	@FunctionalInterface
	public interface AdvancedFileFilter {

		public boolean isExclusive();
	}

	/**
	 * Pour avoir un objet DefaultComboBoxModel dans lequel on a accés à
	 * setObjects().
	 * 
	 */
	public static class CoolComboBoxModel<T> extends DefaultComboBoxModel<T> {

		public CoolComboBoxModel(T[] objects) {
			super(objects);
		}

		public void setObjects(T[] objects) {
			// Replaces the content in place, so the model's listeners stay attached;
			// removeAllElements and each add fire their events.
			removeAllElements();
			for (T object : objects) {
				addElement(object);
			}
		}
	}

	/**
	 * Pour afficher l'Icon d'un JCombo.
	 * 
	 */
	public static class ItemWithActionRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Every value must be an ItemWithAction; any other value, including null, fails this
			// cast.
			ItemWithAction itemWithAction = (ItemWithAction) value;
			if (itemWithAction.getIcon() != null)
				label.setIcon(itemWithAction.getIcon());
			return label;
		}
	}

	private GUIFactory() {
	}

}
