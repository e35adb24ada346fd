/*
 * Each public entry point delegates to a private Impl method. The find and match helpers wrap a
 * successful Matcher in a MatcherMatch, which snapshots the result so the caller's Matcher can be
 * reused.
 */
package kotlin.text;

import java.util.Iterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public final class RegexHelpers {
    /**
     * Null when no match is found at or after from; otherwise the match is wrapped with the input
     * text.
     */
    public static final RegexMatch findNext(Matcher matcher, int from, CharSequence charSequence) {
        return findNextImpl(matcher, from, charSequence);
    }

    /**
     * Null unless the whole input matches.
     */
    public static final RegexMatch matchEntire(Matcher matcher, CharSequence charSequence) {
        return matchEntireImpl(matcher, charSequence);
    }

    public static final IntRange range(MatchResult matchResult) {
        return rangeImpl(matchResult);
    }

    public static final IntRange range(MatchResult matchResult, int group) {
        return rangeImpl(matchResult, group);
    }

    public static final int toInt(Iterable iterable) {
        return toIntImpl(iterable);
    }

    /**
     * Matcher.find(int) resets the matcher before searching. It throws IndexOutOfBoundsException
     * when from is negative or past the input length.
     */
    private static final RegexMatch findNextImpl(Matcher matcher, int from, CharSequence charSequence) {
        if (!matcher.find(from)) {
            return null;
        }
        // MatcherMatch also keeps the pattern and the input, so its next can start a new search
        // without this matcher.
        return new MatcherMatch(matcher, charSequence);
    }

    /**
     * matches() needs the entire input to match, unlike find, which accepts a match anywhere.
     */
    private static final RegexMatch matchEntireImpl(Matcher matcher, CharSequence charSequence) {
        // A successful matches() sets the matcher's state to this whole-input match, which
        // MatcherMatch then copies.
        if (!matcher.matches()) {
            return null;
        }
        return new MatcherMatch(matcher, charSequence);
    }

    private static final IntRange rangeImpl(MatchResult matchResult) {
        // MatchResult.end is exclusive: "ab" found at index 2 gives start 2 and end 4.
        return RangesKt.until(matchResult.start(), matchResult.end());
    }

    /**
     * For a group that did not take part in the match, start and end are both -1.
     */
    private static final IntRange rangeImpl(MatchResult matchResult, int group) {
        // until(-1, -1) is empty but keeps -1 as its first value, which is how the test detects a
        // group that took no part in the match.
        return RangesKt.until(matchResult.start(group), matchResult.end(group));
    }

    // ORs together the values of all given options.
    private static final int toIntImpl(Iterable<? extends FlagEnum> iterable) {
        // An empty iterable yields 0, meaning no flags.
        int flags = 0;
        // Example: IGNORE_CASE, MULTILINE, IGNORE_CASE gives CASE_INSENSITIVE | MULTILINE, as the
        // test expects; each element's getValue supplies its bits.
        Iterator<? extends FlagEnum> it = iterable.iterator();
        while (it.hasNext()) {
            // Bitwise OR means a repeated option leaves the result unchanged.
            flags |= it.next().getValue();
        }
        return flags;
    }
}
