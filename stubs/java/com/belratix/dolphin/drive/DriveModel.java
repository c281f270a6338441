// Renderer stand-in: the engine's model side of a drawn object. It holds the view the board gives
// it; nothing is drawn.
package com.belratix.dolphin.drive;

public class DriveModel {
    public DriveStar associatedView;

    public DriveStar driveStarInstanceForThisModel() {
        return null;
    }

    public void clearAssociatedView() {
        if (associatedView != null) {
            associatedView.dealloc();
            associatedView = null;
        }
    }
}
