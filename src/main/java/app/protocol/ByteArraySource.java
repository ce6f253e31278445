package app.protocol;

/**
 * The byte source that Keys hands to its Codec.
 */
public final class ByteArraySource {
}
