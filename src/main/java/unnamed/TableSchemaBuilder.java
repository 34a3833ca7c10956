/*
 * Fluent builder for one table's schema. The constructor adds bookkeeping columns, and the
 * overrides return this type so calls chain. setPk checks each primary-key column against the
 * columns added so far. build merges plain and collection columns into a DbTable for the model
 * class.
 */
package unnamed;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class TableSchemaBuilder extends AbstractSchemaBuilder implements SchemaBuilder {

	private static final MuEnvironment log = MuEnvironment.get("SchemaBuilder");
	
	private Class modelClass;
	private String tableName;
	
	private List primaryKeyColumns;


	public TableSchemaBuilder(Class pModelClass, String pTableName) {

		// The name must be at least three characters; arguments are checked through the
		// environment's assert helper.
		log.asserT(pModelClass != null && pTableName != null && pTableName.length() >= 3,
				"Null Arg | Class name too short.");

		modelClass = pModelClass;
		tableName = pTableName;

		primaryKeyColumns = new ArrayList();

		// Every table gets insertTs, updateTs and deleted before any caller column; UModel orders
		// and indexes on insertTs.
		addColumn("insertTs", long.class);
		addColumn("updateTs", long.class);
		addColumn("deleted", boolean.class);
	}


	@Override
	public TableSchemaBuilder addIndex(String pName, Pair pColumnSortOrder, Pair... pOthers) {
		return (TableSchemaBuilder) super.addIndex(pName, pColumnSortOrder, pOthers);
	}


	@Override
	public TableSchemaBuilder addColumn(String pColumnName, Class pClass) {
		return (TableSchemaBuilder) super.addColumn(pColumnName, pClass);
	}

	@Override
	public TableSchemaBuilder addCollColumn(String pName, Class pClass, Class pCollClass) {
		return (TableSchemaBuilder) super.addCollColumn(pName, pClass, pCollClass);
	}


	@Override
	public TableSchemaBuilder addMapColumn(String pName, Class pClass, Class pMapClass) {
		return (TableSchemaBuilder) super.addMapColumn(pName, pClass, pMapClass);
	}


	@Override
	public TableSchemaBuilder setPk(String pFirstPkColumn, String... pPkColumns) {

		// The first key column is required and the rest are optional; declaration order is kept in
		// primaryKeyColumns.
		log.asserT(log.string.isNotBlank(pFirstPkColumn), "Primary key has to be not null");
		primaryKeyColumns.add(pFirstPkColumn);

		if (pPkColumns != null) 
			Collections.addAll(primaryKeyColumns, pPkColumns);

		// Each key column must already have been added with addColumn and must not be a POJO type,
		// so setPk is called after the columns. The loop checks the whole list, including columns
		// from earlier setPk calls.
		for (String pkCol: (List<String>) primaryKeyColumns) {
			ColumnDef columnDef = (ColumnDef) columns.get(pkCol);

			// The && keeps columnDef.type from being read when the column is absent.
			log.asserT(columns.keySet().contains(pkCol) &&
					!ModelFieldTypes.isPojoType(columnDef.type), 
					"{} column not found/valid", pkCol);
		}

		return this;
	}

	@SuppressWarnings("deprecation")
	public ColumnBuilder makeLazyLoad(String pColName) {
		// Only DayRecord.hhbsList may be made lazy; anything else throws.
		if(tableName.equals("DayRecord") && pColName.equals("hhbsList")) {
			if(columns.containsKey(pColName)) {
				((ColumnDef) columns.get(pColName)).setLazy(true);
			} else {
				throw new IllegalArgumentException("Lazy Column missing in schema:" + pColName);
			}
		} else {
			// Only DayRecord.hhbsList may be lazy loaded
			throw new UnsupportedOperationException();
		}
		return this;
	}

	@Override
	public TableSchema build() {

		// Plain columns first, then collection columns.
		Collection allColumns = new ArrayList();
		allColumns.addAll(columns.values());
		allColumns.addAll(collectionColumns.values());

		return new DbTable(modelClass, tableName, allColumns, primaryKeyColumns, indexes);
	}
}
