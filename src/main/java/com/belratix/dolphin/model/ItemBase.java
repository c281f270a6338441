/*
 * Item model filled from one entry of the server's item map. setData keeps the whole map in data
 * and copies the common numbers into public fields, while the flag accessors read booleans from
 * data on each call. loadById looks items up in GameContext's items map by the id's decimal
 * string, so it returns null for an id the last merge did not deliver. A blank Item that was never
 * given data reads from EMPTY_MAP.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * An item of the game, read from the server's item map. A blank item has no data.
 */
public abstract class ItemBase {
    public int id, category, maturity, lifespan, flags, happiness, population, cost, experience,
            harvestedItemId, requirementItemId, minLevel, favorCost;
    public StormHashMap itemView = StormHashMap.EMPTY_MAP;
    public ArrayList<StormHashMap> preparationStages;
    protected StormHashMap data = StormHashMap.EMPTY_MAP;

    public static Item loadById(int id) {
        // The keys are strings because they come from JSON object keys in mergeChanges.
        return GameContext.instance().items.get(String.valueOf(id));
    }

    @SuppressWarnings("unchecked")
    public void setData(StormHashMap data_) {
        data = data_;
        id = data.getInt("id");
        category = data.getInt("category");
        maturity = data.getInt("maturity");
        lifespan = data.getInt("lifespan");
        flags = data.getInt("flags");
        happiness = data.getInt("happiness");
        population = data.getInt("population");
        cost = data.getInt("cost");
        experience = data.getInt("experience");
        harvestedItemId = data.getInt("harvestedItemId");
        requirementItemId = data.getInt("requirementItemId");
        minLevel = data.getInt("minLevel");
        favorCost = data.getInt("favorCost");
        // EMPTY_MAP is passed as the default for a missing itemView, matching the field's initial
        // value.
        itemView = data.getDictionary("itemView", StormHashMap.EMPTY_MAP);
        preparationStages = (ArrayList<StormHashMap>) data.getArray("preparationStages");
    }

    public boolean isRoad() {
        return data.getBoolean("isRoad");
    }

    public boolean isRiver() {
        return data.getBoolean("isRiver");
    }

    public boolean showsConstruction() {
        return data.getBoolean("showsConstruction");
    }

    public boolean hasItemMastery() {
        return data.getBoolean("hasItemMastery");
    }

    public abstract boolean isFactory();

    public abstract boolean isSpecialFactory();

    public abstract boolean isContract();

    public abstract boolean canWater();

    public abstract boolean updatesFrame();
}
