package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * One cell of a board: its place, its item (and the contract a factory runs), when it started and
 * its flags.
 */
public abstract class CellBase extends DriveModel {
    /** The fixed time, in seconds, that a construction takes. */
    public static final int CONSTRUCTION_TIME = 30;
    /** Cell flag: the cell is watered. */
    public static final int FLAG_WATERED = 0x10;
    /** Cell flag: the cell is being built. */
    public static final int FLAG_CONSTRUCTION = 8;

    public int x, z, itemId, secondaryItemId, state, startTime, flags;
    public int roadNeighbors = -1, riverNeighbors = -1;
    public int lastFrameId = -1;
    public boolean queued;

    public CellBase(int x, int z, int itemId, int secondaryItemId, int state,
            int startTime, int flags) {
        this.x = x;
        this.z = z;
        this.itemId = itemId;
        this.secondaryItemId = secondaryItemId;
        this.state = state;
        this.startTime = startTime;
        this.flags = flags;
    }

    public CellBase(int x, int z, int itemId, int startTime, int flags) {
        this(x, z, itemId, 0, 0, startTime, flags);
    }

    public CellBase(int x, int z, int itemId, int startTime) {
        this(x, z, itemId, startTime, 0);
    }

    public CellBase(Vertex point, int itemId) {
        this((int) point.x, (int) point.z, itemId, GameContext.instance().now());
    }

    public Item getItem() {
        return Item.loadById(itemId);
    }

    /**
     * The contract or other second item, or a blank item when there is none.
     */
    public Item getSecondaryItem() {
        Item item = secondaryItemId > 0 ? Item.loadById(secondaryItemId) : null;
        return item != null ? item : new Item();
    }

    /**
     * The item whose time runs: the contract a factory holds, else the cell's own item.
     */
    protected Item timedItem() {
        Item secondaryItem = getSecondaryItem();
        return secondaryItem.isContract() ? secondaryItem : getItem();
    }

    public boolean isDead() {
        Item item = timedItem();
        if (item.lifespan == 0)
            return false;
        return secondsSinceStart() >= item.maturity + item.lifespan;
    }

    public int secondsSinceStart() {
        return GameContext.instance().now() - startTime;
    }

    public float percentCompleted() {
        int maturity = timedItem().maturity;
        if (maturity <= 0)
            return 1;
        return Math.max(0, Math.min(1, secondsSinceStart() / (float) maturity));
    }

    public boolean isWatered() {
        return (flags & FLAG_WATERED) != 0;
    }

    public boolean isUnderConstruction() {
        return getItem().showsConstruction() && (flags & FLAG_CONSTRUCTION) != 0
                && secondsSinceStart() < CONSTRUCTION_TIME;
    }

    public boolean canClearContract() {
        return getSecondaryItem().isContract() && isDead();
    }

    public boolean canShowActions() {
        return !isUnderConstruction();
    }

    public abstract boolean canCancelContract();

    public abstract boolean canHarvest();

    public abstract boolean canHarvestContract();

    public abstract boolean flagIsSet(int flag);

    public abstract int frameId();

    public abstract boolean canClean();

    public abstract boolean canTransitionToItemId(int newItemId);

    public abstract boolean canMove();

    public abstract boolean canShowMarket();

    public abstract int cleanedItemId();
}
