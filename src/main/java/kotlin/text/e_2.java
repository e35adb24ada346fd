package kotlin.text;

// A single match: its index range and the match that follows it.
public interface e_2 {
    /**
     * Range covered by this match.
     */
    h0.c_2 a();
    e_2 next();
}
