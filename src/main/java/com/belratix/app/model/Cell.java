/*
 * Game-specific cell behaviour: picks the sprite class for each item category and derives the
 * texture frame from growth, construction or road neighbours. It also answers the harvest,
 * contract, cleaning and transition questions the base class asks. A factory cell may carry a
 * contract as its secondary item, and the contract checks require that pairing. Timing checks
 * compare GameContext.now() with startTime plus the item's maturity, scaled by
 * AppConstants.fastItemMultiplier for items with flag 0x40.
 */
package com.belratix.app.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.view.FactoryDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.view.BuildingDriveStar;
import com.belratix.dolphin.view.CropDriveStar;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.GroundTileDriveStar;

import java.util.ArrayList;
import java.util.List;

public class Cell extends CellBase {

	public Cell(int x, int z, int itemId, int secondaryItemId, int state,
			int startTime, int flags) {
		super(x, z, itemId, secondaryItemId, state, startTime, flags);
	}

	public Cell(int x, int z, int itemId, int startTime, int flags) {
		super(x, z, itemId, startTime, flags);
	}

	public Cell(int x, int z, int itemId, int startTime) {
		super(x, z, itemId, startTime);
	}

	public Cell(Vertex point, int itemId) {
		super(point, itemId);
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		// Residential and commercial items with a maturity are drawn as buildings and those
		// without as crops. Factories and contracts share the factory sprite, and item 2 gets the
		// ground tile sprite.
		int category = getItem().category;

		DriveStar ret = null;
		switch (category) {
		case Item.ITEM_CATEGORY_RESIDENTIAL:
		case Item.ITEM_CATEGORY_COMMERCIAL:
			if (getItem().maturity > 0) {
				ret = new BuildingDriveStar(this);
			} else {
				ret = new CropDriveStar(this);
			}
			break;
		case Item.ITEM_CATEGORY_FACTORY:
		case Item.ITEM_CATEGORY_CONTRACT:
			ret = new FactoryDriveStar(this);
			break;

		default:
			if (getItem().isRoad() || getItem().isRiver()) {
				ret = new DecorationDriveStar(this);
			} else if (itemId == 2) {
				ret = new GroundTileDriveStar(this);
			} else {
				ret = new CropDriveStar(this);
			}
			break;
		}

		return ret;
	}

	@Override
	public boolean canCancelContract() {
		// A contract can be cancelled only on a factory cell holding a contract that is neither
		// ready to harvest nor dead.
		return itemId > 0 && getItem().isFactory()
				&& (secondaryItemId > 0 && getSecondaryItem().isContract()
						&& !canHarvestContract() && !isDead());
	}

	@Override
	public boolean canHarvest() {
		Item item = getItem();
		if (item == null)
			return false;
		// Factories and contracts are collected through canHarvestContract, never here.
		if (item.category == Item.ITEM_CATEGORY_FACTORY
				|| item.category == Item.ITEM_CATEGORY_CONTRACT)
			return false;

		// Flag bit 1 makes an item with no maturity time harvestable at once; otherwise the item
		// must be harvestable and matured.
		if ((flags & 1) != 0 && item.maturity <= 0)
			return true;

		return item.isHarvestable() && isMatured();
	}

	@Override
	public boolean canHarvestContract() {
		// Requires a factory with a contract as its secondary item; then flag bit 2 or a matured
		// contract makes it ready.
		return (getItem() != null && secondaryItemId > 0 && getItem()
				.isFactory() && getSecondaryItem().isContract()) ? (flags & 2) != 0
				|| isContractMatured() : false;
	}
	
	@Override
	public boolean flagIsSet(int flag) {
		// Flag 4 is computed, not stored. It is false on a foreign board for items with lifespan
		// 0, and otherwise equals canHarvest().
		if ((flag == 4)
				&& GameContext.instance().isCurrentBoardForeign()
				&& getItem().lifespan == 0) {
			return false;
		}

		if (flag == 4) {
			return canHarvest();
		}

		return (flags & flag) != 0;
	}

