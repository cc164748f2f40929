/*
 * Holds a color value and a width as two public mutable ints, defaulting to -16777216 and zero.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

public class ColorStyle {
    public int color;
    public int width;

    public ColorStyle() {
        this.color = -16777216;
        this.width = 0;
    }

    public ColorStyle(int colorIn, int widthIn) {
        this.color = colorIn;
        this.width = widthIn;
    }
}
