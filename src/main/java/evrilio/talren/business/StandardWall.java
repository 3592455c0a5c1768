/*
 * Holds the editable state of one wall in a project: name, type, display colour and pattern, a
 * reference point, geometric dimensions, physical values, an ordered list of blocks and a base
 * slope. Changes are reported to the owning project through project.setAsModified. Each setter
 * compares the new value with the current one and notifies only when they differ. The constructor,
 * cloneWall and the XML importer assign fields directly, so building a wall never marks the
 * project modified. exportToXML writes scalars as attributes and colour, reference point and
 * blocks as child elements; StandardWallImporter reads that layout back and registers the new wall
 * as "wall" before importing its blocks.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.WallEmptyNameError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.painter.PatternPaint;

/**
 * Standard implementation of the {@link Wall} interface.
 *
 */
public class StandardWall implements Wall,
        XMLExportable<StandardWall, StandardWall.StandardWallImporter> {

    // General fields
    private final Project project;
    /**
     * Never null, because the constructor and setName both reject null; this lets setName call
     * equals on it without a check.
     */
    private String name;
    private WallType wallType;
    private Color color;
    private Pattern pattern;
    /**
     * Final and changed in place by the setters; getReferencePoint hands out a new Point2D, so
     * callers cannot alter this instance.
     */
    private final Point2D referencePoint;
    /**
     * These flags are kept apart from the point's coordinates: moving the point never changes
     * them, and they change only through their own setters or on import.
     */
    private boolean referencePointXEntered;
    private boolean referencePointYEntered;

    // Fields related to geometry
    private double totalBaseWidth;
    private double heelWidth;
    private double skateWidth;
    private double lowerSpadeWidth;
    private double upperSpadeWidth;
    private double spadeHorizontalOffset;
    private double coverHeight;
    private double veilHeight;
    private double footerHeight;
    private double spadeHeight;
    private double upstreamVeilBatter;
    private double downstreamVeilBatter;

    // Fields related to physics
    private double properWeight;
    private double interfaceCohesion;
    private double interfaceFrictionAngle;
    private double internalStrength;
    private double frictionCoefficient;
    private boolean lockElementPresent;
    private double shearResistance;

    // Other fields
    private final List2<Block> blocks;
    private double baseSlope;

    /**
     * Constructs a {@code StandardWall} with given {@code name} in
     * given {@code project}.
     * 
     * @param project
     *            the {@code Project} to which wall will belong.
     * @param name
     *            the name for new wall.
     * @throws IllegalArgumentException
     *             if {@code name} is null.
     */
    public StandardWall(Project project, String name) {
        this.project = project;

        // A null name raises IllegalArgumentException here, including a null name passed by the
        // XML importer.
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        this.name = name;

        // Defaults for a new wall are the gravity type, the blank pattern and a colour from
        // Tools.getRandomizedColor, with every dimension and physical value at zero. Fields are
        // assigned directly, so creating a wall does not call project.setAsModified.
        wallType = WallType.GRAVITY_WALL;
        color = Tools.getRandomizedColor();
        pattern = Pattern.BLANK_PATTERN;
        properWeight = 0;
        referencePoint = new Point2D.Double();
        referencePointXEntered = false;
        referencePointYEntered = false;
        totalBaseWidth = 0;
        heelWidth = 0;
        skateWidth = 0;
        lowerSpadeWidth = 0;
        upperSpadeWidth = 0;
        spadeHorizontalOffset = 0;
        coverHeight = 0;
        veilHeight = 0;
        footerHeight = 0;
        spadeHeight = 0;
        upstreamVeilBatter = 0;
        downstreamVeilBatter = 0;
        interfaceCohesion = 0;
        interfaceFrictionAngle = 0;
        internalStrength = 0;
        frictionCoefficient = 0;
        lockElementPresent = false;
        shearResistance = 0;
        blocks = new SmartList();
        baseSlope = 0;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getClassName() {
        // Localised label looked up with the resource key "mur"; getPaintName uses the same key.
        return Resource.getLabel("mur");
    }

    @Override
    public String getActivableName() {
        return getName();
    }

    @Override
    public void setName(String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        // The old name is never null, so equals can be called on it. The project is notified only
        // when the name actually changes, but the assignment runs either way.
        if (!this.name.equals(name))
            project.setAsModified(this, null);
        this.name = name;
    }

    @Override
    public WallType getWallType() {
        return wallType;
    }

    @Override
    public void setWallType(WallType wallType) {
        if (wallType == null)
            throw new IllegalArgumentException("Wall type must be not null");
        // Compared by reference, unlike color, which is compared with equals.
        if (this.wallType != wallType)
            project.setAsModified(this, null);
        this.wallType = wallType;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        if (color == null)
            throw new IllegalArgumentException("Color must be not null");
        // Color.equals compares the colour values, so passing new Color(10, 20, 30) when an equal
        // colour is stored sends no notification.
        if (!this.color.equals(color))
            project.setAsModified(this, null);
        this.color = color;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public void setPattern(Pattern pattern) {
        if (pattern == null)
            throw new IllegalArgumentException("Pattern must be not null");
        // Compared by reference, so only a different Pattern object counts as a change.
        if (this.pattern != pattern)
            project.setAsModified(this, null);
        this.pattern = pattern;
    }

    @Override
    public double getProperWeight() {
        return properWeight;
    }

    @Override
    public void setProperWeight(double properWeight) {
        // Every numeric setter below uses the same primitive != test. An identical value causes no
        // notification, 0.0 and -0.0 count as equal, and NaN always counts as a change because NaN
        // != NaN.
        if (this.properWeight != properWeight)
            project.setAsModified(this, null);
        this.properWeight = properWeight;
    }

    @Override
    public Point2D getReferencePoint() {
        // Returns a fresh Point2D.Double, so changes the caller makes to it never reach the stored
        // point.
        return new Point2D.Double(referencePoint.getX(), referencePoint.getY());
    }

    @Override
    public double getReferencePointX() {
        return referencePoint.getX();
    }

    @Override
    public double getReferencePointY() {
        return referencePoint.getY();
    }

    @Override
    public void setReferencePoint(Point2D referencePoint) {
        if (referencePoint == null)
            throw new IllegalArgumentException("Reference point must be not null");
        // A difference in either coordinate triggers a single notification. setLocation then
        // copies the coordinates, so the argument object itself is not kept.
        if (this.referencePoint.getX() != referencePoint.getX() || this.referencePoint.getY() != referencePoint.getY())
            project.setAsModified(this, null);
        this.referencePoint.setLocation(referencePoint);
    }

    @Override
    public void setReferencePoint(double x, double y) {
        // Both coordinates are compared before they are replaced, and any difference sends one
        // notification.
        if (referencePoint.getX() != x || referencePoint.getY() != y)
            project.setAsModified(this, null);
        referencePoint.setLocation(x, y);
    }

    @Override
    public void setReferencePointX(double x) {
        // Only X is compared and replaced; Y is re-read from the stored point, so it stays as it
        // was.
        if (referencePoint.getX() != x)
            project.setAsModified(this, null);
        referencePoint.setLocation(x, referencePoint.getY());
    }

    @Override
    public void setReferencePointY(double y) {
        // Only Y is compared and replaced; X is re-read from the stored point, so it stays as it
        // was.
        if (referencePoint.getY() != y)
            project.setAsModified(this, null);
        referencePoint.setLocation(referencePoint.getX(), y);
    }

    @Override
    public boolean isReferencePointXEntered() {
        return referencePointXEntered;
    }

    @Override
    public void setReferencePointXEntered(boolean referencePointXEntered) {
        if (this.referencePointXEntered != referencePointXEntered)
            project.setAsModified(this, null);
        this.referencePointXEntered = referencePointXEntered;
    }

    @Override
    public boolean isReferencePointYEntered() {
        return referencePointYEntered;
    }

    @Override
    public void setReferencePointYEntered(boolean referencePointYEntered) {
        if (this.referencePointYEntered != referencePointYEntered)
            project.setAsModified(this, null);
        this.referencePointYEntered = referencePointYEntered;
    }

    @Override
    public double getTotalBaseWidth() {
        return totalBaseWidth;
    }

    @Override
    public void setTotalBaseWidth(double totalBaseWidth) {
        if (this.totalBaseWidth != totalBaseWidth)
            project.setAsModified(this, null);
        this.totalBaseWidth = totalBaseWidth;
    }

    @Override
    public double getHeelWidth() {
        return heelWidth;
    }

    @Override
    public void setHeelWidth(double heelWidth) {
        if (this.heelWidth != heelWidth)
            project.setAsModified(this, null);
        this.heelWidth = heelWidth;
    }

    @Override
    public double getSkateWidth() {
        return skateWidth;
    }

    @Override
    public void setSkateWidth(double skateWidth) {
        if (this.skateWidth != skateWidth)
            project.setAsModified(this, null);
        this.skateWidth = skateWidth;
    }

    @Override
    public double getLowerSpadeWidth() {
        return lowerSpadeWidth;
    }

    @Override
    public void setLowerSpadeWidth(double lowerSpadeWidth) {
        if (this.lowerSpadeWidth != lowerSpadeWidth)
            project.setAsModified(this, null);
        this.lowerSpadeWidth = lowerSpadeWidth;
    }

    @Override
    public double getUpperSpadeWidth() {
        return upperSpadeWidth;
    }

    @Override
    public void setUpperSpadeWidth(double upperSpadeWidth) {
        if (this.upperSpadeWidth != upperSpadeWidth)
            project.setAsModified(this, null);
        this.upperSpadeWidth = upperSpadeWidth;
    }

    @Override
    public double getSpadeHorizontalOffset() {
        return spadeHorizontalOffset;
    }

    @Override
    public void setSpadeHorizontalOffset(double spadeHorizontalOffset) {
        if (this.spadeHorizontalOffset != spadeHorizontalOffset)
            project.setAsModified(this, null);
        this.spadeHorizontalOffset = spadeHorizontalOffset;
    }

    @Override
    public double getCoverHeight() {
        return coverHeight;
    }

    @Override
    public void setCoverHeight(double coverHeight) {
        if (this.coverHeight != coverHeight)
            project.setAsModified(this, null);
        this.coverHeight = coverHeight;
    }

    @Override
    public double getVeilHeight() {
        return veilHeight;
    }

    @Override
    public void setVeilHeight(double veilHeight) {
        if (this.veilHeight != veilHeight)
            project.setAsModified(this, null);
        this.veilHeight = veilHeight;
    }

    @Override
    public double getFooterHeight() {
        return footerHeight;
    }

    @Override
    public void setFooterHeight(double footerHeight) {
        if (this.footerHeight != footerHeight)
            project.setAsModified(this, null);
        this.footerHeight = footerHeight;
    }

    @Override
    public double getSpadeHeight() {
        return spadeHeight;
    }

    @Override
    public void setSpadeHeight(double spadeHeight) {
        if (this.spadeHeight != spadeHeight)
            project.setAsModified(this, null);
        this.spadeHeight = spadeHeight;
    }

    @Override
    public double getUpstreamVeilBatter() {
        return upstreamVeilBatter;
    }

    @Override
    public void setUpstreamVeilBatter(double upstreamVeilBatter) {
        if (this.upstreamVeilBatter != upstreamVeilBatter)
            project.setAsModified(this, null);
        this.upstreamVeilBatter = upstreamVeilBatter;
    }

    @Override
    public double getDownstreamVeilBatter() {
        return downstreamVeilBatter;
    }

    @Override
    public void setDownstreamVeilBatter(double downstreamVeilBatter) {
        if (this.downstreamVeilBatter != downstreamVeilBatter)
            project.setAsModified(this, null);
        this.downstreamVeilBatter = downstreamVeilBatter;
    }

    @Override
    public double getInterfaceCohesion() {
        return interfaceCohesion;
    }

    @Override
    public void setInterfaceCohesion(double interfaceCohesion) {
        if (this.interfaceCohesion != interfaceCohesion)
            project.setAsModified(this, null);
        this.interfaceCohesion = interfaceCohesion;
    }

    @Override
    public double getInterfaceFrictionAngle() {
        return interfaceFrictionAngle;
    }

    @Override
    public void setInterfaceFrictionAngle(double interfaceFrictionAngle) {
        if (this.interfaceFrictionAngle != interfaceFrictionAngle)
            project.setAsModified(this, null);
        this.interfaceFrictionAngle = interfaceFrictionAngle;
    }

    @Override
    public double getInternalStrength() {
        return internalStrength;
    }

    @Override
    public void setInternalStrength(double internalStrength) {
        if (this.internalStrength != internalStrength)
            project.setAsModified(this, null);
        this.internalStrength = internalStrength;
    }

    @Override
    public double getFrictionCoefficient() {
        return frictionCoefficient;
    }

    @Override
    public void setFrictionCoefficient(double frictionCoefficient) {
        if (this.frictionCoefficient != frictionCoefficient)
            project.setAsModified(this, null);
        this.frictionCoefficient = frictionCoefficient;
    }

    @Override
    public boolean isLockElementPresent() {
        return lockElementPresent;
    }

    @Override
    public void setLockElementPresent(boolean lockElementPresent) {
        if (this.lockElementPresent != lockElementPresent)
            project.setAsModified(this, null);
        this.lockElementPresent = lockElementPresent;
    }

    @Override
    public double getShearResistance() {
        return shearResistance;
    }

    @Override
    public void setShearResistance(double shearResistance) {
        if (this.shearResistance != shearResistance)
            project.setAsModified(this, null);
        this.shearResistance = shearResistance;
    }

    @Override
    public Block getBlock(int index) {
        return blocks.get(index);
    }

    @Override
    public Sequence<Block> getBlocks() {
        // Returns the result of cloneSequence on the internal list rather than the list itself;
        // additions and removals that should reach the project go through addBlock and
        // removeBlock, which notify it.
        return blocks.cloneSequence();
    }

    @Override
    public int getBlockCount() {
        return blocks.size();
    }

    @Override
    public int indexOf(ReadOnlyBlock block) {
        return blocks.indexOf(block);
    }

    @Override
    public void addBlock(Block block) {
        // Appends by inserting at the current size; with three blocks, for example, the new block
        // goes to index 3.
        addBlock(block, blocks.size());
    }

    @Override
    public void addBlock(Block block, int index) {
        if (block == null)
            throw new IllegalArgumentException("Block must be not null");
        // There is no change test here, because an insertion always alters the list. The
        // notification comes after the insertion, so an add that throws leaves the project
        // unnotified.
        blocks.add(index, block);
        project.setAsModified(this, null);
    }

    @Override
    public void removeBlock(int index) {
        // Notifies unconditionally once the removal returns; an exception from remove skips the
        // notification.
        blocks.remove(index);
        project.setAsModified(this, null);

    }

    @Override
    public void removeBlock(Block block) {
        if (block == null)
            throw new IllegalArgumentException("Block must be not null");
        // Notifies only when remove reports that the block was found, so removing a block that is
        // not in this wall changes nothing and sends nothing.
        if (blocks.remove(block))
            project.setAsModified(this, null);
    }

    @Override
    public void removeBlocks() {
        // Checked before clear, since the list is always empty afterwards; clearing a wall with no
        // blocks sends no notification.
        if (!blocks.isEmpty())
            project.setAsModified(this, null);
        blocks.clear();
    }

    @Override
    public double getBaseSlope() {
        return baseSlope;
    }

    @Override
    public void setBaseSlope(double baseSlope) {
        if (this.baseSlope != baseSlope)
            project.setAsModified(this, null);
        this.baseSlope = baseSlope;
    }

    @Override
    public Wall cloneWall() {
        // The copy gets this wall's project and name. The random colour set by the constructor is
        // overwritten below, and fields are assigned directly, so cloning never marks the project
        // modified.
        StandardWall wall = new StandardWall(project, name);

        wall.wallType = wallType;
        // The Color and Pattern objects are shared with the copy rather than duplicated; AWT Color
        // instances are immutable.
        wall.color = color;
        wall.pattern = pattern;
        wall.properWeight = properWeight;
        // Copies the coordinates into the clone's own final point, so the two walls never share a
        // Point2D.
        wall.referencePoint.setLocation(referencePoint);
        wall.referencePointXEntered = referencePointXEntered;
        wall.referencePointYEntered = referencePointYEntered;
        wall.totalBaseWidth = totalBaseWidth;
        wall.heelWidth = heelWidth;
        wall.skateWidth = skateWidth;
        wall.lowerSpadeWidth = lowerSpadeWidth;
        wall.upperSpadeWidth = upperSpadeWidth;
        wall.spadeHorizontalOffset = spadeHorizontalOffset;
        wall.coverHeight = coverHeight;
        wall.veilHeight = veilHeight;
        wall.footerHeight = footerHeight;
        wall.spadeHeight = spadeHeight;
        wall.upstreamVeilBatter = upstreamVeilBatter;
        wall.downstreamVeilBatter = downstreamVeilBatter;
        wall.interfaceCohesion = interfaceCohesion;
        wall.interfaceFrictionAngle = interfaceFrictionAngle;
        wall.internalStrength = internalStrength;
        wall.frictionCoefficient = frictionCoefficient;
        wall.lockElementPresent = lockElementPresent;
        wall.shearResistance = shearResistance;

        // Each block is cloned with the new wall passed to cloneBlock, so the copied blocks are
        // tied to the clone and keep their order.
        for (Block block: blocks)
            wall.blocks.add(block.cloneBlock(wall));

        wall.baseSlope = baseSlope;

        return wall;
    }

    @Override
    public Image getThumbnailIcon() {
        // The ARGB image starts with every pixel fully transparent, so anything not drawn below,
        // such as the four corner pixels, stays see-through.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();

        if (project.getPaintMode() == PaintMode.COLORS) {
            Color originalColor = Tools.darkenOrLightenColor(color, 0.3f);
            Color darkenedColor = Tools.darkenOrLightenColor(originalColor, -0.3f);
            // The base colour is the wall colour adjusted by 0.3. The gradient's top colour and
            // the border are adjusted from that base by -0.3 and -0.6.
            Color borderColor = Tools.darkenOrLightenColor(originalColor, -0.6f);

            g2d.setColor(borderColor);
            // Four lines run from pixel 1 to pixel 14 along each edge, leaving (0,0), (15,0),
            // (15,15) and (0,15) unpainted, which gives the outline cut corners.
            g2d.drawLine(1, 0, 14, 0);
            g2d.drawLine(15, 1, 15, 14);
            g2d.drawLine(14, 15, 1, 15);
            g2d.drawLine(0, 14, 0, 1);

            // A vertical gradient runs from the adjusted colour at y=0 to the base colour at y=15;
            // fillRect(1, 1, 14, 14) covers pixels 1 to 14 inside the border.
            g2d.setPaint(new GradientPaint(new java.awt.Point(0, 0), darkenedColor, new java.awt.Point(0, 15),
                    originalColor));
            g2d.fillRect(1, 1, 14, 14);
        } else {
            // Outside COLORS mode the border is plain grey whatever the wall colour.
            g2d.setColor(Color.GRAY);
            g2d.drawLine(1, 0, 14, 0);
            g2d.drawLine(15, 1, 15, 14);
            g2d.drawLine(14, 15, 1, 15);
            g2d.drawLine(0, 14, 0, 1);

            // Only PATTERNS mode fills the inside, using the pattern image scaled to 16×16; any
            // other mode leaves the interior transparent.
            if (project.getPaintMode() == PaintMode.PATTERNS) {
                g2d.setPaint(new PatternPaint(pattern.getImage().getScaledInstance(16, 16, Image.SCALE_AREA_AVERAGING)));
                g2d.fillRect(1, 1, 14, 14);
            }
        }

        // Releases the Graphics2D created for this image before the image is returned.
        g2d.dispose();
        return image;
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Starts from DefaultGraphicalBounds(true) and unions in the bounding rectangle of each
        // shape from getShapes(); with no shapes, the initial bounds are returned as they are.
        GraphicalBounds bounds = new DefaultGraphicalBounds(true);
        getShapes().stream().map(Shape::getBounds2D).forEach(bounds::setAsUnionWith);
        return bounds;
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Wraps each shape from getShapes() in its own ShapeSelectionBounds and combines them into
        // one CompoundSelectionBounds, in the order the shapes are listed.
        return new CompoundSelectionBounds(
                getShapes().stream()
                        .map(ShapeSelectionBounds::new)
                        .toArray(ShapeSelectionBounds[]::new));
    }

    @Override
    public String getPaintName() {
        // Gives the "mur" label, a space, then the wall name; for a wall named W1 the result ends
        // in " W1".
        return Resource.getLabel("mur") + " " + getName();
    }

    @Override
    public String toString() {
        // Unlike getPaintName, returns only the name, without the label prefix.
        return getName();
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // The wall's name check is added before any block check. Each block then adds its own
        // controls to the same set, which is returned so calls can be chained.
        controlSet.addControl(new WallEmptyNameError(this));
        for (Block block: blocks)
            block.getControls(controlSet);
        return controlSet;
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // This method and the four below return true whatever situation, profile, stage or
        // modification they are given.
        return true;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public void setAsModified(ModificationSource source, Modification modification) {
        // Forwards the caller's source and modification to the project unchanged, so a change
        // raised by a block is reported with that block as its source.
        project.setAsModified(source, modification);
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        // scalar values become attributes, colour and reference point become child elements
        // through XMLUtils, and each block becomes a "block" child in list order;
        // StandardWallImporter reads back the same layout.
        SmartElement element = new DefaultSmartElement(elementName);

        // Records the simple name of the runtime class, so a subclass is written out under its own
        // name.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("wallType", wallType);
        element.addContent2(XMLUtils.exportToXML(color, "color"));
        element.setAttribute2("pattern", pattern);
        element.setAttribute2("properWeight", properWeight);
        element.addContent2(XMLUtils.exportToXML(referencePoint, "referencePoint"));
        element.setAttribute2("referencePointXEntered", referencePointXEntered);
        element.setAttribute2("referencePointYEntered", referencePointYEntered);
        element.setAttribute2("totalBaseWidth", totalBaseWidth);
        element.setAttribute2("heelWidth", heelWidth);
        element.setAttribute2("skateWidth", skateWidth);
        element.setAttribute2("lowerSpadeWidth", lowerSpadeWidth);
        element.setAttribute2("upperSpadeWidth", upperSpadeWidth);
        element.setAttribute2("spadeHorizontalOffset", spadeHorizontalOffset);
        element.setAttribute2("coverHeight", coverHeight);
        element.setAttribute2("veilHeight", veilHeight);
        element.setAttribute2("footerHeight", footerHeight);
        element.setAttribute2("spadeHeight", spadeHeight);
        element.setAttribute2("upstreamVeilBatter", upstreamVeilBatter);
        element.setAttribute2("downstreamVeilBatter", downstreamVeilBatter);
        element.setAttribute2("interfaceCohesion", interfaceCohesion);
        element.setAttribute2("interfaceFrictionAngle", interfaceFrictionAngle);
        element.setAttribute2("internalStrength", internalStrength);
        element.setAttribute2("frictionCoefficient", frictionCoefficient);
        element.setAttribute2("lockElementPresent", lockElementPresent);
        element.setAttribute2("shearResistance", shearResistance);
        // Each block writes itself under the element name "block"; the importer adds them back in
        // document order.
        for (Block block: blocks)
            element.addContent2(block, "block");
        element.setAttribute2("baseSlope", baseSlope);
        return element;
    }

    /**
     * Class responsible for importing from XML a {@link StandardWall}.
     *
     */
    public static class StandardWallImporter implements XMLImporter<StandardWall> {

        /**
         * Builds the wall by assigning fields directly, so importing does not notify the project.
         * It needs a "project" reference in the container and a non-null name attribute, because
         * the constructor rejects null.
         */
        @Override
        public StandardWall importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // General fields
            StandardWall wall = new StandardWall(
                    (Project) referenceContainer.getReference("project"),
                    element.getAttributeValue2("name"));
            // Unlike pattern and several physical values further down, wallType is read with no
            // fallback.
            wall.wallType = element.getAttributeValue2(WallType.class, "wallType");
            // If there is no colour child, a random colour is used, just as for a newly created
            // wall.
            if (element.childExists2("color"))
                wall.color = XMLUtils.importColorFromXML(element.getChild2("color"));
            else
                wall.color = Tools.getRandomizedColor();
            // Falls back to BLANK_PATTERN when the attribute is absent.
            wall.pattern = element.getAttributeValue2(Pattern.class, "pattern", Pattern.BLANK_PATTERN);
            wall.properWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "properWeight");
            // setLocation copies the imported point's coordinates into the wall's own final point.
            wall.referencePoint.setLocation(
                    XMLUtils.importPointFromXML(element.getChild2("referencePoint")));
            wall.referencePointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "referencePointXEntered");
            wall.referencePointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "referencePointYEntered");

            // Fields related to geometry
            wall.totalBaseWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "totalBaseWidth",
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "baseTotalWidth"));
            // totalBaseWidth, assigned just above, takes the value of the "baseTotalWidth"
            // attribute as its fallback; Java evaluates that argument before the outer call, so
            // both attributes are looked up. heelWidth and the other geometric values below are
            // read with no fallback.
            wall.heelWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "heelWidth");
            wall.skateWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "skateWidth");
            wall.lowerSpadeWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "lowerSpadeWidth");
            wall.upperSpadeWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "upperSpadeWidth");
            wall.spadeHorizontalOffset = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "spadeHorizontalOffset");
            wall.coverHeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "coverHeight");
            wall.veilHeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "veilHeight");
            wall.footerHeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "footerHeight");
            wall.spadeHeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spadeHeight");
            wall.upstreamVeilBatter = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "upstreamVeilBatter");
            wall.downstreamVeilBatter = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "downstreamVeilBatter");

            // Fields related to physics
            wall.interfaceCohesion = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "interfaceCohesion");
            // interfaceCohesion and interfaceFrictionAngle have no fallback, while
            // internalStrength, frictionCoefficient, lockElementPresent and shearResistance
            // default to 0 or false when their attribute is absent.
            wall.interfaceFrictionAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "interfaceFrictionAngle");
            wall.internalStrength = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "internalStrength", 0d);
            wall.frictionCoefficient = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "frictionCoefficient", 0d);
            wall.lockElementPresent = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "lockElementPresent", false);
            wall.shearResistance = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
                    "shearResistance", 0d);

            // Registered before the block loop, so any lookup of "wall" made while the blocks are
            // imported resolves to this wall.
            referenceContainer.addReference("wall", wall);

            for (SmartElement blockElement: element.getChildren2("block")) {
                String type;
                // A block element with no type attribute is imported as a StandardBlock.
                if (blockElement.attributeExists2("type"))
                    type = blockElement.getAttributeValue2("type");
                else
                    type = StandardBlock.class.getSimpleName();

                // AutomaticXMLImporter chooses the Block importer by type name. A null result
                // means the type is unknown, and that block is logged and skipped while the
                // remaining blocks still load.
                Block block = AutomaticXMLImporter.instance(Block.class).importFromXML(type, blockElement,
                        referenceContainer);
                if (block != null)
                    wall.blocks.add(block);
                else
                    Common.getLogger().warn("Unknown type of block found (" + type + ")");
            }

            // Read after the blocks and with no fallback; the attribute lookup does not depend on
            // where the attribute appears in the element.
            wall.baseSlope = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "baseSlope");

            // The optional sensibleWall flag is not stored on the wall. It is published in the
            // container under a key built from the wall name, for example "sensibleWall_W1" for a
            // wall named W1.
            if (element.attributeExists2("sensibleWall"))
                referenceContainer.addReference("sensibleWall_" + wall.name,
                        element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "sensibleWall"));

            return wall;
        }
    }
}
