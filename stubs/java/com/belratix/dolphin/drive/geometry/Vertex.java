// Renderer stand-in: a point of the engine's space; the board uses x and z as a cell's column and
// row.
package com.belratix.dolphin.drive.geometry;

public class Vertex {
    public float x, y, z;

    public static Vertex make(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        return vertex;
    }
}
