/*
 * Builds the text of a SQL WHERE condition for one DbTable, together with a readable description
 * of the same condition. Each constructor looks up the named column, checks the operator and value
 * through logger assertions, and renders the first condition. The and/or methods then append more
 * conditions to this same object and return it, so calls can be chained. Plain and/or appends add
 * no parentheses, so SQL precedence applies, while the clause variants wrap both sides.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import unnamed.TableSchema.Operator;

final class WhereClause implements SelectCriteria {

    /**
     * Used to look up columns by name and to convert values to their database form.
     */
    final DbTable table;
    /**
     * Uses the model field name and the raw Java value, not the database column name or converted
     * value.
     */
    private String description;
    /**
     * Holds the SQL text built so far; every and/or call replaces it with a longer string.
     */
    private String sql;

    /**
     * Each interface overload hands off to a named method below, which changes and returns this
     * object rather than building a new one.
     */
    @Override
    public SelectCriteria and(SelectCriteria other) {
        return andClause(other);
    }

    @Override
    public SelectCriteria and(String fieldName, Operator op, Object value) {
        return andWhere(fieldName, op, value);
    }

    @Override
    public SelectCriteria and(String fieldName, Operator op, Collection value) {
        return andIn(fieldName, op, value);
    }

    @Override
    public SelectCriteria and(String fieldName, Object value) {
        return andEquals(fieldName, value);
    }

    @Override
    public SelectCriteria or(SelectCriteria other) {
        return orClause(other);
    }

    @Override
    public SelectCriteria or(String fieldName, Operator op, Object value) {
        return orWhere(fieldName, op, value);
    }

    @Override
    public SelectCriteria or(String fieldName, Operator op, Collection value) {
        return orIn(fieldName, op, value);
    }

    @Override
    public SelectCriteria or(String fieldName, Object value) {
        return orEquals(fieldName, value);
    }

    WhereClause(DbTable table, String fieldName, Object value) {
        this(table, fieldName, Operator.EQ, value);
    }

    /**
     * Example: a null value with NE renders as the column's database name followed by IS NOT NULL.
     */
    WhereClause(DbTable table, String colName, Operator op, Object value) {
        this.table = table;
        ColumnInfo column = resolveColumn(colName, op, value);
        description = column.field.getName() + " " + op.sign + " " + value;
        sql = toSql(column, op, value);
    }

    WhereClause(DbTable table, String colName, Operator op, Collection collection) {
        this.table = table;
        ColumnInfo column = resolveColumn(colName, op, collection);
        description = column.field.getName() + " " + op.sign + " " + DbTable.logger.collection.toString(collection);
        sql = toSql(column, op, collection);
    }

    @Override
    public String getValue() {
        return sql;
    }

    public WhereClause andEquals(String fieldName, Object value) {
        return andWhere(fieldName, Operator.EQ, value);
    }

    public WhereClause andWhere(String colName, Operator op, Object value) {
        ColumnInfo column = resolveColumn(colName, op, value);
        // No parentheses are added, so after a OR b, adding c gives "a OR b AND c", which SQL
        // reads as a OR (b AND c).
        sql = sql + " AND " + toSql(column, op, value);
        description = description + " AND " + column.field.getName() + " " + op.sign + " " + value;
        return this;
    }

    public WhereClause andIn(String colName, Operator op, Collection collection) {
        ColumnInfo column = resolveColumn(colName, op, collection);
        sql = sql + " AND " + toSql(column, op, collection);
        description = description + " AND " + column.field.getName() + " " + op.sign + " " + DbTable.logger.collection.toString(collection);
        return this;
    }

    public WhereClause andClause(SelectCriteria other) {

        // Both sides are wrapped, so the grouping of each side is kept; the other criteria is only
        // read, not changed.
        sql = "((" + sql + ") AND (" + other.getValue() + "))";
        // For another WhereClause, toString gives its description followed by its SQL in
        // parentheses, so both appear here.
        description = "((" + description + ") AND (" + other.toString() + "))";
        return this;
    }

    public WhereClause orEquals(String fieldName, Object value) {
        return orWhere(fieldName, Operator.EQ, value);
    }

    public WhereClause orWhere(String colName, Operator op, Object value) {
        ColumnInfo column = resolveColumn(colName, op, value);
        sql = sql + " OR " + toSql(column, op, value);
        description = description + " OR " + column.field.getName() + " " + op.sign + " " + value;
        return this;
    }

    public WhereClause orIn(String colName, Operator op, Collection collection) {
        ColumnInfo column = resolveColumn(colName, op, collection);
        sql = sql + " OR " + toSql(column, op, collection);
        description = description + " OR " + column.field.getName() + " " + op.sign + " " + DbTable.logger.collection.toString(collection);
        return this;
    }

    public WhereClause orClause(SelectCriteria other) {

        sql = "((" + sql + ") OR (" + other.getValue() + "))";
        description = "((" + description + ") OR (" + other.toString() + "))";
        return this;
    }

    @Override
    public String toString() {
        return description + "(" + sql + ")";
    }

    private String toSql(ColumnInfo column, Operator operator, Object value) {

        // resolveColumn asserts that null only comes with EQ or NE; any operator other than NE
        // renders IS NULL.
        if (value == null) {
            return column.dbName + " IS" + (operator == Operator.NE ? " NOT" : "") + " NULL";
        }

        if (value instanceof Collection) {

            // Each element is converted separately, so one list can mix quoted strings and plain
            // numbers.
            List list = new ArrayList();
            for (Object vObj : (Collection) value) {
                Object dbValue = DbTable.toDbValue(table, column, vObj);

                if (String.class.equals(dbValue.getClass())) {
                    // quotes are doubled so the value stays a single SQL string literal
                    list.add(" '" + ((String) dbValue).replace("'", "''") + "'");
                } else if (boolean.class.equals(column.clazz)) {
                    // Boolean columns are stored as 1 or 0, so the raw element is used here
                    // instead of the converted value.
                    list.add(String.valueOf((Boolean) vObj ? 1 : 0));
                } else {
                    list.add(dbValue.toString());
                }
            }
            // Example: ids 1 and 2 give the column name, the sign, then "(1, 2)"; string entries
            // keep their leading space, so "a" and "b" give "( 'a',  'b')".
            return column.dbName + " " + operator.sign +
                    " (" + DbTable.logger.collection.join(list, ", ") + ")";
        } else {
            if (boolean.class.equals(column.clazz)) {
                int boolInt = ((Boolean) value) ? 1 : 0;
                // No space is added after the sign, so a true value gives the column name, the
                // sign and then 1 with nothing between them.
                return column.dbName + " " + operator.sign + boolInt;
            } else {
                Object dbValue = DbTable.toDbValue(table, column, value);
                // The exact class is compared, so only values that convert to a String are quoted,
                // with their single quotes doubled.
                if (String.class.equals(dbValue.getClass())) {
                    return column.dbName + " " + operator.sign + " '" + ((String) dbValue).replace("'", "''") + "'";
                } else {
                    return column.dbName + " " + operator.sign + " " + dbValue;
                }
            }
        }
    }

    /**
     * Finds the column and asserts these rules: the operator is set, null goes only with EQ or NE,
     * collections go with IN or NOT_IN and only there, the column type is not a POJO type, and
     * every value fits the column.
     */
    private ColumnInfo resolveColumn(String colName, Operator operator, Object value) {
        ColumnInfo column = DbTable.findColumn(table, colName);
        boolean isColl = value instanceof Collection;

        DbTable.logger.asserT(column != null && operator != null &&
                        (value != null || operator == Operator.EQ || operator == Operator.NE),
                "Null Args || Column not present");
        DbTable.logger.asserT(!isColl || operator == Operator.IN || operator == Operator.NOT_IN,
                "Collection only allowed for IN or NOT_IN");
        DbTable.logger.asserT(!(operator == Operator.IN || operator == Operator.NOT_IN) || isColl,
                "Only Collection allowed for IN or NOT_IN");
        DbTable.logger.asserT(!ModelFieldTypes.isPojoType(column.clazz),
                "Column not permitted");
        DbTable.logger.asserT((!isColl || !DbTable.hasIncompatibleValues(table, column, (Collection) value)) &&
                        (isColl || !DbTable.isIncompatibleValue(table, column, value)),
                "Incompatible values in collection");

        return column;
    }
}
