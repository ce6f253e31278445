package text

/** The lines of a text, split at \r\n, \n or \r. */
class LineIterator(text: CharSequence) : Iterator<String> by text.lineSequence().iterator()
