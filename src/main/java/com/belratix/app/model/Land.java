package com.belratix.app.model;

import com.belratix.dolphin.drive.DriveModel;

/**
 * The ground under a board's cells.
 */
public class Land extends DriveModel {
}
