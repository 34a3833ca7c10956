/*
 * Chainable builder for SQL where clauses: each and/or adds a column comparison, a collection test
 * such as NOT_IN, or another criteria, and getValue returns the clause text that DbHelper passes
 * to delete.
 */
package unnamed;

import java.util.Collection;
import unnamed.TableSchema.Operator;

public interface SelectCriteria {

    SelectCriteria or(SelectCriteria sel);

    SelectCriteria and(SelectCriteria sel);

    SelectCriteria and(String colName, Object compVal);

    SelectCriteria and(String colName, Operator operator, Object compVal);

    SelectCriteria and(String colName, Operator operator, Collection collection);

    SelectCriteria or(String colName, Object compVal);

    SelectCriteria or(String colName, Operator operator, Object compVal);

    SelectCriteria or(String colName, Operator operator, Collection collection);

    String getValue();

}
