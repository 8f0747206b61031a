package alnezo;

/**
 * Each setter also sets a has-flag, so MarkStat can tell an unset field from one set to 0.
 */
public class MarkStatBuilder {
    MarkStatBuilder() {};

    boolean hasType = false;
    int type;
    public MarkStatBuilder setType(int type) {
        this.type = type;
        hasType = true;
        return this;
    }

    boolean hasCount = false;
    int count;
    public MarkStatBuilder setCount(int count) {
        this.count = count;
        hasCount = true;
        return this;
    }

    public MarkStat build() {
        return new MarkStat(this);
    }
}
