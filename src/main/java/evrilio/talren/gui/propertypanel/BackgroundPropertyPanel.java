/*
 * Shows the project's background-image settings under a single button that either adds or removes
 * the background. On add, the button's handler asks for an image through a file chooser limited by
 * IMAGE_FILE_FILTER. It builds a StandardBackground placed and scaled from the project bounds and
 * the slope envelope, then records it with the undo manager; on remove it records a deletion edit.
 * update() then makes the panel match the project's current background by creating or dropping the
 * BackgroundPanel scroll pane and switching the button's text and icon. The fields backgroundPanel
 * and backgroundPanelScrollPane are set or cleared together and shared by the constructor,
 * update() and the handler's effects.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.BackgroundAdditionEdit;
import evrilio.talren.gui.undo.BackgroundDeletionEdit;

/**
 * The panel that lets the user modify the background properties 
 *
 */
public class BackgroundPropertyPanel extends AbstractPropertyPanel {

	/** The button used to add or remove the background to the project */
	private final JButton addOrRemoveButton;
	
	/** The background panel */
	private BackgroundPanel backgroundPanel;
	
	/** The scroll pane containing the background panel */
	private JScrollPane backgroundPanelScrollPane;
	
	/** The panel containing the background panel and the add/remove background button */
	private final JPanel mainPanel;
	
