/*
 * Shows the wall stability results of one situation, with two radio buttons that switch the centre
 * between a per-combination view and a per-action view. When the situation uses internal
 * calculation on a cellular wall type, a combo box of block results sits above the result panel:
 * the first view lists a summary entry plus every block result, the second lists only the block
 * results. Each switch removes lastResultPanel, records the chosen block in the situation's
 * stability result manager, clears the other view's action or combination selection, builds the
 * new panel and repaints the main frame graphics. The back button clears those three selections,
 * and paint overlays a tiled watermark for evaluation or unknown version types.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.BlockResultBuilder;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;

/**
 * This panel is used to show the results of the calculation of the stability of
 * a wall.
 */
public class WallResultPropertyPanel extends AbstractPropertyPanel {
	
	// The two buttons used to choose the display.
	private final JRadioButton result1RadioButton;
	private final JRadioButton result2RadioButton;
	
	// The button panel.
	private final JPanel buttonPanel;
	
	// The panel containing all the components of this panel.
	private final BackButtonAndTitlePanel englobingPanel;
	
	// The situation containing al the data about the stability calculation.
	private final Situation situation;
	
	// The main panel.
	private final JPanel mainPanel;
	
	// The central panel.
	private final JPanel centerPanel;
	
	// The last result panel displayed.
	private JPanel lastResultPanel;

	/**
	 * Block choices for the cellular internal-calculation case; created empty and never added to
	 * the layout otherwise, so the listeners can still call it without null checks.
	 */
	private final GUIFactory.PJComboBox<BlockResult> blockResultComboBox;
	/**
	 * Summary result at index 0, then each block result in the order getBlockResults gives them;
	 * used by the per-combination view.
	 */
	private final BlockResult[] blockResultsWithSummary;
	/**
	 * The same block results without the summary entry; used by the per-action view.
	 */
	private final BlockResult[] blockResultsWithoutSummary;
	
	//==========================================================================

