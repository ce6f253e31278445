package text;

/**
 * One link of the text facade; see StringBase.
 */
public abstract class TextSource extends StringHelpers {}
