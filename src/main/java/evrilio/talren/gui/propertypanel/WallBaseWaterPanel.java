/*
 * Panel that places a grid panel using MeshLayout, wrapped in a scroll pane with 15-pixel scroll
 * bars, at the top of a vertical box in the centre of a border layout. Glue under the scroll pane
 * takes any spare height, so the grid stays against the top edge.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.MeshLayout;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.chart.ChartPanel;

public class WallBaseWaterPanel extends JPanel {
    
    private final Supplier<Situation> situationProvider;
    
    private final JPanel meshPanel;
    private final ChartPanel chartPanel;
    
    
    public WallBaseWaterPanel(Supplier<Situation> situationProvider) {
        super(new BorderLayout());
        
        this.situationProvider = situationProvider;
        
        meshPanel = new JPanel(new MeshLayout(9, 14));
        chartPanel = new ChartPanel(null);
        JScrollPane meshPanelScrollPane = new JScrollPane(meshPanel);
        
        // taille des scrollbars
        meshPanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
        meshPanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
        
        // Created with a null layout because BoxLayout needs the panel itself as its target, which
        // only exists after construction; the box layout is set on the next line.
        JPanel boxPanel = new JPanel(null);
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        boxPanel.add(meshPanelScrollPane);
        boxPanel.add(Box.createVerticalGlue());
        add(boxPanel, BorderLayout.CENTER);
    }
    
    
    /**
     * Repaints the chart panel only; no layout or data is recomputed here.
     */
    public void update() {
        // force update
        chartPanel.repaint();
    }
    
    
}
