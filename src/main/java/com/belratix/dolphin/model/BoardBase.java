package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;

import java.util.ArrayList;

/**
 * A board of width by height cells, one item a cell.
 */
public abstract class BoardBase {
    /** The four neighbours' offsets, in the order of their bits in a neighbour mask. */
    private static final int[][] NEIGHBORS = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

    public int width, height;
    public ArrayList<Cell> cells = new ArrayList<Cell>();

    public Cell cellAt(int x, int z) {
        for (Cell cell : cells) {
            if (cell.x == x && cell.z == z)
                return cell;
        }
        return null;
    }

    /**
     * Adds the cell and gives it the view its item picks.
     */
    public void addCell(Cell cell) {
        cells.add(cell);
        cell.associatedView = cell.driveStarInstanceForThisModel();
    }

    public void removeCell(Cell cell) {
        cells.remove(cell);
        cell.clearAssociatedView();
    }

    /**
     * Sets each cell's road and river neighbours to the mask of its four neighbours that are
     * roads or rivers: 1 the one above (z - 1), 2 right (x + 1), 4 below (z + 1), 8 left (x - 1).
     */
    public void updateRoadCells() {
        for (Cell cell : cells) {
            cell.roadNeighbors = 0;
            cell.riverNeighbors = 0;
            for (int i = 0; i < NEIGHBORS.length; i++) {
                Cell neighbor = cellAt(cell.x + NEIGHBORS[i][0], cell.z + NEIGHBORS[i][1]);
                if (neighbor == null || neighbor.getItem() == null)
                    continue;
                if (neighbor.getItem().isRoad())
                    cell.roadNeighbors |= 1 << i;
                if (neighbor.getItem().isRiver())
                    cell.riverNeighbors |= 1 << i;
            }
        }
    }

    public abstract void dealloc();
}
