/*
 * Collects optional name, level and count values for a FilterConfig through chained setters; each
 * setter also raises a has-flag, so a value set to 0 or null differs from one never set.
 */
package alnezo;

public class ConfigBuilder {
    ConfigBuilder() {};

    boolean hasName = false;
    String name;
    public ConfigBuilder setName(String name) {
        this.name = name;
        hasName = true;
        return this;
    }

    boolean hasLevel = false;
    int level;
    public ConfigBuilder setLevel(int level) {
        this.level = level;
        hasLevel = true;
        return this;
    }

    boolean hasCount = false;
    int count;
    public ConfigBuilder setCount(int count) {
        this.count = count;
        hasCount = true;
        return this;
    }

    public FilterConfig build() {
        FilterConfig config = new FilterConfig(this);
        return config;
    }
}
