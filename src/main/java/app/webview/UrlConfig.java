package app.webview;

/**
 * Two mutable static URLs. Both stay null until something assigns them.
 */
public class UrlConfig {
    public static String fallbackUrl;
    public static String primaryUrl;
}
