package app.support

/** A back gesture step handed to BackStackStep. */
class BackEvent
