package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The changes a player makes to the own board, each paid from and credited to the user. A refused
 * change returns false or null and changes nothing.
 */
public abstract class BoardManagerBase {

    public abstract int allowedWidth();

    public abstract int allowedHeight();

    /**
     * Inside the allowed size, on a spot that is free but for replacedCell, for a known item.
     */
    public boolean canAddCell(Vertex point, int itemId, Cell replacedCell) {
        int x = (int) point.x;
        int z = (int) point.z;
        if (x < 0 || z < 0 || x >= allowedWidth() || z >= allowedHeight())
            return false;
        Cell cell = board().cellAt(x, z);
        if (cell != null && cell != replacedCell)
            return false;
        return Item.loadById(itemId) != null;
    }

    public Cell addCell(Vertex point, int itemId) {
        if (!canAddCell(point, itemId, null))
            return null;
        Cell cell = new Cell(point, itemId);
        board().addCell(cell);
        pay(Item.loadById(itemId));
        return cell;
    }

    public boolean updateCell(Cell cell, int newItemId) {
        Item newItem = Item.loadById(newItemId);
        if (!cell.canTransitionToItemId(newItemId) || newItem == null)
            return false;
        replaceItem(cell, newItemId);
        pay(newItem);
        return true;
    }

    public boolean moveCell(Cell cell, Vertex newPoint, int newItemId) {
        if (!cell.canMove() || !canAddCell(newPoint, newItemId, cell))
            return false;
        board().removeCell(cell);
        cell.x = (int) newPoint.x;
        cell.z = (int) newPoint.z;
        cell.itemId = newItemId;
        board().addCell(cell);
        return true;
    }

    /**
     * Gives the item's coins and experience; the cell turns into the harvested item when there is
     * one, else it starts over.
     */
    public boolean harvestCell(Cell cell, boolean generateEvent) {
        if (!cell.canHarvest())
            return false;
        Item item = cell.getItem();
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash += item.data.getInt("coins");
        userInfo.experience += item.experience;
        if (item.harvestedItemId != 0)
            replaceItem(cell, item.harvestedItemId);
        else
            cell.startTime = GameContext.instance().now();
        return true;
    }

    /**
     * Takes the cell off the board for half its item's cost.
     */
    public boolean sellCell(Cell cell) {
        if (!board().cells.contains(cell))
            return false;
        board().removeCell(cell);
        GameContext.instance().userInfo.cash += cell.getItem().cost / 2;
        return true;
    }

    /**
     * Takes the cell off the board into the user's storage.
     */
    public boolean storeCell(Cell cell) {
        if (!board().cells.contains(cell))
            return false;
        board().removeCell(cell);
        StormHashMap storage = GameContext.instance().userInfo.storage();
        String key = String.valueOf(cell.itemId);
        storage.put(key, storage.getInt(key) + 1);
        return true;
    }

    /**
     * Places a stored item back on the board; it is paid for already.
     */
    public Cell unstore(Vertex point, int itemId) {
        StormHashMap storage = GameContext.instance().userInfo.storage();
        String key = String.valueOf(itemId);
        if (storage.getInt(key) < 1 || !canAddCell(point, itemId, null))
            return null;
        storage.put(key, storage.getInt(key) - 1);
        Cell cell = new Cell(point, itemId);
        board().addCell(cell);
        return cell;
    }

    protected Board board() {
        return GameContext.instance().board;
    }

    protected void pay(Item item) {
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash -= item.cost;
        userInfo.experience += item.experience;
    }

    /**
     * The cell takes the new item, starting now, with the view that item picks.
     */
    protected void replaceItem(Cell cell, int newItemId) {
        board().removeCell(cell);
        cell.itemId = newItemId;
        cell.state = 0;
        cell.startTime = GameContext.instance().now();
        board().addCell(cell);
    }
}