	@Override
	public int frameId() {
		Item item = getItem();
		int itemId = item.id;
		// Items without a textures array always show frame 0.
		List<?> textures = item.itemView.getArray("textures");
		if (textures == null) {
			return 0;
		}

		int textureCount = textures.size();

		int frameId;
		if (itemId == 2 || itemId == 3) {
			frameId = 0;
		} else if (item.isRoad() || item.isRiver()) {
			// A neighbour value of -1 means road connections are not computed yet, so the board
			// recomputes them; if the value is still -1, frame 0 is used.
			if (roadNeighbors == -1 || riverNeighbors == -1) {
				GameContext.instance().board.updateRoadCells();
			}

			frameId = item.isRoad() ? roadNeighbors : riverNeighbors;
			if (frameId == -1) {
				frameId = 0;
			}
		} else if (item.showsConstruction()) {
			// for animation
			float constructionTime = CONSTRUCTION_TIME;
			// Construction progress runs from 0 to 1 over CONSTRUCTION_TIME seconds and is clamped
			// at both ends.
			float percent = secondsSinceStart() / constructionTime;

			// Without the construction flag, non-contract items skip the animation and show their
			// final frame.
			boolean shouldSkipAnimation = (flags & FLAG_CONSTRUCTION) == 0
					&& item.category != Item.ITEM_CATEGORY_CONTRACT;
			if (percent > 1 || shouldSkipAnimation) {
				percent = 1;
			} else if (percent < 0) {
				percent = 0;
			}

			// The last texture is the dead frame, and items with a lifespan reserve one more frame
			// before it. With 5 textures, growth frames are 0..4 for lifespan 0 and 0..3
			// otherwise, and a dead cell shows frame 4.
			int deadFrames = 1;
			int grownFrames = (item.lifespan == 0) ? textureCount
					- deadFrames : textureCount - deadFrames - 1;

			if (isDead()) {
				frameId = textureCount - deadFrames;
			} else {
				frameId = (int) (grownFrames * percent);
			}
		} else {
			int deadFrames = 1;
			int grownFrames = (item.lifespan == 0) ? textureCount
					- deadFrames : textureCount - deadFrames - 1;

			if (isDead()) {
				frameId = textureCount - deadFrames;
			} else {
				// A cell half done with 5 textures and lifespan 0 shows (int)(4 * 0.5) = frame 2.
				frameId = (int) (grownFrames * percentCompleted());
			}
		}

		// The clamp keeps the frame inside the texture list.
		if (frameId > textureCount - 1) {
			frameId = textureCount - 1;
		}

		// The view is refreshed only when the frame changes, not on every call.
		if (lastFrameId != frameId) {
			lastFrameId = frameId;
			associatedView.refresh();
		}

		return frameId;
	}

	@Override
	public boolean canClean() {
		return getItem().isFactory() && isDead();
	}

	@Override
	public boolean canTransitionToItemId(int newItemId) {
		// Changing to the same item is never a transition, and changing to item 2 is allowed only
		// when canClean holds.
		if (itemId == newItemId) {
			return false;
		}

		if (newItemId == 2) {
			return canClean();
		}

		Item newItem = Item.loadById(newItemId);

		if (null == newItem) {
			return false;
		}

		// Factories may go either way along their chain: to an item that requires this one, or
		// back to this item's own requirement. Other categories move only to an item that requires
		// the current one.
		if (newItem.category == Item.ITEM_CATEGORY_FACTORY) {
			if ((newItem.requirementItemId != itemId)
					&& (newItem.id != getItem().requirementItemId))
				return false;
		} else {
			if (newItem.requirementItemId != itemId)
				return false;
		}

		return true;
	}

	@Override
	public boolean canMove() {
		return true;
	}

	@Override
	public boolean canShowMarket() {
		// The market opens on item 2 or on a factory whose secondary item is not a contract.
		return (itemId == 2)
				|| (getItem().isFactory() && !getSecondaryItem().isContract());
	}

