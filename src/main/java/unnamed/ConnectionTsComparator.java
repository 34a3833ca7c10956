/*
 * Sorts people models by descending getConnTs value, reducing the long difference to its sign.
 */
package unnamed;

import java.util.Comparator;

final class ConnectionTsComparator implements Comparator<PeopleModel> {

  final PeopleManager owner;

  ConnectionTsComparator(PeopleManager owner) {
    this.owner = owner;
  }

  @Override
  public int compare(PeopleModel lhs, PeopleModel rhs) {
    return compareTs(lhs, rhs);
  }

  public int compareTs(PeopleModel lhs, PeopleModel rhs) {
    long result = rhs.getConnTs() - lhs.getConnTs();
    // Returning the sign keeps the long difference from being truncated by an int cast.
    return result > 0 ? 1 : result < 0 ? -1 : 0;
  }
}
