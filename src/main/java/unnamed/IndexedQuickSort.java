/*
 * Sorts arr ascending in place over the inclusive range head..tail using Lomuto quicksort. Every
 * swap is also applied to index, so index[i] stays paired with arr[i].
 */
package unnamed;

final class IndexedQuickSort {

  static void sort(int[] arr, float[] index, int head, int tail) {

    // Explicit stack of (start, tail) pairs instead of recursion
    int recursion[] = new int[arr.length + 10];
    int top = 0;
    // Pushed tail first and head second, so each pop reads the start before the tail.
    recursion[top++] = tail;
    recursion[top++] = head;

    while (top > 0) {

      int start = recursion[--top];
      tail = recursion[--top];

      if (start < tail) {

        int part = partition(arr, index, start, tail);
        if (start < part - 1) {
          recursion[top++] = part - 1;
          recursion[top++] = start;
        }
        if (part + 1 < tail) {
          recursion[top++] = tail;
          recursion[top++] = part + 1;
        }
      }
    }
  }

  private static int partition(int arr[], float[] index, int head, int tail) {

    // Example: arr [3,1,2] with pivot 2. At j=1, value 1 is swapped to position 0, giving i=1. The
    // final swap gives [1,2,3] and returns 1, and index moves in step.
    int pivot = arr[tail];
    int i = head;
    for (int j = head; j < tail; j++) {

      if (arr[j] <= pivot) {

        swap(arr, index, i, j);
        i++;
      }
    }

    swap(arr, index, i, tail);
    return i;
  }

  private static void swap(int[] arr, float[] index, int a, int b) {

    int tempElem = arr[a];
    arr[a] = arr[b];
    arr[b] = tempElem;

    float tempRef = index[a];
    index[a] = index[b];
    index[b] = tempRef;
  }

}
