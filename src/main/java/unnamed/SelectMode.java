/*
 * Two constants, LIST then SINGLE, with no fields or methods; their ordinals are 0 and 1.
 */
package unnamed;

public enum SelectMode {
	LIST, SINGLE
}
