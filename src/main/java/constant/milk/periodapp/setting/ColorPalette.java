/*
 * Builds a fixed list of seventy color strings in the constructor and returns that list from its
 * getter. Each entry is written as "#ff" followed by six hex digits, so every color is fully
 * opaque in #aarrggbb form. The hex digits mix upper and lower case, and Color.parseColor accepts
 * either case. Callers see the colors in the order of the add calls.
 */
package constant.milk.periodapp.setting;

import java.util.ArrayList;

public class ColorPalette {
    /**
     * Filled once by the constructor; nothing in this class removes or reorders entries
     * afterwards.
     */
    private ArrayList<String> colors = new ArrayList();

    /**
     * Adds the entries one by one, so each new ColorPalette starts with the same seventy strings
     * in the same order; to change the palette, edit, insert or remove a line here.
     */
    public ColorPalette() {
        this.colors.add("#ff9ac1d2");
        this.colors.add("#ff0ea9be");
        this.colors.add("#ff1e4b83");
        this.colors.add("#ff7ac6af");
        this.colors.add("#ff914f4f");
        this.colors.add("#ffe1e3e3");
        this.colors.add("#ffcfb099");
        this.colors.add("#ffea3556");
        this.colors.add("#ffec8e56");
        this.colors.add("#ffd9818b");
        this.colors.add("#fff4a9aa");
        this.colors.add("#ff74c9d2");
        this.colors.add("#ffb3d240");
        this.colors.add("#fff8e183");
        this.colors.add("#ffb0afd7");
        this.colors.add("#ff5e3e61");
        this.colors.add("#ffc13d54");
        this.colors.add("#fff3d1d0");
        this.colors.add("#ff3c5043");
        this.colors.add("#ffc7d2be");
        this.colors.add("#ff6D5B97");
        this.colors.add("#ff844981");
        this.colors.add("#ffE18BB8");
        this.colors.add("#ffCA3C74");
        this.colors.add("#ff9E363F");
        this.colors.add("#ffBAB6C5");
        this.colors.add("#ffA1B9BD");
        this.colors.add("#ffCBBB80");
        this.colors.add("#ff345A99");
        this.colors.add("#ff3D88A7");
        this.colors.add("#ffC79C69");
        this.colors.add("#ffBAC2D7");
        this.colors.add("#ffD3A29B");
        this.colors.add("#ffE3BDA8");
        this.colors.add("#ffD8C2AA");
        this.colors.add("#ffFCB239");
        this.colors.add("#ffF37A29");
        this.colors.add("#ffE96A63");
        this.colors.add("#ffF39863");
        this.colors.add("#ffF2EBE1");
        this.colors.add("#ffEDE992");
        this.colors.add("#ffCDC2D3");
        this.colors.add("#ffF8B2A8");
        this.colors.add("#ffBED390");
        this.colors.add("#fff2f2f2");
        this.colors.add("#ff104b83");
        this.colors.add("#ffc683b1");
        this.colors.add("#ff00ab99");
        this.colors.add("#ffe8613f");
        this.colors.add("#ffe37190");
        this.colors.add("#ff63c6c0");
        this.colors.add("#ffFFCB3D");
        this.colors.add("#ffF5B200");
        this.colors.add("#ff1abc9c");
        this.colors.add("#ff00FFDA");
        this.colors.add("#ffDAFF00");
        this.colors.add("#ffFF80A2");
        this.colors.add("#ffFF0081");
        this.colors.add("#ff7C00E7");
        this.colors.add("#ffFFE4E1");
        this.colors.add("#ff3E4E55");
        this.colors.add("#ffB967FF");
        this.colors.add("#ff01CDFE");
        this.colors.add("#ffA8CA2E");
        this.colors.add("#ff3399FF");
        this.colors.add("#ffffffff");
        this.colors.add("#ffcccccc");
        this.colors.add("#ff888888");
        this.colors.add("#ff444444");
        this.colors.add("#ff000000");
    }

    /**
     * Returns the field itself, not a copy: a caller that adds, removes or sets elements changes
     * this instance's palette for every later caller holding it.
     */
    public ArrayList<String> getColors() {
        return this.colors;
    }
}
