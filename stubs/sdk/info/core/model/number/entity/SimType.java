// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * The SIM slot a number was seen on.
 */
public enum SimType {
    SIMID1,
    SIMID2
}
