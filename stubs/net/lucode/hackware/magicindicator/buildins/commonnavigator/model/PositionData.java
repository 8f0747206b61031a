// A stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator), which no registry serves.
// Holds only what the app calls, drawn with plain views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * Where one title sits in the navigator: its whole box and the box of its content.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentRight;

    public int width() {
        return mRight - mLeft;
    }
}
