/*
 * Adds columns and indexes to an existing table. The builder methods record definitions in the
 * inherited maps. alter then resolves each definition into a ColumnInfo or ConcreteIndex and runs
 * one ALTER TABLE ADD COLUMN per column, followed by one CREATE INDEX per index. alter reads only
 * what was recorded before it is called, so it must be the last call.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TableAlterer extends AbstractSchemaBuilder implements TableAlterBuilder {

    final DbTable table;

    TableAlterer(DbTable table) {
        this.table = table;
    }

    @Override
    public TableAlterer addIndex(String indName, Pair a, Pair... others) {
        super.addIndex(indName, a, others);
        return this;
    }

    @Override
    public TableAlterer addColumn(String colName, Class fieldClazz) {
        super.addColumn(colName, fieldClazz);
        return this;
    }

    @Override
    public TableAlterer addCollColumn(String colName, Class collClazz, Class memberClazz) {
        super.addCollColumn(colName, collClazz, memberClazz);
        return this;
    }

    @Override
    public TableAlterer addMapColumn(String colName, Class keyClazz, Class valueClazz) {
        super.addMapColumn(colName, keyClazz, valueClazz);
        return this;
    }

    @Override
    public TableSchema alter(SQLiteDatabase db) {

        // Every field lookup and index object is resolved before any SQL is executed, so the
        // resolution steps all run before the database is touched.
        List newColumns = new ArrayList();
        for (ColumnDef col : (Collection<ColumnDef>) columns.values()) {

            Field field = ReflectUtils.getField(table.entityClass, col.name);
            ColumnInfo column = new ColumnInfo(table, field, col);
            newColumns.add(column);
        }

        // Collection columns become single columns typed by their declared class, exactly like
        // plain columns.
        for (ColumnDef col : (Collection<ColumnDef>) collectionColumns.values()) {

            Field field = ReflectUtils.getField(table.entityClass, col.name);
            ColumnInfo column = new ColumnInfo(table, field, col);
            newColumns.add(column);
        }

        List newIndexes = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) indexes.entrySet()) {
            String indName = (String) entry.getKey();
            ConcreteIndex index = new ConcreteIndex(table, indName, (List) entry.getValue());
            newIndexes.add(index);
        }

        for (Object obj:newColumns) {
            ColumnInfo column = (ColumnInfo)obj;
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ");
            sb.append(table.tableName);
            sb.append(" ADD COLUMN ");
            sb.append(column.dbName);
            sb.append(" ");
            sb.append(column.dbType.sqlName);
            // Example: a long field viewCount on table NOTES gives ALTER TABLE NOTES ADD COLUMN
            // VIEWCOUNT INTEGER;
            sb.append(";");

            DbTable.logger.log.info("{} query:{}", table.tableName, sb);
            db.execSQL(sb.toString());
        }

        // Indexes run only after every column has been added, so an index can cover a column added
        // in this same call.
        for (Object obj:newIndexes) {                // ConcreteIndex
            TableDefinition td = (TableDefinition) obj;
            String query = td.creationQuery();

            DbTable.logger.log.info("{} indQuery:{}", table.tableName, query);
            db.execSQL(query);
        }
        // The altered table object itself is returned as the schema.
        return table;
    }
}
