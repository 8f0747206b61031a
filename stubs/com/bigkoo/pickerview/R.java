// A stand-in for Android-PickerView's resource class (com.contrarywind:Android-PickerView), which no
// registry serves. The stand-in brings no resources of its own: 0 leaves a window's default
// animations.
package com.bigkoo.pickerview;

public final class R {
    public static final class style {
        public static final int picker_view_slide_anim = 0;
    }
}
