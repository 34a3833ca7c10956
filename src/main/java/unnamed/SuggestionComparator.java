/*
 * Orders SuggestionPlan objects by descending weight.
 */
package unnamed;

import java.util.Comparator;

final class SuggestionComparator implements Comparator {

  final CategorySuggestion category;

  SuggestionComparator(CategorySuggestion cat) {
    category = cat;
  }

  @Override
  public int compare(Object o, Object second) {
    return compareWeights((SuggestionPlan) o, (SuggestionPlan) second);
  }

  public int compareWeights(SuggestionPlan o1, SuggestionPlan o2) {
    // Computes second minus first: weights 3 and 5 give 2, so the heavier plan sorts first.
    return (int) (o2.getWeight() - o1.getWeight());
  }
}
