// A stand-in for Droppy (com.shehabic.droppy:Droppy), which the build gets from no registry.
// Holds only what the app calls.
package com.shehabic.droppy.animations;

/**
 * How the popup appears.
 */
public interface DroppyAnimation {
}
