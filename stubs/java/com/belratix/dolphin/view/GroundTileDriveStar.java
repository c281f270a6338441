// Renderer stand-in: the engine's view of an empty ground tile; it draws nothing.
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

public class GroundTileDriveStar extends FarmDriveStar {
    public GroundTileDriveStar(DriveModel model_) {
        super(model_);
    }
}
