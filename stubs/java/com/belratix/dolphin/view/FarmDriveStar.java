// Renderer stand-in: the engine's view of a board cell. refresh() keeps the frame the cell picks;
// nothing is drawn.
package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public class FarmDriveStar extends DriveStar {
    public int showingFrameId;

    public FarmDriveStar(DriveModel model_) {
        super(model_);
    }

    public Cell cell() {
        return (Cell) model;
    }

    public void refresh() {
        showingFrameId = cell().frameId();
        super.refresh();
    }
}
