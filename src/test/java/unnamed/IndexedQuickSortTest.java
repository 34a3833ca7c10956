/*
 * Checks a static sort that puts an int array in ascending order over an inclusive head-to-tail
 * range, while moving the float array entries in step so each index value stays beside the element
 * it started with.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IndexedQuickSortTest {

  @Test
  public void sortsAscendingAndKeepsEachIndexEntryWithItsElement() {
    // The two 3s carry equal index values, so either order of the duplicates passes.
    int[] arr = {5, 3, 9, 3, 1};
    float[] index = {0.5f, 0.3f, 0.9f, 0.3f, 0.1f};

    IndexedQuickSort.sort(arr, index, 0, arr.length - 1);

    assertArrayEquals(new int[] {1, 3, 3, 5, 9}, arr);
    assertArrayEquals(new float[] {0.1f, 0.3f, 0.3f, 0.5f, 0.9f}, index, 0f);
  }

  @Test
  public void sortsOnlyTheRangeFromHeadToTailInclusive() {
    int[] arr = {9, 4, 2, 7, 0};
    float[] index = {9, 4, 2, 7, 0};

    // Range 1 to 3 covers 4, 2, 7; the outer 9 and 0 must stay where they are.
    IndexedQuickSort.sort(arr, index, 1, 3);

    assertArrayEquals(new int[] {9, 2, 4, 7, 0}, arr);
    assertArrayEquals(new float[] {9, 2, 4, 7, 0}, index, 0f);
  }

  @Test
  public void sortsAnAlreadySortedArrayOfAnyLength() {
    // A 200-element ascending input is already sorted, and the sort must leave both arrays
    // unchanged.
    int[] arr = new int[200];
    float[] index = new float[200];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = i;
      index[i] = i;
    }

    IndexedQuickSort.sort(arr, index, 0, arr.length - 1);

    for (int i = 0; i < arr.length; i++) {
      assertEquals(i, arr[i]);
      assertEquals(i, index[i], 0f);
    }
  }
}
