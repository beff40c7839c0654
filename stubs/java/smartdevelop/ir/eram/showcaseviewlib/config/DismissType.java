package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Stand-in for GuideView's dismiss types: the app only uses anywhere (a tap anywhere dismisses).
 */
public enum DismissType {
    anywhere
}
