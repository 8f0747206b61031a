// A stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator), which no registry serves.
// Holds only what the app calls, drawn with plain views.
package net.lucode.hackware.magicindicator.abs;

/**
 * What a MagicIndicator shows; it follows the pager through these calls.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void notifyDataSetChanged();
}
