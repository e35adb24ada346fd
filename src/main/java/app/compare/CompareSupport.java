package app.compare;

/**
 * Empty superclass of CompareUtils.
 */
public class CompareSupport {
}
