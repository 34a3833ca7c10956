/*
 * Side that step transitions slide from; StepDialogFragment starts with RIGHT.
 */
package unnamed;

enum SlideDirection {
    LEFT,
    RIGHT,
}
