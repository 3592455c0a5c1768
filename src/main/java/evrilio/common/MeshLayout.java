/*
 * Lays out components on a fixed grid of x columns by y rows, where each component covers a
 * rectangle of cells given by its MeshZone constraint. Adding a component records its zone in a
 * map and marks every covered cell in the mesh array, rejecting any overlap; removing it clears
 * those cells. The three size queries each derive one cell size from the components' sizes divided
 * by their spans, then multiply it by the grid dimensions and add the insets. Layout divides the
 * container's inner area evenly among cells and places each component on its zone. Every method
 * that reads or changes state holds the AWT tree lock.
 */
package evrilio.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

public class MeshLayout implements LayoutManager2 {

/**
 * Maps each component to its zone; sizing and layout iterate over this map, not over the mesh.
 */
private final HashMap<Component, MeshZone> components;
/**
 * Indexed as mesh[column][row]; a cell holds the component covering it, or null when free.
 */
private final Component[][]                mesh;

/**
 * Both dimensions must be at least 1, so mesh[0] always exists for the row count used in sizing.
 */
public MeshLayout(final int x, final int y) {
  if (x < 1 || y < 1)
    throw new IllegalArgumentException("Mesh must have valid dimensions");

  components = new HashMap<>();
  mesh = new Component[x][y];
}

@Override
public void addLayoutComponent(final String name, final Component comp) {
  // Name-based adding is not supported; components must come with a MeshZone.
  throw new IllegalArgumentException("Cannot add component without MeshZone constraints");
}

@Override
public void addLayoutComponent(final Component comp, final Object constraints) {
  synchronized (comp.getTreeLock()) {
    if (! (constraints instanceof MeshZone))
      throw new IllegalArgumentException("Cannot add component without MeshZone constraints");

    final MeshZone meshZone = (MeshZone)constraints;

    // Every covered cell is checked before any write, so a rejected zone leaves the mesh and map
    // unchanged.
    for (int i = meshZone.getX(); i < meshZone.getX() + meshZone.getW(); ++ i)
      for (int j = meshZone.getY(); j < meshZone.getY() + meshZone.getH(); ++ j)
        if (mesh[i][j] != null)
          throw new IllegalArgumentException("Component will be at a busy location");

    components.put(comp, meshZone);

    for (int i = meshZone.getX(); i < meshZone.getX() + meshZone.getW(); ++ i)
      for (int j = meshZone.getY(); j < meshZone.getY() + meshZone.getH(); ++ j)
        mesh[i][j] = comp;
  }
}

@Override
public void removeLayoutComponent(final Component comp) {
  synchronized (comp.getTreeLock()) {
    // Components never added here are ignored.
    if (! components.containsKey(comp))
      return;

    final MeshZone meshZone = components.remove(comp);

    for (int i = meshZone.getX(); i < meshZone.getX() + meshZone.getW(); ++ i)
      for (int j = meshZone.getY(); j < meshZone.getY() + meshZone.getH(); ++ j)
        mesh[i][j] = null;
  }
}

@Override
public float getLayoutAlignmentX(final Container target) {
  return 0.5f;
}

@Override
public float getLayoutAlignmentY(final Container target) {
  return 0.5f;
}

/**
 * No cached sizes are kept, so there is nothing to invalidate.
 */
@Override
public void invalidateLayout(final Container target) { }

@Override
public Dimension minimumLayoutSize(final Container parent) {
  synchronized (parent.getTreeLock()) {
    // Keeps the smallest per-cell share; e.g. a minimum width of 90 over 3 columns gives 30, or
    // 120 in a 4-column mesh without insets. With no components the 10000 start value stays.
    int minCellWidth = 10000, minCellHeight = 10000;
    for (final Component component : components.keySet()) {
      final MeshZone meshZone = components.get(component);
      final Dimension componentSize = component.getMinimumSize();
      if (componentSize.width / meshZone.getW() < minCellWidth)
        minCellWidth = componentSize.width / meshZone.getW();
      if (componentSize.height / meshZone.getH() < minCellHeight)
        minCellHeight = componentSize.height / meshZone.getH();
    }

    final Insets insets = parent.getInsets();
    return new Dimension(mesh.length * minCellWidth + insets.left + insets.right, mesh[0].length * minCellHeight + insets.top + insets.bottom);
  }
}

@Override
public Dimension preferredLayoutSize(final Container parent) {
  synchronized (parent.getTreeLock()) {
    // Keeps the largest per-cell share, so uniform cells fit every preferred size; integer
    // division truncates, e.g. 101 over 2 columns gives 50.
    int maxPreferredCellWidth = 0, maxPreferredCellHeight = 0;
    for (final Component component : components.keySet()) {
      final MeshZone meshZone = components.get(component);
      final Dimension componentSize = component.getPreferredSize();
      if (componentSize.width / meshZone.getW() > maxPreferredCellWidth)
        maxPreferredCellWidth = componentSize.width / meshZone.getW();
      if (componentSize.height / meshZone.getH() > maxPreferredCellHeight)
        maxPreferredCellHeight = componentSize.height / meshZone.getH();
    }

    final Insets insets = parent.getInsets();
    return new Dimension(mesh.length * maxPreferredCellWidth + insets.left + insets.right, mesh[0].length * maxPreferredCellHeight + insets.top + insets.bottom);
  }
}

@Override
public Dimension maximumLayoutSize(final Container parent) {
  synchronized (parent.getTreeLock()) {
    // Same rule as the preferred size, applied to maximum sizes.
    int maxCellWidth = 0, maxCellHeight = 0;
    for (final Component component : components.keySet()) {
      final MeshZone meshZone = components.get(component);
      final Dimension componentSize = component.getMaximumSize();
      if (componentSize.width / meshZone.getW() > maxCellWidth)
        maxCellWidth = componentSize.width / meshZone.getW();
      if (componentSize.height / meshZone.getH() > maxCellHeight)
        maxCellHeight = componentSize.height / meshZone.getH();
    }

    final Insets insets = parent.getInsets();
    return new Dimension(mesh.length * maxCellWidth + insets.left + insets.right, mesh[0].length * maxCellHeight + insets.top + insets.bottom);
  }
}

@Override
public void layoutContainer(final Container parent) {
  synchronized (parent.getTreeLock()) {
    final Insets insets = parent.getInsets();
    // Cell sizes stay fractional so truncation happens once per bound; e.g. width 100 over 3
    // columns gives 33.33, and a zone at x=1 with w=2 gets x 33 and width 66.
    final double cellWidth = (double)(parent.getWidth() - insets.left - insets.right) / mesh.length;
    final double cellHeight = (double)(parent.getHeight() - insets.top - insets.bottom) / mesh[0].length;

    for (final Component component : components.keySet()) {
      final MeshZone meshZone = components.get(component);
      component.setBounds(
        (int)(meshZone.getX() * cellWidth) + insets.left, (int)(meshZone.getY() * cellHeight) + insets.top,
        (int)(meshZone.getW() * cellWidth), (int)(meshZone.getH() * cellHeight)
      );
    }
  }
}



/* MeshLayout.MeshZone implementation */

public static class MeshZone {

/**
 * Cell units: x and y are the top-left column and row, w and h the span in cells.
 */
private final int x, y, w, h;

/**
 * Values are not checked here; addLayoutComponent uses them as array indices.
 */
public MeshZone(final int x, final int y, final int w, final int h) {
  this.x = x;
  this.y = y;
  this.w = w;
  this.h = h;
}

public int getX() {
  return x;
}

public int getY() {
  return y;
}

public int getW() {
  return w;
}

public int getH() {
  return h;
}

}  // public static class MeshLayout.MeshZone

}  // public class MeshLayout implements LayoutManager2
