// A stand-in for the caller-ID number SDK (sdk.number.block / sdk.info.core), which no registry
// serves. Holds only what the app calls.
package sdk.info.core.model.number.entity;

/**
 * One call record to upload; first is the number.
 */
public class RecordInput {
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;
}
