// Stand-in for the showcase-view library's DismissType, written for this project.
package smartdevelop.ir.eram.showcaseviewlib.config;

/** Which touches close a GuideView. */
public enum DismissType {
    /** Any touch not inside the target's rectangle. */
    outside,
    /** Any touch at all. */
    anywhere,
    /** Only a touch inside the target's rectangle. */
    targetView
}
