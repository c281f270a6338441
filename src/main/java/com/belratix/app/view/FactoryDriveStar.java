/*
 * Draws a factory cell with up to three billboards: the main factory sprite, a status icon and a
 * watered marker. refresh() derives a FactoryState from the cell's secondary item and construction
 * flag. It reapplies the status and frame textures only when that state differs from showingState,
 * while water visibility and tint are checked on every call. Each billboard is built lazily by its
 * accessor from the item's itemView map or the shared driveStarData, and billboardList() passes
 * the built, visible ones to the renderer. updateFactoryState() must run before the main billboard
 * is first built, because building it reads state.
 */
package com.belratix.app.view;

import com.belratix.app.model.Cell;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.GameContext;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

public class FactoryDriveStar extends FarmDriveStar {
    protected FarmBillboardPrimitive billboard;
    protected FarmBillboardPrimitive statusBillboard;
    protected FarmBillboardPrimitive waterBillboard;
    /**
     * Set only by updateFactoryState() and null until then; the switches in updateFrameState and
     * updateStatusTexture throw NullPointerException if they run while it is null.
     */
    protected FactoryState state;

    /**
     * Last water visibility applied; it starts false, so the water billboard is not built until
     * the cell is first seen watered.
     */
    protected boolean showingWater;
    /**
     * Last state whose textures were applied. A cell that is still None on its first refresh skips
     * the texture update, and its frame texture is set when updateColor() first builds the main
     * billboard.
     */
    protected FactoryState showingState;

    enum FactoryState {
        None,
        Ready,
        ContractReady,
        ContractExpired,
    };

    public FactoryDriveStar(DriveModel model_) {
        super(model_);
        showingFrameId = -1;

        showingState = FactoryState.None;
    }

    /**
     * Releases each billboard that exists and clears its field, so a later accessor call would
     * build a new one; the superclass is released last.
     */
    public void dealloc() {
        if (billboard != null) {
            billboard.dealloc();
            billboard = null;
        }
        if (waterBillboard != null) {
            waterBillboard.dealloc();
            waterBillboard = null;
        }
        if (statusBillboard != null) {
            statusBillboard.dealloc();
            statusBillboard = null;
        }
        super.dealloc();
    }

    /**
     * Builds the main billboard once, with offset and size from itemView, on layer 100 with
     * priority 1 (status uses 2, water 3).
     */
    public FarmBillboardPrimitive billboard() {
        if (billboard == null) {
            billboard = new FarmBillboardPrimitive(this);
            StormHashMap itemView = itemView();
            float offsetX = itemView.getFloat("offsetX");
            float offsetZ = itemView.getFloat("offsetZ");
            billboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
            billboard.width = itemView.getFloat("width");
            billboard.height = itemView.getFloat("height");
            billboard.priority = 1;
            billboard.setLayer(100);

            // The field is already assigned, so the billboard() call inside updateFrameState
            // returns this same instance instead of building another.
            updateFrameState();
        }
        return billboard;
    }

    public FarmBillboardPrimitive statusBillboard() {
        if (statusBillboard == null) {
            statusBillboard = new FarmBillboardPrimitive(this);

            // Only the position is set here; width, height and texture depend on the state and are
            // filled in by updateStatusTexture.
            statusBillboard.setOffset(Vertex.make(itemView().getFloat("readyOffsetX"), 0, itemView().getFloat("readyOffsetZ")));

            statusBillboard.setLayer(100);
            statusBillboard.priority = 2;
        }
        return statusBillboard;
    }

    public FarmBillboardPrimitive waterBillboard() {
        if (waterBillboard == null) {
            waterBillboard = new FarmBillboardPrimitive(this);

            // Geometry and texture come from the shared driveStarData "watered" entry, the same
            // for every factory; without that entry only layer and priority are set.
            StormHashMap watered = (StormHashMap) GameContext.instance().driveStarData.get("watered");
            if (watered != null) {
                waterBillboard.setOffset(Vertex.make(watered.getFloat("offsetX"), 0, watered.getFloat("offsetZ")));
                waterBillboard.width = watered.getFloat("width");
                waterBillboard.height = watered.getFloat("height");

                waterBillboard.setTextureFile(watered.getString("texture"));
            }

            waterBillboard.setLayer(100);
            waterBillboard.priority = 3;
        }
        return waterBillboard;
    }

