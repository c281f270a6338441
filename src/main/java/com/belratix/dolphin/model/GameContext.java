/*
 * Process-wide game state, lazily created as a single instance. mergeChanges takes a server
 * game-data map and, for each top-level key present, replaces the matching part: session, user
 * info, items, constants, drive data, the tutorial flow held by TutorialParser, and last the
 * board. mergeBoard builds a new Board from the cell rows, swaps it in and then frees the old one.
 * currentBoard returns the visited board while one is set.
 */
package com.belratix.dolphin.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game's state: the player's board and user, the items, the constants and the session.
 */
public class GameContext {
    private static GameContext instance = null;

    public Board board;
    /** The board being visited, or null on the own board. */
    public Board foreignBoard;
    public UserInfo userInfo = new UserInfo();
    public HashMap<String, Item> items = new HashMap<String, Item>();
    public AppConstants appConstants = new AppConstants();
    public StormHashMap driveStarData = new StormHashMap();
    public StormHashMap session = new StormHashMap();

    public static GameContext instance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    public Board currentBoard() {
        return foreignBoard != null ? foreignBoard : board;
    }

    public boolean isCurrentBoardForeign() {
        return foreignBoard != null;
    }

    /**
     * Whole seconds since the epoch as an int, the unit that cell start times are compared in.
     */
    public int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Each part present in the server's game data replaces the one held; the items come before
     * the board, whose cells need them.
     */
    @SuppressWarnings("unchecked")
    public void mergeChanges(StormHashMap gameData) {
        if (gameData.containsKey("session"))
            session = gameData.getDictionary("session");
        if (gameData.containsKey("userInfo")) {
            // A fresh UserInfo is filled, so keys absent from the new data disappear; its cached
            // int fields stay 0 here because cacheSettings is not called.
            userInfo = new UserInfo();
            userInfo.putAll(gameData.getDictionary("userInfo"));
        }
        if (gameData.containsKey("items")) {
            HashMap<String, Item> newItems = new HashMap<String, Item>();
            StormHashMap itemData = gameData.getDictionary("items");
            for (String id : itemData.keySet()) {
                Item item = new Item();
                item.setData(itemData.getDictionary(id));
                newItems.put(id, item);
            }
            items = newItems;
        }
        if (gameData.containsKey("appConstants")) {
            appConstants = new AppConstants();
            appConstants.setData(gameData.getDictionary("appConstants"));
        }
        if (gameData.containsKey("driveStarData"))
            driveStarData = gameData.getDictionary("driveStarData");
        if (gameData.containsKey("tutorial"))
            TutorialParser.instance().tutorialFlow = (ArrayList<StormHashMap>) gameData.getArray("tutorial");
        if (gameData.containsKey("board"))
            mergeBoard(gameData.getDictionary("board"));
    }

    protected void mergeBoard(StormHashMap boardData) {
        Board newBoard = new Board();
        newBoard.width = boardData.getInt("width");
        newBoard.height = boardData.getInt("height");
        for (Object rowData : boardData.getArray("cells")) {
            List<?> row = (List<?>) rowData;
            // Each cell row is read by position as seven numbers passed to the Cell constructor; a
            // shorter row throws IndexOutOfBoundsException and a non-number throws
            // ClassCastException.
            int[] values = new int[7];
            for (int i = 0; i < values.length; i++)
                values[i] = ((Number) row.get(i)).intValue();
            newBoard.addCell(new Cell(values[0], values[1], values[2], values[3], values[4], values[5], values[6]));
        }
        Board oldBoard = board;
        board = newBoard;
        // updateRoadCells runs after every cell has been added, since each cell's mask looks up
        // its neighbours on the finished board.
        board.updateRoadCells();
        // The old board is released only after the swap, so board never refers to a released
        // board.
        if (oldBoard != null)
            oldBoard.dealloc();
    }
}