	@Override
	public int cleanedItemId() {
		Item item = getItem();
		int ret = 0;
		// Cleaning a factory or contract gives the item it requires; other items give 0.
		if (item != null
				&& (item.category == Item.ITEM_CATEGORY_FACTORY || item.category == Item.ITEM_CATEGORY_CONTRACT)) {
			ret = item.requirementItemId;
		}
		return ret;
	}

	@Override
	public boolean canShowActions() {
		
		// During the tutorial the action menu is never offered.
		if(TutorialParser.instance().isUserInTutorial())
			return false;
		
		// A factory whose contract is not yet harvestable, or is dead, always offers actions.
		return (getItem().isFactory() && getSecondaryItem().isContract() && (!canHarvestContract() || isDead())) ? true
				: super.canShowActions();
	}

	// this item is on the last stage of prepping
	public boolean lastPrePrepStage() {
		// With no secondary item there are no stages. With item flag 0x200, the last
		// pre-preparation stage is reached at 0% progress. Otherwise the stages not marked
		// postPreparation are counted: [pre, pre, post] gives 2, so state 1 is the last one.
		if (secondaryItemId <= 0) {
			return false;
		}

		if ((getItem().flags & 0x200) != 0
				&& percentCompleted() == 0) {
			return true;
		} else {
			ArrayList<StormHashMap> stages = getSecondaryItem().preparationStages;
			int prePrepStages = 0;
			if (stages != null) {
				for (int i = 0; i < stages.size(); i++) {
					if (!stages.get(i).getBoolean("postPreparation")) {
						prePrepStages++;
					}
				}
			}

			return (state == prePrepStages - 1);
		}
	}

	// this item is on the last stage of post-preparation
	public boolean lastPostPrepStage() {
		if (secondaryItemId <= 0) {
			return false;
		}
		if ((getItem().flags & 0x200) != 0
				&& percentCompleted() == 1) {
			return true;
		} else {
			ArrayList<StormHashMap> stages = getSecondaryItem().preparationStages;

			// State is compared with the last stage index. A null stage list gives -1, so any
			// state of -1 or more counts as last.
			return (state >= (stages == null ? 0 : stages.size()) - 1);
		}
	}

	public int numberOfPrePrepStages() {
		// Items with flag 0x200 report no pre-preparation stages; others count the stages not
		// marked postPreparation.
		if ((getItem().flags & 0x200) != 0) {
			return 0;
		} else {
			ArrayList<StormHashMap> stages = getSecondaryItem().preparationStages;
			int count = 0;
			if (stages != null) {
				for (int i = 0; i < stages.size(); i++) {
					if (!stages.get(i).getBoolean("postPreparation")) {
						count += 1;
					}
				}
			}
			return count;
		}
	}

	private boolean isMatured() {
		if (isDead())
			return false;

		boolean isItemFast = (getItem().flags & 0x40) != 0;
		float fastItemMultiplier = isItemFast ? GameContext.instance().appConstants.fastItemMultiplier
				: 1.0f;
		// A startTime of 1000, maturity 600 and multiplier 0.5 give a mature time of 1300. A
		// negative startTime never matures.
		int matureTime = startTime
				+ (int) (getItem().maturity * fastItemMultiplier);
		return GameContext.instance().now() >= matureTime && startTime >= 0;
	}

	private boolean isContractMatured() {

		if (isDead())
			return false;
		boolean isItemFast = (getItem().flags & 0x40) != 0;
		float fastItemMultiplier = isItemFast ? GameContext.instance().appConstants.fastItemMultiplier
				: 1.0f;

		int matureTime = startTime
				+ (int) (getSecondaryItem().maturity * fastItemMultiplier);

		// Contract maturity uses the secondary item's maturity and needs a startTime above 0.
		return GameContext.instance().now() >= matureTime
				&& startTime > 0;
	}
	


}
