package alnezo;

/**
 * Immutable result of LabelBuilder. Each has-flag says whether the matching field was set.
 */
public class LabelConfig {
    public final String firstText;
    public final boolean hasFirstText;
    public final String secondText;
    public final boolean hasSecondText;
    public final String thirdText;
    public final boolean hasThirdText;
    public final int code;
    public final boolean hasCode;
    public final String fourthText;
    public final boolean hasFourthText;
    public final String fifthText;
    public final boolean hasFifthText;

    LabelConfig(LabelBuilder builder) {
        this.firstText = builder.firstText;
        this.hasFirstText = builder.hasFirstText;
        this.secondText = builder.secondText;
        this.hasSecondText = builder.hasSecondText;
        this.thirdText = builder.thirdText;
        this.hasThirdText = builder.hasThirdText;
        this.code = builder.code;
        this.hasCode = builder.hasCode;
        this.fourthText = builder.fourthText;
        this.hasFourthText = builder.hasFourthText;
        this.fifthText = builder.fifthText;
        this.hasFifthText = builder.hasFifthText;
    }
}
