// Renderer stand-in: the engine's view of one model. It keeps its model; refresh and dealloc draw
// and free nothing.
package com.belratix.dolphin.drive;

public class DriveStar {
    public DriveModel model;

    public DriveStar(DriveModel model_) {
        model = model_;
    }

    public void refresh() {
    }

    public void dealloc() {
    }
}
