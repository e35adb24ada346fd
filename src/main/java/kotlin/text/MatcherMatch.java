/*
 * Keeps a snapshot of the match together with the pattern and the input, so next can build a fresh
 * Matcher and search on through RegexHelpers.findNext. This forms a chain of matches that ends
 * with null.
 */
package kotlin.text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.ranges.IntRange;

/**
 * One match of a pattern in its input. The match is copied when it is made, so later use of the
 * matcher does not change it.
 */
final class MatcherMatch implements RegexMatch {
    private final MatchResult matchResult;
    private final Pattern pattern;
    private final CharSequence input;

    MatcherMatch(Matcher matcher, CharSequence input) {
        this.matchResult = matcher.toMatchResult();
        this.pattern = matcher.pattern();
        this.input = input;
    }

    @Override
    public IntRange getRange() {
        return RegexHelpers.range(matchResult);
    }

    /**
     * Searches on from the end of this match; after an empty match it starts one character later,
     * so the same empty match is not found again. Null when there is no further match.
     */
    @Override
    public RegexMatch next() {
        // Example: in "a1b22c" the match "1" spans 1 to 2, so the search resumes at 2 and finds
        // "22"; after that, resuming at 5 finds nothing.
        int nextIndex = matchResult.end() + (matchResult.end() == matchResult.start() ? 1 : 0);
        if (nextIndex > input.length()) {
            return null;
        }
        return RegexHelpers.findNext(pattern.matcher(input), nextIndex, input);
    }
}
