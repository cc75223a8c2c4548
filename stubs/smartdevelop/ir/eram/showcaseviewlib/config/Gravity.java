// Stand-in for the showcase-view library's Gravity, written for this project.
package smartdevelop.ir.eram.showcaseviewlib.config;

/** Horizontal placement of the guide text relative to the target. */
public enum Gravity {
    /** Text starts at the target's left edge. */
    auto,
    /** Text is centred horizontally on the target. */
    center
}
