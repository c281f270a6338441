// Renderer stand-in: the engine's view of a building; it draws nothing.
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

public class BuildingDriveStar extends FarmDriveStar {
    public BuildingDriveStar(DriveModel model_) {
        super(model_);
    }
}
