// Renderer stand-in: the engine's view of a crop or a plain item; it draws nothing.
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

public class CropDriveStar extends FarmDriveStar {
    public CropDriveStar(DriveModel model_) {
        super(model_);
    }
}
