package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;

/**
 * The property panel for the stability result.
 */
public class StabilityResultPropertyPanel extends AbstractPropertyPanel
{
	/**
	 * The radio button to go to summary result panel.
	 */
	private final JRadioButton summaryRadioButton;
	
	/**
	 * The radio button to go to display result panel.
	 */
	private final JRadioButton displayRadioButton;
	
	/**
	 * The radio button to go to the result panel of a selected surface.
	 */
	private final JRadioButton surfaceRadioButton;
	
	/**
	 * The radio button to go to the result panel of a selected reinforcement.
	 */
	private final JRadioButton reinforcementRadioButton;
	
	/**
	 * The radio button to go to the result panel of a selected slice.
	 */
	private final JRadioButton sliceRadioButton;
	
	/**
	 * The panel with the radio buttons.
	 */
	private final JPanel buttonPanel;
	
	/**
	 * The encompassing panel of this property panel.
	 */
	private final BackButtonAndTitlePanel englobingPanel;
	
	/**
	 * The main panel of this property panel.
	 */
	private final JPanel mainPanel;
	
	/**
	 * The last panel displayed in the center of the main panel in main frame.
	 */
	private JPanel lastCenterPanel;
	
	/**
	 * The situation whose properties are to be analyzed.
	 */
	private final Situation situation;
	
	/**
	 * Indicates what type of table to display: result step by step or stability result.
	 */
	private final DisplayResultTableType displayTableType;
	
