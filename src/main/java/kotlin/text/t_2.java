package kotlin.text;

/**
 * Empty superclass of h_2.
 */
class t_2 {
}
