/*
 * Two constants, ASC then DESC, with no fields or methods; their ordinals are 0 and 1.
 */
package unnamed;

public enum SortOrder {
	ASC, DESC
}
