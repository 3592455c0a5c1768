/*
 * Shows the geometry and material settings of one wall as an editable property table, with columns
 * for name, value, unit and description. getTableRows builds the row list from the wall's current
 * type, lock element and block count. Each row count, cell read, editability check and edit
 * rebuilds that list, so the rows follow changes to the wall with no listener here. Each value row
 * pairs a getter with a setter on the wall or on one of its blocks, so reading a cell and editing
 * it both go straight to the business object. Title rows placed between the value rows act as
 * group headings.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Block;
import evrilio.talren.business.ReadOnlyBlock;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallType;

public class WallGeometryTableModel extends PassiveDirectTableModel {

    /**
     * The wall being listed. Its project's unit system also supplies the unit strings shown in the
     * rows.
     */
    private final Wall wall;

    public WallGeometryTableModel(Wall wall) {
        this.wall = wall;
    }

    /**
     * Column order is name, value, unit, description, which matches the index checks in
     * getValueAt, getColumnClass and isCellEditable.
     */
    private static final String[] HEADERS = { Resource.getLabel("nom_propriete"),
            Resource.getLabel("valeur_propriete"), Resource.getLabel("unite_propriete"),
            Resource.getLabel("description_propriete") };
    private static final String[] TOOLTIPS = { Resource.getLabel("nom_propriete_tip"),
            Resource.getLabel("valeur_propriete_tip"), Resource.getLabel("unite_propriete_tip"),
            Resource.getLabel("description_propriete_tip") };

    @Override
    public String[] getTooltips() {
        return TOOLTIPS;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // The same formatter is returned for every column name.
        return GUIFactory.DECIMAL_FORMATTER_000;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        // An empty array, so the table offers no sorting and rows stay in the order getTableRows
        // builds them.
        return new DirectTableModel.Sorter<?>[0];
    }

    @Override
    public int getRowCount() {
        // Builds the whole row list just to count it; the count changes with wall type, block
        // count and lock element.
        return getTableRows(wall).size();
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return HEADERS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the value column holds numbers: the row's getter returns a double, which getValueAt
        // boxes.
        if (columnIndex == 1) {
            return Double.class;
        } else {
            return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the value column can be edited, and only for rows that allow it themselves.
        return columnIndex == 1 && getTableRows(wall).get(rowIndex).isPropertyValueEditable();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Each cell read rebuilds the row list, so a row index points to the row for the wall
            // as it is at that moment.
            return getTableRows(wall).get(rowIndex).getPropertyName();
        } else if (columnIndex == 1) {
            return getTableRows(wall).get(rowIndex).getPropertyValue();
        } else if (columnIndex == 2) {
            return getTableRows(wall).get(rowIndex).getPropertyUnit();
        } else if (columnIndex == 3) {
            return getTableRows(wall).get(rowIndex).getPropertyDescription();
        } else {
            return "";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The column index is not checked, since only column 1 is editable. The value is cast to
        // Double to match getColumnClass, then unboxed into the row's setter, which writes
        // straight to the wall or block.
        getTableRows(wall).get(rowIndex).setPropertyValue((Double) aValue);
    }

    /**
     * Creates every wall-level value row and title first, then puts together the subset for the
     * wall type. Each value row ties a ReadOnlyWall getter and a Wall setter to this wall, with a
     * unit string read from the project's unit system while the list is built, so a change of
     * units shows on the next rebuild.
     */
    private static Sequence<WallGeometryTableRow> getTableRows(Wall wall) {
        WallGeometryTableRow bm = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("b_m"),
                ReadOnlyWall::getTotalBaseWidth, Wall::setTotalBaseWidth, wall.getProject()
                        .getUnitSystem().getLengthUnitString(),
                Resource.getLabel("largeur_totale_base"));
        WallGeometryTableRow bt = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("b_t"),
                ReadOnlyWall::getHeelWidth, Wall::setHeelWidth, wall.getProject().getUnitSystem()
                        .getLengthUnitString(), Resource.getLabel("largeur_talon"));
        WallGeometryTableRow bp = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("b_p"),
                ReadOnlyWall::getSkateWidth, Wall::setSkateWidth, wall.getProject().getUnitSystem()
                        .getLengthUnitString(), Resource.getLabel("largeur_patin"));
        WallGeometryTableRow bbinf = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel(
                "b_b_inf"), ReadOnlyWall::getLowerSpadeWidth, Wall::setLowerSpadeWidth,
                wall.getProject().getUnitSystem().getLengthUnitString(), Resource.getLabel(
                        "largeur_inferieure_beche"));
        WallGeometryTableRow bbsup = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel(
                "b_b_sup"), ReadOnlyWall::getUpperSpadeWidth, Wall::setUpperSpadeWidth, wall
                .getProject().getUnitSystem().getLengthUnitString(), Resource.getLabel(
                "largeur_superieure_beche"));
        WallGeometryTableRow db = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("d_b"),
                ReadOnlyWall::getSpadeHorizontalOffset, Wall::setSpadeHorizontalOffset, wall
                        .getProject().getUnitSystem().getLengthUnitString(), Resource.getLabel(
                        "position_centre_beche_bord_talon"));
        WallGeometryTableRow hr = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("h_r"),
                ReadOnlyWall::getCoverHeight, Wall::setCoverHeight, wall.getProject()
                        .getUnitSystem().getLengthUnitString(), Resource.getLabel(
                        "hauteur_rehausse"));
        WallGeometryTableRow hm = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("h_m"),
                ReadOnlyWall::getVeilHeight, Wall::setVeilHeight, wall.getProject()
                        .getUnitSystem().getLengthUnitString(), Resource.getLabel(
                        "hauteur_voile"));
        WallGeometryTableRow hs = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("h_s"),
                ReadOnlyWall::getFooterHeight, Wall::setFooterHeight, wall.getProject()
                        .getUnitSystem().getLengthUnitString(), Resource.getLabel(
                        "hauteur_semelle"));
        WallGeometryTableRow hb = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("h_b"),
                ReadOnlyWall::getSpadeHeight, Wall::setSpadeHeight, wall.getProject()
                        .getUnitSystem().getLengthUnitString(), Resource.getLabel(
                        "hauteur_beche"));
        WallGeometryTableRow beta = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel(
                "beta"), ReadOnlyWall::getUpstreamVeilBatter, Wall::setUpstreamVeilBatter, wall
                .getProject().getUnitSystem().getAngleUnitString(), Resource.getLabel(
                "fruit_amont_voile"));
        WallGeometryTableRow betaa = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel(
                "beta_a"), ReadOnlyWall::getDownstreamVeilBatter, Wall::setDownstreamVeilBatter,
                wall.getProject().getUnitSystem().getAngleUnitString(), Resource.getLabel(
                        "fruit_aval_voile"));
        WallGeometryTableRow betapente = new DefaultWallGeometryTableRow<>(wall, Resource
                .getLabel("beta_pente"), ReadOnlyWall::getBaseSlope, Wall::setBaseSlope, wall
                .getProject().getUnitSystem().getAngleUnitString(), Resource.getLabel(
                "pente_base"));
        // Interface cohesion uses the force-per-square-length unit; rm and cg below use force per
        // length.
        WallGeometryTableRow c = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("c2"),
                ReadOnlyWall::getInterfaceCohesion, Wall::setInterfaceCohesion, wall.getProject()
                        .getUnitSystem().getForcePerSquareLengthUnitString(), Resource.getLabel(
                        "cohesion_interface_blocs"));
        WallGeometryTableRow phi = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel(
                "phi3"), ReadOnlyWall::getInterfaceFrictionAngle, Wall::setInterfaceFrictionAngle,
                wall.getProject().getUnitSystem().getAngleUnitString(), Resource.getLabel(
                        "angle_frottement_interface_blocs"));
        WallGeometryTableRow rm = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("rm"),
                ReadOnlyWall::getInternalStrength, Wall::setInternalStrength, wall.getProject()
                        .getUnitSystem().getForcePerLengthUnitString(), Resource.getLabel(
                        "resistance_interne_materiau"));
        // Uses a literal dash as its unit rather than a string from the unit system.
        WallGeometryTableRow fg = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("fg"),
                ReadOnlyWall::getFrictionCoefficient, Wall::setFrictionCoefficient, "\u2013", Resource
                        .getLabel("coefficient_frottement_entre_deux_elements"));
        WallGeometryTableRow cg = new DefaultWallGeometryTableRow<>(wall, Resource.getLabel("cg"),
                ReadOnlyWall::getShearResistance, Wall::setShearResistance, wall.getProject()
                        .getUnitSystem().getForcePerLengthUnitString(), Resource.getLabel(
                        "resistance_cisaillement_element_blocage"));
        // Title rows hold only a label and mark the start of each group of value rows.
        TitleWallGeometryTableRow baseTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("base_b"));
        TitleWallGeometryTableRow veilTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("voile_b"));
        TitleWallGeometryTableRow footTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("semelle_b"));
        TitleWallGeometryTableRow heelTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("talon_b"));
        TitleWallGeometryTableRow skateTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("patin_b"));
        TitleWallGeometryTableRow spadeTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("beche_b"));
        TitleWallGeometryTableRow coverTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("rehausse_b"));
        TitleWallGeometryTableRow materialTitle = new TitleWallGeometryTableRow(Resource
                .getLabel("materiau_b"));
        // The first matching type wins. Masonry walls show base and veil only, gravity walls add
        // spade and cover, L walls also add footing and heel between veil and spade, and T walls
        // also add the skate after the heel.
        if (wall.getWallType() == WallType.GRAVITY_WALL) {
            return new SmartList().
                    add2(baseTitle).add2(bm).
                    add2(veilTitle).add2(hm).add2(beta).add2(betaa).
                    add2(spadeTitle).add2(hb).add2(bbinf).add2(bbsup).add2(db).
                    add2(coverTitle).add2(hr);
        } else if (wall.getWallType() == WallType.MASONRY_WALL) {
            return new SmartList().
                    add2(baseTitle).add2(bm).
                    add2(veilTitle).add2(hm).add2(beta).add2(betaa);
        } else if (wall.getWallType() == WallType.L_WALL) {
            return new SmartList().
                    add2(baseTitle).add2(bm).
                    add2(veilTitle).add2(hm).add2(beta).add2(betaa).
                    add2(footTitle).add2(hs).add2(heelTitle).add2(bt).
                    add2(spadeTitle).add2(hb).add2(bbinf).add2(bbsup).add2(db).
                    add2(coverTitle).add2(hr);
        } else if (wall.getWallType() == WallType.T_WALL) {
            return new SmartList().
                    add2(baseTitle).add2(bm).
                    add2(veilTitle).add2(hm).add2(beta).add2(betaa).
                    add2(footTitle).add2(hs).add2(heelTitle).add2(bt).add2(skateTitle).add2(bp).
                    add2(spadeTitle).add2(hb).add2(bbinf).add2(bbsup).add2(db).
                    add2(coverTitle).add2(hr);
        } else if (wall.getWallType().isCellular()) {
            // Cellular walls start with the material group in place of base and veil, and then
            // list their blocks.
            List2<WallGeometryTableRow> rows = new SmartList<>();
            rows.add(materialTitle);
            rows.add(rm);
            rows.add(fg);
            // The lock element's shear resistance is listed only when the wall has a lock element.
            if (wall.isLockElementPresent()) {
                rows.add(cg);
            }
            // Gabion cellular walls add base slope, plus cohesion and friction angle at the
            // interface between blocks.
            if (wall.getWallType() == WallType.GABION_CELLULAR_WALL) {
                rows.add(betapente);
                rows.add(c);
                rows.add(phi);
            }
            // For each block, a numbered title followed by rows tied to that Block rather than to
            // the wall, so an edit changes only that block. Example: a concrete cellular wall with
            // 3 blocks and no lock element gets 3 material rows, 3 for block 1 and 4 each for
            // blocks 2 and 3, 14 rows in all.
            for (int i = 0; i < wall.getBlockCount(); i++) {
                rows.add(new TitleWallGeometryTableRow(Resource.getLabel("bloc_n_b",
                        new String[] { "%n", "" + (i + 1) })));
                Block block = wall.getBlock(i);
                // The offset from the previous block is listed only from the second block on, and
                // only for concrete cellular walls; for i = 1 the labels name blocks 1 and 2.
                if (i > 0 && (wall.getWallType() == WallType.CONCRETE_CELLULAR_WALL)) {
                    rows.add(new DefaultWallGeometryTableRow<>(block, Resource.getLabel("d_n_n",
                            new String[] { "%1", "" + i, "%2", "" + (i + 1) }),
                            ReadOnlyBlock::getPreviousBlockOffset, Block::setPreviousBlockOffset,
                            wall.getProject().getUnitSystem().getLengthUnitString(), Resource
                                    .getLabel("decalage_entre_blocs_n_et_n", new String[] { "%1",
                                            "" + i, "%2", "" + (i + 1) })));
                }
                rows.add(new DefaultWallGeometryTableRow<>(block, Resource.getLabel("b_n",
                        new String[] { "%1", "" + (i + 1) }), ReadOnlyBlock::getWidth,
                        Block::setWidth, wall.getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("largeur_bloc_n", new String[] { "%1", "" + (i + 1) })));
                rows.add(new DefaultWallGeometryTableRow<>(block, Resource.getLabel("h_n",
                        new String[] { "%1", "" + (i + 1) }), ReadOnlyBlock::getHeight,
                        Block::setHeight, wall.getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("hauteur_bloc_n", new String[] { "%1", "" + (i + 1) })));
            }
            return rows;
        } else {
            // Any other wall type gets an empty list, so the table shows no rows.
            return new SmartList<>(0);
        }
    }

}
