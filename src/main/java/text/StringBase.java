package text;

/**
 * One link of the text facade: BaseText, TextSource, StringHelpers, StringBase, MarginTrimmer,
 * StringSearch.
 */
public abstract class StringBase extends MarginTrimmer {}
