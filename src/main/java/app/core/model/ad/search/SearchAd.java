package app.core.model.ad.search;

/**
 * 搜索页顶部推广的一个应用。
 */
public class SearchAd {
    public String appName = "";
    public String desc = "";
    public String iconUrl = "";
    public String packageName = "";
    // 打开应用市场时带上的来源
    public String source = "";
}
