/*
 * Lazily created single instance holding the selected board cell; selectedCell stays null until
 * some caller assigns it.
 */
package com.belratix.app.controllers;

import com.belratix.app.model.Cell;

public class GameController {
    private static GameController instance = null;

    public Cell selectedCell;

    public static GameController instance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }
}
