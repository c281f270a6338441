/*
 * Checks Cell's predicates for contracts, the harvest flag, cleaning, the market, actions,
 * preparation stages and animation frames. Each test starts from NewPlayer.load, and the factory
 * at (5,1) starts with a running contract. Most assertions change one cell field, such as flags,
 * startTime, state or secondaryItemId, or change one item's data in GameContext, and then read a
 * predicate. place adds extra cells at (0,0) with a chosen item, age and flags.
 */
package com.belratix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belratix.NewPlayer;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.dolphin.model.GameContext;

import org.junit.Before;
import org.junit.Test;

public class CellTest {
	private GameContext context;
	private Cell factory;

	@Before
	public void setUp() throws Exception {
		context = NewPlayer.load();
		factory = context.board.cellAt(5, 1);
	}

	private Cell place(int itemId, int secondsAgo, int flags) {
		// The cell starts secondsAgo seconds before context.now() and is added to the board, so
		// its view and item lookup work like those of a loaded cell.
		Cell cell = new Cell(0, 0, itemId, 0, 0, context.now() - secondsAgo, flags);
		context.board.addCell(cell);
		return cell;
	}

	@Test
	public void contractsRunThenBecomeReadyThenExpire() {
		// A freshly loaded contract is still running: it cannot be harvested or cleared, but it
		// can be cancelled.
		assertFalse(factory.canHarvestContract());
		assertTrue(factory.canCancelContract());
		assertFalse(factory.canClearContract());

		// Flag 2 marks the contract ready without waiting, which also ends the chance to cancel.
		factory.flags = 2;
		assertTrue("flag 2", factory.canHarvestContract());
		assertFalse(factory.canCancelContract());

		factory.flags = 0;
		// 400 s after its start the contract is ready without flag 2; at 1000 s it has expired, so
		// it can be cleared, cleaned or turned into item 2 but not harvested or cancelled.
		factory.startTime = context.now() - 400;
		assertTrue(factory.canHarvestContract());
		assertFalse(factory.canCancelContract());

		factory.startTime = context.now() - 1000;
		assertFalse(factory.canHarvestContract());
		assertFalse(factory.canCancelContract());
		assertTrue(factory.canClearContract());
		assertTrue(factory.canClean());
		assertTrue(factory.canTransitionToItemId(2));

		// With no start, no flags and no secondary item, there is no contract, so every contract
		// check is false.
		factory.startTime = 0;
		factory.flags = 0;
		factory.secondaryItemId = 0;
		assertFalse("no contract", factory.canHarvestContract());
		assertFalse(factory.canCancelContract());
		assertFalse(factory.canClean());
		assertFalse(factory.canTransitionToItemId(2));
	}

	@Test
	public void flagFourIsHarvestableAndNeverForLastingItemsOnAVisitedBoard() {
		Cell house = context.board.cellAt(1, 1);
		// Bit 4 is not taken from flags alone: the house reports it only once it is 100 s old.
		// Stored bits such as 16 are read directly.
		assertFalse(house.flagIsSet(4));
		house.startTime = context.now() - 100;
		assertTrue(house.flagIsSet(4));
		house.flags = 16;
		assertTrue(house.flagIsSet(16));
		assertFalse(house.flagIsSet(8));

		// On a visited board the grown house no longer reports bit 4 until item 10 is given a
		// lifespan of 1000.
		context.foreignBoard = new Board();
		assertFalse(house.flagIsSet(4));
		context.items.get("10").lifespan = 1000;
		assertTrue(house.flagIsSet(4));
	}

	@Test
	public void cleaningMarketAndTransitions() {
		assertEquals(0, factory.cleanedItemId());
		// Only a cell of item 50 cleans into another item, 40; the factory and the house give 0.
		assertEquals(40, place(50, 0, 0).cleanedItemId());
		assertEquals(0, context.board.cellAt(1, 1).cleanedItemId());

		// The market opens for an item 2 cell, and for the factory only once its secondary item is
		// cleared; never for the house.
		assertTrue(place(2, 0, 0).canShowMarket());
		assertFalse(factory.canShowMarket());
		factory.secondaryItemId = 0;
		assertTrue(factory.canShowMarket());
		assertFalse(context.board.cellAt(1, 1).canShowMarket());

		// The factory may turn into item 50, but not into the unknown 99 or into the house upgrade
		// 11.
		assertTrue(factory.canTransitionToItemId(50));
		assertFalse(factory.canTransitionToItemId(99));
		assertFalse(factory.canTransitionToItemId(11));
	}

	@Test
	public void actionsAreHiddenInTheTutorialAndWhileBuilding() {
		Cell house = context.board.cellAt(1, 1);
		assertFalse(house.canShowActions());
		assertFalse(factory.canShowActions());

		// Actions stay hidden during the login tutorial step; step 3 shows them, and flag 8 hides
		// them on the house.
		TutorialParser.instance().setCurrentState(3);
		assertTrue(house.canShowActions());
		house.flags = 8;
		assertFalse("under construction", house.canShowActions());
		factory.flags = 8;
		// A factory with flag 8 still shows actions, but adding flag 2 hides them.
		assertTrue("running contract", factory.canShowActions());
		factory.flags = 8 | 2;
		assertFalse("ready contract under construction", factory.canShowActions());
	}

	@Test
	public void preparationStagesCountThoseBeforePreparation() {
		// The factory has two stages before preparation: state 1 is the last of them and state 2
		// is the last after it.
		assertEquals(2, factory.numberOfPrePrepStages());
		assertFalse(factory.lastPrePrepStage());
		factory.state = 1;
		assertTrue(factory.lastPrePrepStage());
		assertFalse(factory.lastPostPrepStage());
		factory.state = 2;
		assertTrue(factory.lastPostPrepStage());

		// Item flag 0x200 removes the pre-preparation stages; with the start time then in the
		// future, the cell counts as at the last pre-preparation stage.
		context.items.get("40").flags = 0x200;
		assertEquals(0, factory.numberOfPrePrepStages());
		factory.startTime = context.now() + 10;
		assertTrue(factory.lastPrePrepStage());

		// Without a secondary item, neither stage check holds.
		factory.secondaryItemId = 0;
		assertFalse(factory.lastPrePrepStage());
		assertFalse(factory.lastPostPrepStage());
	}

	@Test
	public void framesFollowConstructionGrowthAndDeath() {
		Cell house = context.board.cellAt(1, 1);
		// Without flag 8 the house shows frame 3; with flag 8 and a start 15 s ago it shows frame
		// 1.
		assertEquals("no animation without flag 8", 3, house.frameId());
		house.flags = 8;
		house.startTime = context.now() - 15;
		assertEquals(1, house.frameId());

		Cell bakery = place(20, 60, 0);
		assertEquals(1, bakery.frameId());
		// Giving item 20 a lifespan of 100 moves a 60 s old bakery back one frame, to 0; at 300 s
		// it shows the dead frame, 2.
		context.items.get("20").lifespan = 100;
		assertEquals("one frame held back", 0, bakery.frameId());
		bakery.startTime = context.now() - 300;
		assertEquals("dead frame", 2, bakery.frameId());

		// Cells of items 2 and 50 always start on frame 0 here.
		assertEquals(0, place(2, 0, 0).frameId());
		assertEquals(0, place(50, 0, 0).frameId());
	}
}
