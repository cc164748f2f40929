package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

/**
 * A shadow: blur radius, x and y offset and ARGB colour (element attributes 4, 5, 6 and 7).
 */
public class ArgbColor {
    public int radius;
    public int offsetX;
    public int offsetY;
    public int color;

    public ArgbColor() {
        // Opaque black, the default the elements compare against when saving.
        this.color = 0xFF000000;
    }

    public ArgbColor(int color, int radius, int offsetX, int offsetY) {
        this.color = color;
        this.radius = radius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
