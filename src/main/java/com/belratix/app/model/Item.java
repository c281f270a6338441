/*
 * An item type with category constants, category predicates and a per-level query over the loaded
 * item table in GameContext. Several category names share a number: CROP and RESIDENTIAL are 1,
 * ANIMAL and COMMERCIAL 2, FACTORY and STOVE 3, DECORATION and TREE 4. Each predicate therefore
 * matches every name with that value.
 */
package com.belratix.app.model;

import com.belratix.app.activity.MarketActivity;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Item extends ItemBase {
	public static ArrayList<Item> loadItemsAtLevel(int level) {
		
		
		ArrayList<Item> itemsAtLevel = new ArrayList<Item>();		
		// Keeps items of the given minLevel that are not contracts, cost no favor, are visible in
		// the market and lack flag bit 4. Iteration follows HashMap order, so the list order is
		// not fixed.
		HashMap<String, Item> allItems = GameContext.instance().items;
			
		Iterator<String> iter = allItems.keySet().iterator();
		while (iter.hasNext()) {
	        Item item = allItems.get(iter.next());
	        if((item.category != Item.ITEM_CATEGORY_CONTRACT) && 
	        	(item.minLevel ==  level) && 
	        	(item.favorCost == 0) && 
	        	(MarketActivity.staticIsItemVisible(item)) && 
	        	 (item.flags & 4) == 0){
	        
	        	itemsAtLevel.add(item);
	        }     
		}
		
		return itemsAtLevel;
	}

	/// categories
	public static final int ITEM_CATEGORY_COUNTER = -1;
	public static final int ITEM_CATEGORY_CROP = 1;
	public static final int ITEM_CATEGORY_ANIMAL = 2;
	public static final int ITEM_CATEGORY_FACTORY = 3;
	public static final int ITEM_CATEGORY_DECORATION = 4;
	public static final int ITEM_CATEGORY_CONTRACT = 5;
	public static final int ITEM_CATEGORY_GROUND_TILE = -1;
	public static final int ITEM_CATEGORY_RESIDENTIAL = 1;
	public static final int ITEM_CATEGORY_COMMERCIAL = 2;
	public static final int ITEM_CATEGORY_WALL_TILE = -1;
	public static final int ITEM_CATEGORY_WALL_DECORATION = -1;
	public static final int ITEM_CATEGORY_STOVE = 3;
	public static final int ITEM_CATEGORY_TREE = 4;
	public static final int ITEM_CATEGORY_CONSTRUCTABLE_PART = 22;

	public static final int ITEM_CATEGORY_COLLECTION = 70;
	public static final int ITEM_CATEGORY_FEATURED = 97;

	public static boolean isFactory(int categoryId) {
		return categoryId == ITEM_CATEGORY_FACTORY;
	}
	
	@Override
	public boolean isFactory() {
		return category == ITEM_CATEGORY_FACTORY;
	}
		
	@Override
	public boolean isSpecialFactory() {
		return isFactory() && (flags & 0x10000) != 0;
	}

	@Override
	public boolean isContract() {
		return category == ITEM_CATEGORY_CONTRACT;
	}


	public boolean isHarvestable() {
		// Categories 1 and 2 also name residential and commercial, so those count too, but only
		// with a maturity above 0.
		return (category == ITEM_CATEGORY_CROP ||
				 category == ITEM_CATEGORY_ANIMAL ||
				 category == ITEM_CATEGORY_CONTRACT) 
				 && maturity > 0;
	}
	
	public boolean isCollection(){
		return category == ITEM_CATEGORY_COLLECTION;
	}
	
	@Override
	public boolean canWater(){
		// Category 4 (tree, also decoration) cannot be watered.
		return category != ITEM_CATEGORY_TREE;
	}

	
	@Override
	public boolean updatesFrame() {
		// Roads and rivers update their frames because Cell picks their frame from neighbour
		// values.
		return (category == ITEM_CATEGORY_CROP ||
				category == ITEM_CATEGORY_ANIMAL ||
				category == ITEM_CATEGORY_FACTORY ||
				category == ITEM_CATEGORY_CONTRACT ||
				category == ITEM_CATEGORY_TREE ||
				isRoad() ||
				isRiver());
	}

}
