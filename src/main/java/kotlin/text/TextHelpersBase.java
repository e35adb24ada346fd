package kotlin.text;

/**
 * Empty superclass of TextHelpers.
 */
class TextHelpersBase {
}
