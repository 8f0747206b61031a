// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * One number to look up: first is the number, simType its SIM slot, the rest further values of
 * the query.
 */
public class NumberQuery {
    public String first;
    public SimType simType;
    public String third;
    public String fourth;
    public String fifth;
    public String sixth;
    public String seventh;
}
