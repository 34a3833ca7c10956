/*
 * Describes a database object, such as an index, by its creation SQL.
 */
package unnamed;

public interface TableDefinition {

  public String creationQuery();

}
