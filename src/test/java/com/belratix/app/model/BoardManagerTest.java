/*
 * Checks BoardManager's placing, upgrading, moving, harvesting, selling, storing and unstoring
 * against the new player loaded by NewPlayer.load before each test. That player starts with four
 * cells, among them a house of item 10 at (1,1), a road at (1,3) and a factory of item 40 at
 * (5,1), and 1000 cash. Each test calls a manager method, checks its boolean result, and then
 * reads the board and the UserInfo totals to see what the call charged or granted. The last two
 * tests cover Item's level filter and the harvest animation data.
 */
package com.belratix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belratix.NewPlayer;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.DecorationDriveStar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BoardManagerTest {
	private GameContext context;
	private UserInfo user;
	private BoardManager manager = BoardManager.instance();

	@Before
	public void setUp() throws Exception {
		context = NewPlayer.load();
		user = context.userInfo;
	}

	/**
	 * The board is addressed by x and z; y is always 0 here.
	 */
	private static Vertex at(int x, int z) {
		return Vertex.make(x, 0, z);
	}

	@Test
	public void placingAnItemPaysForItAndJoinsRoads() {
		// These refused placements leave the board at four cells and cash at 1000; (1,1) is held
		// by the house, and item 99 is not a known item.
		assertFalse(manager.addCellWithPoint(at(8, 0), 10));
		assertFalse(manager.addCellWithPoint(at(0, -1), 10));
		assertFalse(manager.addCellWithPoint(at(1, 1), 10));
		assertFalse(manager.addCellWithPoint(at(0, 0), 99));
		assertFalse(manager.canAddCellWithPoint(at(0, 0), 2, null));
		assertEquals(4, context.board.cells.size());
		assertEquals(1000, user.cash);

		// Placing item 10 costs 100 (1000 to 900), gives 5 experience and adds 4 population to the
		// starting 4, making 8.
		assertTrue(manager.addCellWithPoint(at(0, 0), 10));
		assertEquals(900, user.cash);
		assertEquals(5, user.experience);
		assertEquals(8, user.population);

		// A road placed at (2,3) gets neighbour bits 2|8, so 10, and its frame equals that mask;
		// the road at (1,3) changes to frame 2 because a neighbour now touches it.
		assertTrue(manager.addCellWithPoint(at(2, 3), 30));
		Cell road = context.board.cellAt(2, 3);
		assertTrue(road.associatedView instanceof DecorationDriveStar);
		assertEquals(2 | 8, road.roadNeighbors);
		assertEquals(10, road.frameId());
		assertEquals(2, context.board.cellAt(1, 3).frameId());
	}

	@Test
	public void upgradingMovesStatsFromTheOldItemToTheNew() {
		Cell house = context.board.cellAt(1, 1);
		// Upgrading the house to item 20, or to its own item 10, is refused and costs nothing.
		assertFalse(manager.updateCell(house, 20));
		assertFalse(manager.updateCell(house, 10));
		assertEquals(1000, user.cash);

		// Upgrading to item 11 costs 250 and gives 12 experience; population drops item 10's 4 and
		// adds item 11's 10, leaving 10.
		assertTrue(manager.updateCell(house, 11));
		assertEquals(11, house.itemId);
		assertEquals(750, user.cash);
		assertEquals(12, user.experience);
		assertEquals(4 - 4 + 10, user.population);
	}

	@Test
	public void turningAContractBackIntoItsFactoryRefundsTheFactory() {
		// Turning an item 50 cell back into item 40 costs no cash and gives no experience, and
		// happiness falls from 5 to 3.
		Cell contract = new Cell(6, 6, 50, context.now());
		context.board.addCell(contract);
		assertTrue(manager.updateCell(contract, 40));
		assertEquals(40, contract.itemId);
		assertEquals(1000, user.cash);
		assertEquals(0, user.experience);
		assertEquals(5 - 2, user.happiness);
	}

	@Test
	public void movingKeepsTheCellAndRefusesTakenSpots() {
		Cell house = context.board.cellAt(1, 1);
		// (1,3) is taken by the road, so that move fails; a move onto the cell's own spot
		// succeeds.
		assertFalse(manager.moveCell(house, at(1, 3), 10));
		assertTrue(manager.moveCell(house, at(1, 1), 10));
		assertTrue(manager.moveCell(house, at(2, 2), 10));
		// The same Cell object sits at the new spot, and the move is free.
		assertSame(house, context.board.cellAt(2, 2));
		assertNull(context.board.cellAt(1, 1));
		assertEquals(1000, user.cash);
	}

	@Test
	public void harvestingPaysOnlyAMaturedLivingCell() {
		Cell house = context.board.cellAt(1, 1);
		// A house that has just started is not mature, so the harvest is refused.
		assertFalse(manager.harvestCell(house, true));

		// Backdating the start by 60 s makes it mature; harvesting then pays 20 cash and 5
		// experience.
		house.startTime = context.now() - 60;
		assertTrue(manager.harvestCell(house, true));
		assertEquals(1020, user.cash);
		assertEquals(5, user.experience);
		// The harvest restarts the cell's timer, so a second harvest right away is refused.
		assertFalse("restarted", manager.harvestCell(house, true));

		// With harvestedItemId set on item 10, the next harvest replaces the cell's item with 11.
		context.items.get("10").harvestedItemId = 11;
		house.startTime = context.now() - 60;
		assertTrue(manager.harvestCell(house, true));
		assertEquals(11, house.itemId);
	}

	@Test
	public void harvestRulesFollowMaturityFastItemsFlagOneAndDeath() {
		Cell bakery = new Cell(0, 0, 20, context.now() - 70);
		context.board.addCell(bakery);
		// 120 s at a factor of 0.5 gives 60 s to maturity, so a start 70 s ago can be harvested
		// and one 50 s ago cannot.
		assertTrue("fast: 120 s at 0.5", bakery.canHarvest());
		bakery.startTime = context.now() - 50;
		assertFalse(bakery.canHarvest());

		// With a lifespan of 100 s, a start 300 s ago counts as dead, and the manager refuses to
		// harvest it.
		context.items.get("20").lifespan = 100;
		bakery.startTime = context.now() - 300;
		assertFalse("dead", bakery.canHarvest());
		assertFalse(manager.harvestCell(bakery, false));

		Cell road = context.board.cellAt(1, 3);
		assertFalse(road.canHarvest());
		// A road is harvestable only when flag 1 is set; factories and unknown items never are,
		// whatever their flags.
		road.flags = 1;
		assertTrue(road.canHarvest());
		assertFalse("factories never", new Cell(0, 0, 40, 0, 1).canHarvest());
		assertFalse("unknown item", new Cell(0, 0, 99, 0, 1).canHarvest());
	}

	@Test
	public void sellingStoringAndUnstoring() {
		Cell house = context.board.cellAt(1, 1);
		// Selling removes the house, clears its view, pays 50 and removes its 4 population; a
		// second sale of the same cell fails.
		assertTrue(manager.sellCell(house));
		assertNull(context.board.cellAt(1, 1));
		assertNull(house.associatedView);
		assertEquals(1050, user.cash);
		assertEquals(0, user.population);
		assertFalse(manager.sellCell(house));

		Cell factory = context.board.cellAt(5, 1);
		// Storing the factory takes it off the board and raises happiness from 5 to 7; storing it
		// twice fails.
		assertTrue(manager.storeCell(factory));
		assertNull(context.board.cellAt(5, 1));
		assertEquals(5 + 2, user.happiness);
		assertFalse(manager.storeCell(factory));
		// Item 30 was never stored, so unstoring it fails; (1,3) holds the road, so item 40 cannot
		// go there.
		assertFalse(manager.unstoreAtPoint(at(0, 0), 30));
		assertFalse(manager.unstoreAtPoint(at(1, 3), 40));

		// Unstoring the factory at a free spot puts item 40 back, returns happiness to 5 and costs
		// nothing; a second unstore fails because only one was stored.
		assertTrue(manager.unstoreAtPoint(at(2, 3), 40));
		assertEquals(40, context.board.cellAt(2, 3).itemId);
		assertEquals(5, user.happiness);
		assertEquals(1050, user.cash);
		assertFalse(manager.unstoreAtPoint(at(0, 0), 40));
	}

	@Test
	public void itemsAtALevelLeaveOutContractsFavorItemsHiddenAndFlaggedOnes() {
		HashSet<Integer> ids = new HashSet<Integer>();
		// Level 1 lists items 10, 20, 30 and 40, and level 2 lists 11 and 60.
		for (Item item : Item.loadItemsAtLevel(1))
			ids.add(item.id);
		assertEquals(new HashSet<Integer>(Arrays.asList(10, 20, 30, 40)), ids);

		ids.clear();
		for (Item item : Item.loadItemsAtLevel(2))
			ids.add(item.id);
		assertEquals(new HashSet<Integer>(Arrays.asList(11, 60)), ids);
	}

	@Test
	public void harvestAnimationShowsMasteryFromTheMinimumLevelForMasteryItems() {
		List<Long> coinsAndExperience = Arrays.asList(20L, 2130837536L, 5L, 2130837697L);
		// Arguments are the item, the coins, the experience, the level and the mastery amount; the
		// list holds pairs of an amount and a long value.
		assertEquals(coinsAndExperience, BoardManager.setupHarvestAnimationDataWithItemId(10, 20, 5, 2, 7));
		ArrayList<Long> withMastery = new ArrayList<Long>(coinsAndExperience);
		withMastery.addAll(Arrays.asList(7L, 2130837830L));
		// At level 3, which meets the minimum mastery level, item 10 gains a third pair for
		// mastery amount 7.
		assertEquals(withMastery, BoardManager.setupHarvestAnimationDataWithItemId(10, 20, 5, 3, 7));
		// Item 20 gets no mastery pair even at level 3.
		assertEquals(coinsAndExperience, BoardManager.setupHarvestAnimationDataWithItemId(20, 20, 5, 3, 7));
	}
}
