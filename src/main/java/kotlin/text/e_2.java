package kotlin.text;

import kotlin.ranges.IntRange;

// A single match: its index range and the match that follows it.
public interface e_2 {
    /**
     * Range covered by this match.
     */
    IntRange a();
    e_2 next();
}
