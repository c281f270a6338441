/*
 * Runs cell placement, replacement, moves, sales, storage and retrieval through the base manager.
 * Only when the base call succeeds does it recompute road connections and adjust the user's
 * happiness and population. An item's stats are added when it lands on the board and subtracted
 * when it leaves or is replaced; moves and harvests leave them unchanged. It also builds the
 * value-and-icon list a harvest animation shows.
 */
package com.belratix.app.model;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.citystory.R;

import java.util.ArrayList;

public class BoardManager extends BoardManagerBase {

	private static BoardManager instance = null;

	/**
	 * One shared manager, created on first use.
	 */
	public static BoardManager instance() {
		if (instance == null) {
			instance = new BoardManager();
		}
		return instance;
	}
	
	
	@Override
	public int allowedWidth() {
		// With no current board there is no space to build on, so both limits are 0.
		if(Board.currentBoard() == null)return 0;

		return Board.currentBoard().width;
	}

	@Override
	public int allowedHeight() {
		if(Board.currentBoard() == null)return 0;
		
		return Board.currentBoard().height;
	}
	
	
	public boolean canAddCellWithPoint(Vertex point, int itemId, Cell replacedCell) {
		// Item 2, which Cell draws as a ground tile, is never accepted as a new placement here.
		if (itemId == 2)
			return false;
		return super.canAddCell(point, itemId, replacedCell);
	}
	
	public boolean addCellWithPoint(Vertex point, int itemId) {
		boolean addedSuccessfully = true;
		// The base addCell returns null on failure. On success the new item's stats are added: a
		// house with population 10 raises the total by 10.
		if (super.addCell(point, itemId) == null) {
			addedSuccessfully = false;
		} else {
			GameContext gameContext = GameContext.instance();
			
			gameContext.board.updateRoadCells();
			
			UserInfo userInfo = gameContext.userInfo;
			
			
			Item item = Item.loadById(itemId);		
			userInfo.happiness += item.happiness;
			userInfo.population += item.population;
			
		}
		return addedSuccessfully;
	}
	
	@Override
	public boolean updateCell(Cell cell, int newItemId) {
		// The old item is taken before the base call so its stats can be removed after the swap.
		Item oldItem = cell.getItem();
		
		boolean updatedSuccessfully = true;
		if (!super.updateCell(cell, newItemId)) {
			updatedSuccessfully = false;
		} else {
			GameContext gameContext = GameContext.instance();
			
			UserInfo userInfo = gameContext.userInfo;
			Item newItem = Item.loadById(newItemId);
			
			userInfo.happiness -= oldItem.happiness;
			userInfo.population -= oldItem.population;
			
			gameContext.board.updateRoadCells();
			
			// Turning a contract into a factory adds the factory's cost to cash and takes its
			// experience off the user.
			if((oldItem.category == Item.ITEM_CATEGORY_CONTRACT) && 
					(newItem.category == Item.ITEM_CATEGORY_FACTORY)){
				userInfo.cash+= newItem.cost;
				userInfo.experience -= newItem.experience;

			}
			
			
			// Net effect: replacing an item of population 5 with one of population 8 raises
			// population by 3.
			userInfo.happiness += newItem.happiness;
			userInfo.population += newItem.population;

		}
		
		return updatedSuccessfully;
	}
	
	
	@Override
	public boolean moveCell(Cell cell, Vertex newPoint, int newItemId) {
		boolean moveSuccessful = false;
		// A move only refreshes road connections; happiness and population are untouched.
		if (super.moveCell(cell, newPoint, newItemId)) {
			moveSuccessful = true;
			
			GameContext gameContext = GameContext.instance();
			gameContext.board.updateRoadCells();
		}
		return moveSuccessful;
	}
	
	@Override
	public boolean harvestCell(Cell cell, boolean generateEvent) {
		boolean harvestSuccessful = false;
		// Passes the base result through with no extra bookkeeping.
		if (super.harvestCell(cell, generateEvent)) {
			harvestSuccessful = true;
		}
		return harvestSuccessful;
	}
	
	@Override
	public boolean sellCell(Cell cell) {
		boolean sellSuccessfull = false;
		// Selling refreshes roads and takes the item's happiness and population off, as storeCell does.
		if (super.sellCell(cell)) {
			sellSuccessfull = true;
			
			GameContext gameContext = GameContext.instance();
			gameContext.board.updateRoadCells();

			gameContext.userInfo.happiness -= cell.getItem().happiness;
			gameContext.userInfo.population -= cell.getItem().population;
					
		}
		
		return sellSuccessfull;
	}
	
	
	@Override
	public boolean storeCell(Cell cell) {
		boolean storeSuccessfull = false;
		// Storing takes the item off the board, so its happiness and population are subtracted.
		if(super.storeCell(cell)){
			storeSuccessfull = true;
			GameContext gameContext = GameContext.instance();
			gameContext.board.updateRoadCells();

			gameContext.userInfo.happiness -= cell.getItem().happiness;
			gameContext.userInfo.population -= cell.getItem().population;

		}
		
		return storeSuccessfull;
	}	
	
	public boolean unstoreAtPoint(Vertex point, int itemId){
		boolean unstoreSuccessfull = false;
		// The base unstore returns null on failure; on success the item's stats are added back.
		if(super.unstore(point, itemId) != null){
			unstoreSuccessfull = true;
			Item item = Item.loadById(itemId);
			
			GameContext gameContext = GameContext.instance();
			gameContext.board.updateRoadCells();

			gameContext.userInfo.happiness += item.happiness;
			gameContext.userInfo.population += item.population;
		}
		
		return unstoreSuccessfull;
	}

	/**
	 * Builds a flat list of (value, drawable id) pairs: profit with the coin icon and experience
	 * with the experience icon. Progress with the mastery icon is added only once accountLevel
	 * reaches the mastery minimum and the item has mastery, so the list has 4 or 6 entries.
	 */
	public static ArrayList<Long> setupHarvestAnimationDataWithItemId(int itemId, 
			long profit, long experience, int accountLevel, int itemMasteryProgress){
		Item item = Item.loadById(itemId);
		ArrayList<Long> dataArray = new ArrayList<Long>();

		dataArray.add(profit);
		//CashEmblem
		dataArray.add((long) R.drawable.coins_small);

		dataArray.add(experience);
		//ExperiencEmblem
		dataArray.add((long) R.drawable.exp_small);

		if(accountLevel >= GameContext.instance().appConstants.minimumLevelForItemMastery){
			if(item.hasItemMastery()){
				dataArray.add((long)itemMasteryProgress);
				dataArray.add((long) R.drawable.mastery_small);
			}
		}
		
		return dataArray;
	}


}
