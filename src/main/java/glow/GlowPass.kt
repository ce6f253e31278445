package glow

/** One stroke of a glow line: its width in px and its alpha 0..255. */
class GlowPass(val width: Float, val alpha: Int)