	/**
	 * Creates the panel.
	 * 
	 * @param situation The situation to be displayed or edited.
	 */
	public WallResultPropertyPanel(Situation situation) {
		
		this.situation = situation;
		
		englobingPanel = new BackButtonAndTitlePanel(
			GUIFactory.createLabel("justification_ouvrage_titre", "justification_ouvrage_tip"),
			new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation))
		);
		
		// Leaving the panel clears the selected action and combination and sets the block
		// identifier to -1, which the selection code in this class uses for "no block", before
		// redrawing only the graphics.
		englobingPanel.addBackButtonActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WallResultPropertyPanel.this.situation.getStabilityResultManager().setSelectedAction(null);
				WallResultPropertyPanel.this.situation.getStabilityResultManager().setSelectedCombination(null);

				WallResultPropertyPanel.this.situation.getStabilityResultManager().setSelectedBlockIdentifier(-1);
				
				MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
			}
		});

		this.mainPanel = new JPanel(new BorderLayout(0, 10));
		
		JPanel topPanel = new JPanel(new BorderLayout());
		this.buttonPanel = new JPanel(new MeshLayout(2, 1));
		topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
		topPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
		topPanel.add(buttonPanel, BorderLayout.CENTER);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		this.result1RadioButton =
			GUIFactory.createRadioButton(
				this,
				buttonGroup, 
				"justification_ouvrage",
				"justification_ouvrage_tip",
				null, true);

		this.result2RadioButton =
			GUIFactory.createRadioButton(
				this,
				buttonGroup,
				"resultat_action",
				"resultat_action_tip",
				null);
		
		this.buttonPanel.add(this.result1RadioButton, new MeshLayout.MeshZone(0, 0, 1, 1));
		this.buttonPanel.add(this.result2RadioButton, new MeshLayout.MeshZone(1, 0, 1, 1));
		
		this.centerPanel = new JPanel(new BorderLayout());
		
		this.mainPanel.add(centerPanel, BorderLayout.CENTER);
		this.mainPanel.add(topPanel, BorderLayout.NORTH);
		
		this.englobingPanel.add(mainPanel, BorderLayout.CENTER);

		// The same test is repeated when the first panel is chosen and in both radio listeners;
		// only in this case are the block arrays filled and the combo box shown.
		if (
			situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION &&
			situation.getSelectedWall().getWallType().isCellular()
		) {
			Sequence<BlockResult> blockResults = situation.getStabilityResultManager().getBlockResults();

			// A Stream.Builder can be built only once, so a fresh builder is taken for the second
			// array.
			Stream.Builder<BlockResult> builder;

			builder = Stream.builder();

			// Example: with blocks B1 and B2 the first array becomes [summary, B1, B2] and the
			// second [B1, B2].
			builder.accept(
				BlockResultBuilder.getSummaryBlockResult(
					blockResults
				)
			);

			blockResults.forEach(builder::accept);

			blockResultsWithSummary = builder.build().toArray(BlockResult[]::new);

			builder = Stream.builder();

			blockResults.forEach(builder::accept);

			blockResultsWithoutSummary = builder.build().toArray(BlockResult[]::new);

			blockResultComboBox = new GUIFactory.PJComboBox<>(blockResultsWithSummary);
			blockResultComboBox.addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);

			// Selecting index 0 picks the summary entry and stores its identifier, so the graphics
			// highlight it before the user touches the combo box.
			if (blockResultsWithSummary.length > 0) {
				blockResultComboBox.setSelectedIndex(0);
				situation.getStabilityResultManager().setSelectedBlockIdentifier(blockResultsWithSummary[0].getIdentifier());

				// A change of selection fires a DESELECTED event for the old item and a SELECTED
				// event for the new one; only the second is acted on, so the refresh runs once per
				// change.
				blockResultComboBox.addItemListener(event -> {
					if (event.getStateChange() == ItemEvent.DESELECTED) {
						return;
					}

					BlockResult selectedBlockResult = blockResultComboBox.getSelectedItem2();

					situation.getStabilityResultManager().setSelectedBlockIdentifier(
						selectedBlockResult == null
							? -1
							: selectedBlockResult.getIdentifier()
					);

					// Only the two block-aware panel types read the supplier, so only they are
					// refreshed here.
					if (lastResultPanel instanceof WallResult3Panel) {
						((WallResult3Panel) lastResultPanel).updatePanel();
					}
					else if (lastResultPanel instanceof WallResult4Panel) {
						((WallResult4Panel) lastResultPanel).updatePanel();
					}

					MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
				});

				centerPanel.add(blockResultComboBox, BorderLayout.NORTH);
			}
		}
		else {
			blockResultsWithSummary = new BlockResult[0];
			blockResultsWithoutSummary = new BlockResult[0];

			blockResultComboBox = new GUIFactory.PJComboBox<>();
		}

		// Reads the combo box on each call, so result panels see the current choice instead of the
		// one made at construction.
		Supplier<BlockResult> blockResultSupplier = () -> blockResultComboBox.getSelectedItem2();

		if (
			situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION &&
			situation.getSelectedWall().getWallType().isCellular()
		) {
			// The starting panel is the same per-combination view that the first radio button's
			// listener builds.
			lastResultPanel = new WallResult3Panel(situation, blockResultSupplier);
		} else {
			lastResultPanel = new WallResult1Panel(situation);
		}
		
		centerPanel.add(lastResultPanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
		add(englobingPanel);
		
		result1RadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WallResultPropertyPanel.this.centerPanel.remove(WallResultPropertyPanel.this.lastResultPanel);

				// Values are swapped before the selection is read, because the selection must come
				// from the new list.
				blockResultComboBox.setNewValues(blockResultsWithSummary);

				{
					BlockResult selectedBlockResult = blockResultComboBox.getSelectedItem2();

					situation.getStabilityResultManager().setSelectedBlockIdentifier(
						selectedBlockResult == null
							? -1
							: selectedBlockResult.getIdentifier()
					);
				}
				
				if (
					situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION &&
					situation.getSelectedWall().getWallType().isCellular()
				) {
					WallResult3Panel wallResult3Panel = new WallResult3Panel(WallResultPropertyPanel.this.situation, blockResultSupplier);
					// The action belongs to the per-action view, so it is cleared before the new
					// panel sets its combination.
					situation.getStabilityResultManager().setSelectedAction(null);
					wallResult3Panel.updateSelectedCombination();

					WallResultPropertyPanel.this.centerPanel.add(WallResultPropertyPanel.this.lastResultPanel = wallResult3Panel, BorderLayout.CENTER);
				} else {
					WallResult1Panel wallResult1Panel = new WallResult1Panel(WallResultPropertyPanel.this.situation);
					situation.getStabilityResultManager().setSelectedAction(null);
					wallResult1Panel.updateSelectedCombination();

					WallResultPropertyPanel.this.centerPanel.add(WallResultPropertyPanel.this.lastResultPanel = wallResult1Panel, BorderLayout.CENTER);
				}
				
				WallResultPropertyPanel.this.englobingPanel.setTitle(
					GUIFactory.createLabel("justification_ouvrage_titre", "justification_ouvrage_tip")
				);
				
				// Revalidating after the remove and add makes the layout pick up the new centre
				// panel.
				WallResultPropertyPanel.this.mainPanel.revalidate();
				MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
			}
		});
		
		result2RadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WallResultPropertyPanel.this.centerPanel.remove(WallResultPropertyPanel.this.lastResultPanel);

				// The per-action view has no summary entry, so a block must always be a real block
				// result.
				blockResultComboBox.setNewValues(blockResultsWithoutSummary);

				{
					BlockResult selectedBlockResult = blockResultComboBox.getSelectedItem2();

					situation.getStabilityResultManager().setSelectedBlockIdentifier(
						selectedBlockResult == null
							? -1
							: selectedBlockResult.getIdentifier()
					);
				}

				if (
					situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION &&
					situation.getSelectedWall().getWallType().isCellular()
				) {
					WallResult4Panel wallResult4Panel = new WallResult4Panel(WallResultPropertyPanel.this.situation, blockResultSupplier);
					// Mirrors the other listener: the combination is cleared before the new panel
					// sets its selected action.
					situation.getStabilityResultManager().setSelectedCombination(null);
					wallResult4Panel.updateSelectedAction();

					WallResultPropertyPanel.this.centerPanel.add(WallResultPropertyPanel.this.lastResultPanel = wallResult4Panel, BorderLayout.CENTER);
				} else {
					WallResult2Panel wallResult2Panel = new WallResult2Panel(WallResultPropertyPanel.this.situation);
					situation.getStabilityResultManager().setSelectedCombination(null);
					wallResult2Panel.updateSelectedAction();

					WallResultPropertyPanel.this.centerPanel.add(WallResultPropertyPanel.this.lastResultPanel = wallResult2Panel, BorderLayout.CENTER);
				}

				WallResultPropertyPanel.this.englobingPanel.setTitle(GUIFactory.createLabel("resultat_action_titre", "resultat_action_tip"));
				WallResultPropertyPanel.this.mainPanel.revalidate();
				MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
			}
		});
	}
	
	//==========================================================================

	/**
	 * Updates the data in the component.
	 */
	@Override
	public void update() {
		
		// lastResultPanel holds one of the four result panel types, so at most one of these tests
		// matches.
		if (lastResultPanel instanceof WallResult1Panel) 
			((WallResult1Panel)lastResultPanel).updatePanel();
		if (lastResultPanel instanceof WallResult2Panel) 
			((WallResult2Panel)lastResultPanel).updatePanel();
		if (lastResultPanel instanceof WallResult3Panel) 
			((WallResult3Panel)lastResultPanel).updatePanel();
		if (lastResultPanel instanceof WallResult4Panel)
			((WallResult4Panel)lastResultPanel).updatePanel();
		
		repaint();
	}
	
	//==========================================================================

	/**
	 * Returns <code>true</code> if this panel contains all the elements it needs
	 * to display correctly and edit properly the contained data.
	 * 
	 * @return the validity status of this panel.
	 */
	@Override
	public boolean isCorrect() {
		
		// Compared by identity: true while this exact situation still belongs to some stage of the
		// current project, false once it has been removed.
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			for (Situation aSituation : stage.getSituations()) {
				if (aSituation == this.situation) 
					return true;
			}
		}
		
		return false;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		// The watermark text is the "evaluation2" label for an evaluation version and the "demo"
		// label when no version type is known.
		if (
			Launcher.getLastGoodVersionType() == VersionType.EVALUATION || 
			Launcher.getLastGoodVersionType() == null
		) {
			Graphics2D g2d = (Graphics2D) g;
		    // Alpha 30 out of 255 gives a faint black that leaves the content underneath readable.
		    g2d.setColor(new Color(0, 0, 0, 30));
			Font tempFont = g2d.getFont();
		    g2d.setFont(tempFont.deriveFont(Font.PLAIN).deriveFont(31.0F));

		    // Strings are tiled every 150 pixels from (10, 30); y runs up to height + 150 so
		    // rotated text reaches the bottom edge. Example: height 400 gives rows at y = 30, 180,
		    // 330 and 480; width 320 gives columns at x = 10, 160 and 310.
		    for (int y = 30; y < getHeight() + 150; y += 150) {
		    	for (int x = 10; x < getWidth(); x += 150) {
				    // Rotating by -45 degrees around (x, y), drawing, then rotating back keeps
				    // each string tilted around its own origin and leaves the transform unchanged
				    // for the next one.
				    g2d.rotate(-Math.PI / 4.0, x, y);
				    g2d.drawString(
						Resource.getLabel(
							Launcher.getLastGoodVersionType() == VersionType.EVALUATION
							? "evaluation2"
							: "demo"
						),
						x,
						y
					);
				    g2d.rotate(Math.PI / 4.0, x, y);
		    	}
		    }
		    
		    // Puts back the font saved before drawing and sets the colour to black.
		    g2d.setFont(tempFont);
		    g2d.setColor(Color.BLACK);
		}
	}
}
