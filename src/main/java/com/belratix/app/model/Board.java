/*
 * A board holding one Land. prepare() creates the Land once, and the isReady guard makes repeat
 * calls do nothing. dealloc releases it by clearing the land's view, and currentBoard() returns
 * the board GameContext has active.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.GameContext;

public class Board extends BoardBase {
	protected boolean isReady = false;
	protected Land land = null;
	
	public static Board currentBoard() {
		return GameContext.instance().currentBoard();
	}
	
	public Board() {
		prepare();
	}
	
	public Land getLand() {
		return land;
	}
	
	public void prepare() {
		if (isReady)
			return;
		isReady = true;
		land = new Land();
	}
	
	@Override
	public void dealloc() {
		if (land != null)
			land.clearAssociatedView();
	}
}
