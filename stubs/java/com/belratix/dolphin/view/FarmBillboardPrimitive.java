// Renderer stand-in: a billboard that belongs to one cell's view.
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

public class FarmBillboardPrimitive extends BillboardPrimitive {
    public DriveStar owner;

    public FarmBillboardPrimitive(DriveStar owner_) {
        owner = owner_;
    }
}
