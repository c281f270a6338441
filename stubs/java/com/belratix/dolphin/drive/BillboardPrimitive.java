// Renderer stand-in: one textured quad of a view. It holds what the view sets, so that it can be
// read back; nothing is drawn.
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

public class BillboardPrimitive {
    public float width, height;
    public int priority;
    public Color color;
    public Vertex offset;
    public int layer;
    public String textureFile;
    public boolean deallocated;
    protected boolean hidden;

    public void setOffset(Vertex offset_) {
        offset = offset_;
    }

    public void setLayer(int layer_) {
        layer = layer_;
    }

    public void setTextureFile(String textureFile_) {
        textureFile = textureFile_;
    }

    public void setHidden(boolean hidden_) {
        hidden = hidden_;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void dealloc() {
        deallocated = true;
    }
}
