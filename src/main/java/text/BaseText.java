/*
 * Abstract subclass of TextSource that declares no members of its own.
 */
package text;

public abstract class BaseText extends TextSource {}
