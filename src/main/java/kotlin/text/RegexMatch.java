/*
 * Implemented by MatcherMatch, whose next returns null after the last match.
 */
package kotlin.text;

import kotlin.ranges.IntRange;

// A single match: its index range and the match that follows it.
public interface RegexMatch {
    /**
     * Range covered by this match.
     */
    IntRange getRange();
    RegexMatch next();
}
