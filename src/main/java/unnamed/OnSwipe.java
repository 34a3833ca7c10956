package unnamed;

/**
 * The OnSwipe element of a transition, which lets a drag drive it. ConstraintTransition only keeps
 * the reference; no swipe settings are read here.
 */
final class OnSwipe {
}
