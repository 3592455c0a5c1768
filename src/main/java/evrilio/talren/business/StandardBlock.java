/*
 * Holds the size of one block of a wall, its offset from the previous block and its shear
 * resistance, and writes and reads these as XML. Setters notify the owning wall through
 * setAsModified only when a value really changes, while cloneBlock and the importer assign the
 * fields directly and report nothing. The block's name comes from its position in the wall, and
 * every invalidation query returns true, so any change to a block clears the results that depend
 * on it.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.BlockOffsetTooHighError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;

/**
 * Standard implementation of the {@code Block} interface.
 */
public class StandardBlock implements Block, XMLExportable<StandardBlock, StandardBlock.StandardBlockImporter> {

    /**
     * Width, height, offset and shear resistance all start at 0 and are only set through the
     * setters, cloneBlock or the importer.
     */
    private double width;

    private double height;

    /**
     * The owning wall, which is fixed at construction; it receives the modification notices and
     * supplies the block's position, name prefix and project.
     */
    private final Wall wall;

    private double previousBlockOffset;

    private double shearResistance;

    /**
     * @param wall
     *      wall this block is associated to
     */
    public StandardBlock(final Wall wall) {
        this.wall = wall;
        this.previousBlockOffset = 0.0;
        this.width = 0.0;
        this.height = 0.0;
        this.shearResistance = 0.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Wall getWall() {
        return this.wall;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPreviousBlockOffset() {
        return this.previousBlockOffset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreviousBlockOffset(final double previousBlockOffset) {
        // The wall is told about a change only when the value differs; the new value is stored
        // either way.
        if (this.previousBlockOffset != previousBlockOffset) {
            this.wall.setAsModified(this, null);
        }
        this.previousBlockOffset = previousBlockOffset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getWidth() {
        return this.width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWidth(final double width) {
        if (this.width != width) {
            this.wall.setAsModified(this, null);
        }
        this.width = width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getHeight() {
        return this.height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHeight(final double height) {
        if (this.height != height) {
            this.wall.setAsModified(this, null);
        }
        this.height = height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getShearResistance() {
        return this.shearResistance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShearResistance(final double shearResistance) {
        if (this.shearResistance != shearResistance) {
            this.wall.setAsModified(this, null);
        }
        this.shearResistance = shearResistance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Block cloneBlock(final Wall newWall) {
        // Copies the four values onto a new block tied to newWall; the copy does not add itself to
        // that wall, and because the fields are assigned directly nothing is reported modified.
        final StandardBlock block = new StandardBlock(newWall);
        block.previousBlockOffset = this.previousBlockOffset;
        block.width = this.width;
        block.height = this.height;
        block.shearResistance = this.shearResistance;
        return block;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // indexOf is zero-based and the label is one-based, so the wall's third block is shown as
        // block 3.
        return Resource.getLabel("bloc_mur") + " " + (this.wall.indexOf(this) + 1) + " " + Resource.getLabel("de") + " " + this.wall.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClassName() {
        return Resource.getLabel("bloc_mur");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlSet getControls(final ControlSet controlSet) {
        // Adds the block-offset check for this block to the caller's set and returns that same
        // set.
        controlSet.addControl(new BlockOffsetTooHighError(this));
        return controlSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyProject getProject() {
        // The block has no project of its own and asks its wall each time.
        return this.wall.getProject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
        // Each of these invalidation queries returns true, so a change to a block removes result
        // files and clears shear values, the interstitial pressure mesh, combinations and earth
        // pressure diagrams.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage, final Modification modification) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation, final Modification modification) {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SmartElement exportToXML(final String elementName) {
        final SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", this.getClass().getSimpleName());
        // The wall is not written here; on import it comes from the reference container.
        element.setAttribute2("previousBlockOffset", this.previousBlockOffset);
        element.setAttribute2("width", this.width);
        element.setAttribute2("height", this.height);
        element.setAttribute2("shearResistance", this.shearResistance);
        return element;
    }

    public static class StandardBlockImporter implements XMLImporter<StandardBlock> {

        /**
         * {@inheritDoc}
         */
        @Override
        public StandardBlock importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The wall is taken from the container entry named "wall", so the element has to be
            // read with that entry present.
            final StandardBlock standardBlock = new StandardBlock((Wall) referenceContainer.getReference("wall"));
            standardBlock.previousBlockOffset = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "previousBlockOffset");
            standardBlock.width = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "width");
            standardBlock.height = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "height");
            // Only shear resistance has a default (0.0) when its attribute is absent; the other
            // three attributes are read without one.
            standardBlock.shearResistance = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "shearResistance", 0.0);
            return standardBlock;
        }

    }

}
