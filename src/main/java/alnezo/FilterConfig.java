package alnezo;

/**
 * Immutable result of ConfigBuilder. Each has-flag says whether the matching field was set.
 */
public class FilterConfig {
    public final String name;
    public final boolean hasName;
    public final int level;
    public final boolean hasLevel;
    public final int count;
    public final boolean hasCount;

    FilterConfig(ConfigBuilder builder) {
        this.name = builder.name;
        this.hasName = builder.hasName;
        this.level = builder.level;
        this.hasLevel = builder.hasLevel;
        this.count = builder.count;
        this.hasCount = builder.hasCount;
    }
}