	/**
	 * Constructor. Initializes the GUI elements.
	 * @param displayTableType The type of table to display.
	 * @param situation The situation whose properties are to be analyzed.
	 */
	public StabilityResultPropertyPanel(DisplayResultTableType displayTableType, Situation situation)
	{
		this.situation = situation;
		this.displayTableType = displayTableType;
		englobingPanel = new BackButtonAndTitlePanel(
			GUIFactory.createLabel("resultat_resume", (String)null),
			new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
		// Runs in addition to the panel change given to the title panel above.
		englobingPanel.addBackButtonActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				// Clear the selected failure surface and slice to keep the application coherent.
				StabilityResultPropertyPanel.this.situation.getStabilityResultManager()
					.setSelectedFailureSurface(null);
				// -1 means no slice is selected.
				StabilityResultPropertyPanel.this.situation.getStabilityResultManager()
					.setSelectedSliceIndex(-1);
				// The previously selected surface has to be removed from the graph, so the graphics are
				// repainted.
				MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
			}
		});
		// The vertical gap of 10 separates the radio-button strip from the result panel below it.
		mainPanel = new JPanel(new BorderLayout(0, 10));
		JPanel topPanel = new JPanel(new BorderLayout());
		// A 3 by 2 grid: summary and display on the first row, surface, reinforcement and slice on
		// the second.
		buttonPanel = new JPanel(new MeshLayout(3, 2));
		topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
		topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
		topPanel.add(buttonPanel, BorderLayout.CENTER);
		ButtonGroup buttonGroup = new ButtonGroup();
		summaryRadioButton =
			GUIFactory.createRadioButton(this, buttonGroup, "resultat_recapitulatif", "resultat_recapitulatif_tip",
				null, true);
		displayRadioButton =
			GUIFactory.createRadioButton(this, buttonGroup, "affichage", "affichage_configuration", null);
		surfaceRadioButton =
			GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_surface", "resultat_par_surface_tip", null);
		reinforcementRadioButton =
			GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_renforcement",
				"resultat_par_renforcement_tip", null);
		sliceRadioButton =
			GUIFactory.createRadioButton(this, buttonGroup, "resultat_par_tranche", "resultat_par_tranche_tip", null);
		// Per-slice results only exist for slice calculation methods, so the button stays disabled
		// otherwise.
		sliceRadioButton.setEnabled(situation.getCalculationMethod().isSliceMethod());
		buttonPanel.add(summaryRadioButton, new MeshLayout.MeshZone(0, 0, 1, 1));
		buttonPanel.add(displayRadioButton, new MeshLayout.MeshZone(1, 0, 1, 1));
		buttonPanel.add(surfaceRadioButton, new MeshLayout.MeshZone(0, 1, 1, 1));
		buttonPanel.add(reinforcementRadioButton, new MeshLayout.MeshZone(1, 1, 1, 1));
		buttonPanel.add(sliceRadioButton, new MeshLayout.MeshZone(2, 1, 1, 1));
		// The summary button is created selected, so the summary panel must be the initial center
		// panel to match it.
		lastCenterPanel = new Level1ResultSummaryPanel(situation);
		mainPanel.add(lastCenterPanel, BorderLayout.CENTER);
		mainPanel.add(topPanel, BorderLayout.NORTH);
		englobingPanel.add(mainPanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
			Resource.getLabel("propriete_situation")));
		add(englobingPanel);
		summaryRadioButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				// Each switch removes the current center panel before adding the new one, so
				// lastCenterPanel must always reference the panel actually shown; the new panel is
				// rebuilt on every click.
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel = new Level1ResultSummaryPanel(StabilityResultPropertyPanel.this.situation));
				englobingPanel.setTitle(GUIFactory.createLabel("resultat_resume", (String)null));
				// Revalidation is needed for the layout to pick up the swapped component.
				StabilityResultPropertyPanel.this.mainPanel.revalidate();
			}
		});
		displayRadioButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel = new ResultDisplayPanel(StabilityResultPropertyPanel.this.situation));
				englobingPanel.setTitle(GUIFactory.createLabel("affichage_titre", (String)null));
				StabilityResultPropertyPanel.this.mainPanel.revalidate();
			}
		});
		surfaceRadioButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel =
					new SurfaceResultPanel(StabilityResultPropertyPanel.this.displayTableType,
						StabilityResultPropertyPanel.this.situation));
				englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_surface",
					SurfaceResultPanel.getTitleTooltip(StabilityResultPropertyPanel.this.displayTableType)));
				StabilityResultPropertyPanel.this.mainPanel.revalidate();
			}
		});
		reinforcementRadioButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel = new ReinforcementResultPanel(StabilityResultPropertyPanel.this.situation));
				englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_renforcement",
					ReinforcementResultPanel.getTitleTooltip(StabilityResultPropertyPanel.this.displayTableType)));
				StabilityResultPropertyPanel.this.mainPanel.revalidate();
			}
		});
		sliceRadioButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				mainPanel.remove(lastCenterPanel);
				mainPanel.add(lastCenterPanel = new SliceResultPanel(StabilityResultPropertyPanel.this.situation));
				englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_tranche",
					SliceResultPanel.getTitleTooltip(StabilityResultPropertyPanel.this.displayTableType)));
				StabilityResultPropertyPanel.this.mainPanel.revalidate();
			}
		});
		// When Tab (without Shift) is released while the file menu of the main frame has the focus, the focus
		// moves to the summary radio button, while this panel is displayed.
		setKeyEventDispatcher(new KeyEventDispatcher()
		{
			@Override public boolean dispatchKeyEvent(KeyEvent e)
			{
				// The dispatcher is registered globally and holds this panel, so it detaches
				// itself once the current project is no longer the one it was created for;
				// otherwise it would keep reacting to Tab forever.
				if (project != ProjectUtils.getProject())
				{
					// The project has changed: this dispatcher is no longer needed, so it is removed.
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				// Shift+Tab is left to the normal focus traversal so backward navigation is not
				// hijacked.
				if (e.isShiftDown()) return false;
				// Only the release of Tab is consumed, and only while the file menu owns the
				// focus; every other key event is passed on by returning false.
				if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB
					&& MainFrame.getMainFrame().getMenuPanel().isFileMenuFocusOwner())
				{
					StabilityResultPropertyPanel.this.summaryRadioButton.requestFocusInWindow();
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Displays the detailed results for the surface of the specified index.
	 * 
	 * @param selectedFailureSurfaceIndex The surface index in the selected situation.
	 */
	public void setSelectedFailureSurface(int selectedFailureSurfaceIndex)
	{
		// Same swap as the surface button, but opening directly on the given surface; selecting
		// the button afterwards keeps the radio group consistent with what is shown.
		mainPanel.remove(lastCenterPanel);
		mainPanel.add(lastCenterPanel =
			new SurfaceResultPanel(displayTableType, situation, selectedFailureSurfaceIndex));
		englobingPanel.setTitle(GUIFactory.createLabel("resultat_detaille_par_surface",
			SurfaceResultPanel.getTitleTooltip(displayTableType)));
		surfaceRadioButton.setSelected(true);
		mainPanel.revalidate();
	}
	
	/**
	 * Updates the panel when the model has been modified.
	 */
	@Override public void update()
	{
		// Only the summary and display panels are refreshed on a model change; the detailed panels
		// keep their content until rebuilt by a button.
		if (lastCenterPanel instanceof Level1ResultSummaryPanel)
		{
			((Level1ResultSummaryPanel)lastCenterPanel).updatePanel();
		}
		if (lastCenterPanel instanceof ResultDisplayPanel)
			((ResultDisplayPanel)lastCenterPanel).update();
		repaint();
	}
	
	/**
	 * Determines if the panel corresponds to an actual Situation object of the current project.
	 *
	 * @return Whether the panel corresponds to an actual Situation object.
	 */
	@Override public boolean isCorrect()
	{
		// Identity comparison: an equal but distinct Situation object does not count.
		for (Stage stage : ProjectUtils.getProject().getStages())
			for (Situation aSituation : stage.getSituations())
				if (aSituation == situation)
					return true;
		return false;
	}
	
	/**
	 * Manages a watermark to tell the user that this version is only for evaluation or demonstration purpose.
	 *
	 * @param g The graphics to paint in.
	 */
	@Override public void paint(Graphics g)
	{
		super.paint(g);
		// A null version type is treated like a demonstration version and also gets the watermark.
		if (Launcher.getLastGoodVersionType() == VersionType.EVALUATION || Launcher.getLastGoodVersionType() == null)
		{
			Graphics2D g2d = (Graphics2D)g;
			// Black with alpha 30 out of 255 keeps the watermark faint over the content.
			g2d.setColor(new Color(0, 0, 0, 30));
			Font tempFont = g2d.getFont();
			g2d.setFont(tempFont.deriveFont(Font.PLAIN).deriveFont(31f));
			// The text is tiled every 150 pixels; rows run up to 150 pixels past the height so
			// rotated text still covers the bottom edge.
			for (int y = 30; y < getHeight()+150; y += 150)
				for (int x = 10; x < getWidth(); x += 150)
				{
					// Rotating by minus a quarter pi around the drawing point tilts each label 45
					// degrees upward, and the matching rotation below restores the transform for
					// the next tile.
					g2d.rotate(-0.25d*Math.PI, x, y);
					g2d.drawString(
						Resource.getLabel(Launcher.getLastGoodVersionType() == VersionType.EVALUATION ? "evaluation2" : "demo"), x, y);
					g2d.rotate(0.25d*Math.PI, x, y);
				}
			// Font and color are restored because the same Graphics may be used afterwards.
			g2d.setFont(tempFont);
			g2d.setColor(Color.BLACK);
		}
	}
}
