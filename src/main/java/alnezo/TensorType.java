/*
 * Maps tensor element types to numeric codes; fromCode scans them and throws
 * IllegalArgumentException for an unknown code, so 999 gives BYTEBUFFER and 5 throws.
 */
package alnezo;

public enum TensorType {
    FLOAT32(1),
    INT32(2),
    UINT8(3),
    INT64(4),
    BYTEBUFFER(999);

    /**
     * values() builds a new array on each call, so one copy is cached for fromCode.
     */
    private static final TensorType[] VALUES = cloneValues();

    private final int code;

    TensorType(int code) {
        this.code = code;
    }

    /**
     * Returns a tensor type based on the provided numeric value.
     */
    public static TensorType fromCode(int code) {
        for (TensorType type : VALUES) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("1");
    }
    public static TensorType[] cloneValues() {
        return values().clone();
    }
}
