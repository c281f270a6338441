/*
 * Checks which view class a cell gets when it joins the board, and how FactoryDriveStar.refresh
 * draws the factory cell's contract state. setUp loads the new player and takes the view that the
 * factory at (5,1) received. Each test changes the cell's secondaryItemId, flags, startTime or
 * queued mark, calls refresh, and reads the main billboard's texture, size, offset and colour, the
 * halo, the status and water billboards, and the three-slot billboardList. The last steps check
 * that removing a cell or deallocating a board or view clears what it holds.
 */
package com.belratix.app.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belratix.NewPlayer;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.view.BuildingDriveStar;
import com.belratix.dolphin.view.CropDriveStar;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.GroundTileDriveStar;

import org.junit.Before;
import org.junit.Test;

public class FactoryDriveStarTest {
    private GameContext context;
    private Cell factory;
    private FactoryDriveStar view;

    @Before
    public void setUp() throws Exception {
        context = NewPlayer.load();
        factory = context.board.cellAt(5, 1);
        // The cast holds because a loaded factory cell gets a FactoryDriveStar.
        view = (FactoryDriveStar) factory.associatedView;
    }

    private DriveStar viewOf(int itemId) {
        // Adding the cell to the board is what attaches its view, so the helper returns the view
        // the board chose for that item.
        Cell cell = new Cell(7, 7, itemId, context.now());
        context.board.addCell(cell);
        return cell.associatedView;
    }

    @Test
    public void eachCellGetsTheViewItsCategoryPicks() {
        assertTrue(context.board.cellAt(1, 1).associatedView instanceof BuildingDriveStar);
        assertTrue(context.board.cellAt(1, 3).associatedView instanceof DecorationDriveStar);
        // Item 31 gets a decoration view, 50 a factory view, 2 a ground tile view and 60 a crop
        // view; item 20 is checked only after its maturity is set to 0.
        assertTrue(viewOf(31) instanceof DecorationDriveStar);
        assertTrue(viewOf(50) instanceof FactoryDriveStar);
        assertTrue(viewOf(2) instanceof GroundTileDriveStar);
        assertTrue(viewOf(60) instanceof CropDriveStar);
        context.items.get("20").maturity = 0;
        assertTrue(viewOf(20) instanceof CropDriveStar);
        assertSame(factory, view.cell());

        // Removing a cell clears its view, and deallocating the board clears the land's view too.
        context.board.removeCell(factory);
        assertNull(factory.associatedView);
        Board board = context.board;
        board.getLand().associatedView = new DriveStar(board.getLand());
        board.dealloc();
        assertNull(board.getLand().associatedView);
    }

    @Test
    public void aRunningContractShowsTheActiveFactoryWithNoStatus() {
        // A running contract shows the active texture and halo, 2 wide and 0.25 above the cell, at
        // full colour, with only the main billboard in the list.
        view.refresh();
        assertEquals("mill_active.png", view.billboard().textureFile);
        assertEquals("mill_active_halo.png", view.haloTexture());
        assertEquals(2, view.billboard().width, 0);
        assertEquals(0.25, view.billboard().offset.z, 0);
        assertArrayEquals(new BillboardPrimitive[] { view.billboard(), null, null }, view.billboardList());
        assertEquals(255, view.billboard().color.g);
        assertEquals(255, view.billboard().color.r);
    }

    @Test
    public void refreshFollowsTheFactorysState() {
        // With no contract the factory looks idle, and a factory_ready status floats 1.5 above it.
        factory.secondaryItemId = 0;
        view.refresh();
        assertEquals("idle", "mill_idle.png", view.billboard().textureFile);
        assertEquals("mill_idle_halo.png", view.haloTexture());
        assertEquals("factory_ready.png", view.statusBillboard().textureFile);
        assertEquals(1.5, view.statusBillboard().offset.z, 0);

        // A contract of item 50 with flag 2 gives the ready textures and a contract_ready status.
        factory.secondaryItemId = 50;
        factory.flags = 2;
        view.refresh();
        assertEquals("mill_ready.png", view.billboard().textureFile);
        assertEquals("mill_ready_halo.png", view.haloTexture());
        assertEquals("contract_ready.png", view.statusBillboard().textureFile);

        // 1000 s after its start the contract has expired: withered textures and a visible
        // contract_expired status.
        factory.flags = 0;
        factory.startTime = context.now() - 1000;
        view.refresh();
        assertEquals("mill_withered.png", view.billboard().textureFile);
        assertEquals("mill_withered_halo.png", view.haloTexture());
        assertEquals("contract_expired.png", view.statusBillboard().textureFile);
        assertFalse(view.statusBillboard().isHidden());

        // While building, even a ready contract keeps the active texture, and its status is hidden
        // and left out of the list.
        factory.flags = 8 | 2;
        factory.startTime = context.now();
        view.refresh();
        assertEquals("none while building", "mill_active.png", view.billboard().textureFile);
        assertTrue(view.statusBillboard().isHidden());
        assertArrayEquals(new BillboardPrimitive[] { view.billboard(), null, null }, view.billboardList());

        // Without the "contractReady" entry in driveStarData, a ready factory still gets its ready
        // texture, but no status is shown.
        context.driveStarData.remove("contractReady");
        factory.flags = 2;
        view.refresh();
        assertEquals("mill_ready.png", view.billboard().textureFile);
        assertTrue("no status data", view.statusBillboard().isHidden());
    }

    @Test
    public void waterAndQueueShowOnTheFactory() {
        // With both watered and queued set, the water billboard is visible in slot 2, and the main
        // billboard is tinted to red 150 and alpha 200.
        factory.flags = Cell.FLAG_WATERED;
        factory.queued = true;
        view.refresh();
        BillboardPrimitive water = view.waterBillboard();
        assertEquals("watered.png", water.textureFile);
        assertFalse(water.isHidden());
        assertSame(water, view.billboardList()[2]);
        assertEquals(150, view.billboard().color.r);
        assertEquals(200, view.billboard().color.a);

        // Clearing both hides the same water billboard, empties slot 2 and restores full red.
        factory.flags = 0;
        factory.queued = false;
        view.refresh();
        assertTrue(water.isHidden());
        assertNull(view.billboardList()[2]);
        assertEquals(255, view.billboard().color.r);

        // Deallocating the view deallocates its water billboard and empties all three slots.
        view.dealloc();
        assertTrue(water.deallocated);
        assertArrayEquals(new BillboardPrimitive[] { null, null, null }, view.billboardList());
    }
}
