/*
 * Fluent builder for LabelConfig: three setters store a text and raise its has-flag so an unset
 * field differs from a null one, and build hands the builder itself to LabelConfig's constructor.
 */
package alnezo;

public class LabelBuilder {
    LabelBuilder() {};

    boolean hasFirstText = false;
    String firstText;
    public LabelBuilder setFirstText(String firstText) {
        this.firstText = firstText;
        hasFirstText = true;
        return this;
    }

    boolean hasSecondText = false;
    String secondText;
    public LabelBuilder setSecondText(String secondText) {
        this.secondText = secondText;
        hasSecondText = true;
        return this;
    }

    boolean hasThirdText = false;
    String thirdText;
    public LabelBuilder setThirdText(String thirdText) {
        this.thirdText = thirdText;
        hasThirdText = true;
        return this;
    }

    /**
     * code, fourthText and fifthText have no setters, so only code in alnezo can set them.
     */
    boolean hasCode = false;
    int code;

    boolean hasFourthText = false;
    String fourthText;

    boolean hasFifthText = false;
    String fifthText;

    /**
     * build does not reset the builder, so a second build after more setter calls carries the
     * earlier values too.
     */
    public LabelConfig build() {
        LabelConfig config = new LabelConfig(this);
        return config;
    }
}