	/** The file filter used to filter the images */
	private static final TalrenFileFilter IMAGE_FILE_FILTER= new TalrenFileFilter() {
		// Directories always pass so the user can navigate. A .lnk shortcut passes if its linked
		// file is a directory or ends in .jpg, .gif, .png or .bmp. Any other file passes only on
		// those four extensions. Names are lower-cased with Locale.ROOT, so "PHOTO.JPG" matches in
		// every locale.
		public boolean accept(File f) {
			if (f.isDirectory()) { 
				return true; 
			}
			if (f.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
				File linkedFile= FileChooser.getLinkedFile(f);
				if (linkedFile != null && linkedFile.isDirectory()) { 
					return true; 
				}
				else if (linkedFile != null) {
					if (linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(".jpg")) { 
						return true; 
					}
					if (linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(".gif")) { 
						return true; 
					}
					if (linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(".png")) { 
						return true; 
					}
					if (linkedFile.getName().toLowerCase(Locale.ROOT).endsWith(".bmp")) { 
						return true; 
					}
					return false;
				}
				else {
					// A shortcut whose linked file is null is rejected.
					return false;
				}
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".jpg")) { 
				return true; 
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".gif")) { 
				return true; 
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".png")) { 
				return true; 
			}
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".bmp")) { 
				return true; 
			}
			return false;
		}
		public String getDescription() { 
			return Resource.getLabel("fichiers_images"); 
		}
		public String getExtension() { 
			return ".jpg"; 
		}
		public boolean isExclusive() { 
			return false; 
		}
	};
	
	/**
	 * Create a new BackgroundPropertyPanel
	 * 
	 * @param lastPropertyPanel The property panel that was called before
	 */
	public BackgroundPropertyPanel(ProjectPropertyPanel lastPropertyPanel) {
		// Create the assistant panel
		JPanel backPanel= new BackButtonAndTitlePanel(
				GUIFactory.createLabel("fond_plan_titre", "fond_plan"), 
				new UnconditionalPropertyPanelChangeAction(
						lastPropertyPanel));
		
		// Create the panel that will contain the settings of the background
		mainPanel= new JPanel(new BorderLayout());
		backPanel.add(mainPanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));	
		add(backPanel);
		
		// Create the background panel
		Background background= ProjectUtils.getProject().getBackground();
		// The button's label and icon, and whether the settings scroll pane exists, depend on
		// whether the project has a background when the panel is built; update() makes the same
		// choice again when this state changes.
		if (background == null) {
			addOrRemoveButton= new JButton(Resource.getLabel("ajouter_fond_plan"), Image.getIcon(new String[] {"add_icon.png"}));
			backgroundPanel= null;
		}
		else {
			addOrRemoveButton= new JButton(Resource.getLabel("supprimer_fond_plan"), Image.getIcon(new String[] {"delete_cross_icon.png"}));
			backgroundPanel= new BackgroundPanel();
			backgroundPanelScrollPane= GUIFactory.createWheelFastScrollPane(backgroundPanel, 20, 30);
			backgroundPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
			backgroundPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
			backgroundPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			mainPanel.add(backgroundPanelScrollPane, BorderLayout.CENTER);
		}
		
		// Add the button into the panel
		JPanel tempPanel= new JPanel();
		tempPanel.add(addOrRemoveButton);
		mainPanel.add(tempPanel, BorderLayout.NORTH);
		addOrRemoveButton.addActionListener(new ActionListener() {
			// The background is read from the project on each click, not captured at construction,
			// so the button acts on whatever state additions, deletions or undo have left.
			public synchronized void actionPerformed(ActionEvent e) {
				Background background= ProjectUtils.getProject().getBackground();
				if (background == null) {
					String lastDirectoryUsedName= Config.getConfig().getLastDirectoryUsed();
					File lastDirectoryUsed= lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
					File selectedFile= (new FileChooser(MainFrame.getMainFrame(), 
							Resource.getLabel("ouvrir_image"), 
							FileChooserType.OPEN_DIALOG, 
							lastDirectoryUsed, 
							new TalrenFileFilter[] {IMAGE_FILE_FILTER}, 
							IMAGE_FILE_FILTER)).getSelectedFile();
					// Closing the chooser without a file returns before the wait cursor is turned
					// on, so nothing is left to reset.
					if (selectedFile == null) {
						return;
					}
					
					MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
					
					// Create the background
					background= new StandardBackground(ProjectUtils.getProject(), selectedFile);
					// The image's origin x is put at the project's left bound, XMin.
					background.setOriginX(ProjectUtils.getProject().getXMin());
					
					// Search the slope envelope
					EnvelopeGenerator envelopeGenerator= new EnvelopeGenerator(ProjectUtils.getProject());
					Envelope<Point, Segment> envelope= envelopeGenerator.getSlopeEnvelope();
					final double y;
					if (envelope == null) {
						y= 0;
					}
					else {
						// The origin y is the y of the inputting vertex of the slope envelope's
						// edge at index 0, or 0 when there is no envelope.
						y= envelope.getInputtingVertexForEdgeAt(0).getY();
					}
					
					// Set the origin of the background
					background.setOriginY(y);

					// Set the scale of the background
					double width= ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin();
					// A zero or negative project width falls back to 10 so the scale stays
					// positive. For example, XMin 0, XMax 50 and an image width of 1000 give an x
					// scale of 0.05. The y scale copies it, so the image keeps its aspect ratio.
					if (width <= 0) {
						width= 10;
					}
					background.setXScale(width / background.getImageWidth());
					background.setYScale(background.getXScale());
					
					// Add the background to the project through the undo manager
					MainFrame.getMainFrame().getUndoManager().addEdit(new BackgroundAdditionEdit(background).doo());
					// The background is recorded through the undo manager, so the change can be
					// undone, before updateAll refreshes the frame.
					MainFrame.getMainFrame().updateAll();
					
					MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
				}
				else {
					// Removal goes through the undo manager the same way, with no file chooser and
					// no wait cursor.
					MainFrame.getMainFrame().getUndoManager().addEdit(new BackgroundDeletionEdit(background).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}
		});
	}
	
	/**
	 * Update all the fields of this panel
	 */
	@Override
	public void update() {

		// Create or remove the background panel
		Background background= ProjectUtils.getProject().getBackground();
		// The scroll pane is dropped when the project has lost its background and built when one
		// has appeared. When the state has not changed, the existing panel is kept and only
		// refreshed, so its components are not rebuilt on every update.
		if (background == null && backgroundPanel != null) {
			mainPanel.remove(backgroundPanelScrollPane);
			backgroundPanel= null;
			backgroundPanelScrollPane= null;
			mainPanel.revalidate();
		}
		else if (background != null && backgroundPanel == null) {
			backgroundPanel= new BackgroundPanel();
			backgroundPanelScrollPane= GUIFactory.createWheelFastScrollPane(backgroundPanel, 20, 30);
			backgroundPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
			backgroundPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
			backgroundPanelScrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			mainPanel.add(backgroundPanelScrollPane, BorderLayout.CENTER);
			mainPanel.revalidate();
		}
		
		// Update the background panel
		if (backgroundPanel != null) {
			// Reloads the checkbox, path and coordinate and scale fields from the project's
			// background.
			backgroundPanel.update();
		}
	
		// Update the button of the panel
		if (background == null) {
			addOrRemoveButton.setText(Resource.getLabel("ajouter_fond_plan"));
			addOrRemoveButton.setIcon(Image.getIcon(new String[] {"add_icon.png"}));
		}
		else {
			addOrRemoveButton.setText(Resource.getLabel("supprimer_fond_plan"));
			addOrRemoveButton.setIcon(Image.getIcon(new String[] {"delete_cross_icon.png"}));
		}
		
		// The layout or the button may have changed above, so the whole panel is laid out and
		// painted again.
		revalidate();
		repaint();
	}
	
	@Override
	public boolean isCorrect() {
		// Always true, whatever the background state.
		return true;
	}
}
