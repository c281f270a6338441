// Renderer stand-in: a tint, 0 to 255 a channel.
package com.belratix.dolphin.drive.images;

public class Color {
    public int r, g, b, a;

    public Color(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
