// Renderer stand-in: the engine's view of a road, river or decoration; it draws nothing.
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

public class DecorationDriveStar extends FarmDriveStar {
    public DecorationDriveStar(DriveModel model_) {
        super(model_);
    }
}
