package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

public class ColorStyle {
    public int color;
    public int style;

    public ColorStyle() {
        // Default color is opaque black in ARGB (0xFF000000).
        this.color = -16777216;
        this.style = 0;
    }

    public ColorStyle(int colorIn, int styleIn) {
        this.color = colorIn;
        this.style = styleIn;
    }
}
