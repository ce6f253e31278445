package markers

/** Returned after a call that always throws; never seen by a caller. */
class UnreachableMarker
