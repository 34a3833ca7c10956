/*
 * Defines what a table schema offers. It builds where, value and order clauses from column binds
 * and uses them in bulk updates, bulk deletes and list queries. It also selects or deletes by key
 * values and creates, drops or alters the table. The Operator enum gives each where clause its
 * comparison.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;

public interface TableSchema {

  /**
   * Takes ValueFiller values built by getColVal. A WhereClause from getSelCrit serves as the
   * SelectCriteria here and in bulkDelete.
   */
  public int bulkUpdate(final SelectCriteria selCrit, final ValueFiller... nameValuePairs);

  public int bulkDelete(final SelectCriteria selCrit);

  public boolean delete(final Object id, final Object... ids);

  public List list();

  public List list(final SelectCriteria selCrit, final int limit, final OrderClause... orderBy);

  public List list(Class klass, final SelectCriteria selCrit, final int limit, final OrderClause... orderBy);

  public void createTable(final SQLiteDatabase db);

  public void dropTable(final SQLiteDatabase db);

  /**
   * Key values come as id plus the varargs ids, so at least one key value is always given.
   */
  public SyncableRecord select(final Object id, final Object... ids);

  public SyncableRecord select(final Class klass, final Object id, final Object... ids);

  public Class getTableClass();

  public String getTableName();

  public TableAlterBuilder alterTable();

  public TableDefinition getIndexByName(final String indexName);

  public WhereClause getSelCrit(final String bind, final Operator op, final Object val);

  public WhereClause getSelCrit(final String bind, final Operator op, final Collection vals);

  public WhereClause getSelCrit(String bind, Object val);

  public ValueFiller getColVal(String bind, Object value);

  public OrderClause getColOrd(String bind, SortOrder order);

  /**
   * The comparison of a where clause, with its SQL sign. IN and NOT_IN take a collection. Files
   * outside this interface import it as unnamed.TableSchema.Operator, which there hides the
   * telecom enum unnamed.Operator.
   */
  public enum Operator {
    EQ("="), NE("!="), GT(">"), GTE(">="), LT("<"), LTE("<="), IN("IN"), NOT_IN("NOT IN");

    public final String sign;

    Operator(String sign) {
      this.sign = sign;
    }
  }

}
