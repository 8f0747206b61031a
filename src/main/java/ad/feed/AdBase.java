package ad.feed;

/**
 * 一条已加载的广告。只用作类型标记，具体的广告类型（如激励视频）在子接口里声明各自的方法。
 */
public interface AdBase {
}