    /**
     * Example: a contract that can't be harvested but can be cleared gives ContractExpired, one
     * that can do neither stays None, and a non-contract item gives Ready. Construction is checked
     * last, so it turns any of these into None.
     */
    public void updateFactoryState() {
        FactoryState state_ = FactoryState.None;

        Cell cell = cell();
        if (cell.getSecondaryItem().isContract()) {
            if (cell.canHarvestContract()) {
                state_ = FactoryState.ContractReady;
            }
            else if (cell.canClearContract()) {
                state_ = FactoryState.ContractExpired;
            }
        }
        else {
            state_ = FactoryState.Ready;
        }
        if (cell.isUnderConstruction()) {
            state_ = FactoryState.None;
        }
        state = state_;
    }

    public StormHashMap itemView() {
        return cell().getItem().itemView;
    }

    public void updateFrameState() {
        StormHashMap itemView = itemView();
        String textureName = null;
        // None and Ready share the default branch and are split by the inner test: Ready shows
        // idleTexture, None shows activeTexture.
        switch (state) {
            case ContractExpired:
                textureName = itemView.getString("witheredTexture");
                break;

            case ContractReady:
                textureName = itemView.getString("readyTexture");
                break;

            case None:
            case Ready:
            default:
                if (state == FactoryState.Ready) {
                    textureName = itemView.getString("idleTexture");
                }
                else {
                    textureName = itemView.getString("activeTexture");
                }
                break;
        }

        billboard().setTextureFile(textureName);
    }

    protected void updateStatusTexture() {
        String key = null;
        // None has no case and leaves key null, which hides the status billboard below.
        switch(state) {
            case Ready:
                key = "factoryReady";
                break;
            case ContractReady:
                key = "contractReady";
                break;
            case ContractExpired:
                key = "contractExpired";
                break;
        }

        StormHashMap stateData = null;
        if (key != null)
            stateData = (StormHashMap)GameContext.instance().driveStarData.get(key);

        // A state with no matching driveStarData entry is hidden as well, instead of keeping the
        // previous size and texture.
        if (stateData != null) {
            statusBillboard().setHidden(false);
            // statusBillboard() in the line above has built the field if needed, so the field can
            // be used directly.
            statusBillboard.width = stateData.getFloat("width");
            statusBillboard.height = stateData.getFloat("height");
            statusBillboard.setTextureFile(stateData.getString("texture"));
        }
        else
            statusBillboard().setHidden(true);
    }

    public void updateWaterState() {
        boolean cellIsWatered = cell().isWatered();
        // Only a change in the watered flag touches the billboard, so a factory that is never
        // watered never builds one.
        if (showingWater != cellIsWatered) {
            waterBillboard().setHidden(!cellIsWatered);
            showingWater = cellIsWatered;
        }
    }

    /**
     * Maps the states onto halo textures the same way updateFrameState maps them onto frame
     * textures; None gets activeHaloTexture.
     */
    public String haloTexture() {
        String textureName = null;
        StormHashMap itemView = itemView();
        switch (state) {
            case Ready:
                textureName = itemView.getString("idleHaloTexture");
                break;

            case ContractReady:
                textureName = itemView.getString("readyHaloTexture");
                break;

            case ContractExpired:
                textureName = itemView.getString("witheredHaloTexture");
                break;

            case None:
            default:
                textureName = itemView.getString("activeHaloTexture");
                break;
        }

        return textureName;
    }

    public void refresh() {
        updateFactoryState();

        if (state != showingState) {
            updateStatusTexture();
            updateFrameState();
            showingState = state;
        }

        updateWaterState();
        updateColor();

        super.refresh();
    }

    public void updateColor() {
        Color color = null;
        // A queued cell gets a translucent green tint with alpha 200; any other cell gets opaque
        // white, which clears the tint once the cell leaves the queue.
        if (cell().queued)
            color = new Color(150, 255, 150, 200);
        else
            color = new Color(255, 255, 255, 255);
        // On the first refresh this call builds the main billboard if nothing else has.
        billboard().color = color;
    }

    /**
     * Always returns three slots, in the order main, status, water. A slot is null when its
     * billboard hasn't been built; the status and water slots are also null while hidden. The main
     * billboard is listed whenever it exists.
     */
    public BillboardPrimitive[] billboardList() {
        BillboardPrimitive b0 = null;
        BillboardPrimitive b1 = null;
        BillboardPrimitive b2 = null;

        if (billboard != null) {
            b0 = billboard;
        }

        if (statusBillboard != null && !statusBillboard.isHidden())
            b1 = statusBillboard;

        if (waterBillboard != null && !waterBillboard.isHidden())
            b2 = waterBillboard;

        BillboardPrimitive billboards[] = {b0, b1, b2};
        return billboards;
    }
}
