// A stand-in for Droppy (com.shehabic.droppy:Droppy), which the build gets from no registry.
// Holds only what the app calls.
package com.shehabic.droppy.animations;

/**
 * The popup fades in. The stand-in's popup uses the platform's own animation.
 */
public class DroppyFadeInAnimation implements DroppyAnimation {
}
