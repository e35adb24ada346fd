/*
 * Returns str up to the first ch; for example, "key=value" with '=' gives "key".
 */
package kotlin.text;

final class SubstringHelpers {
    /**
     * Default-argument form: bit 2 of mask means other was left out and defaults to str. Gives the
     * part of str before the first ch, or other when ch does not occur.
     */
    static String substringBefore(String str, char ch, String other, int mask, Object marker) {
        // Without bit 2, other is kept as passed, null included.
        if ((mask & 2) != 0) {
            other = str;
        }
        int index = str.indexOf(ch);
        return index == -1 ? other : str.substring(0, index);
    }
}
