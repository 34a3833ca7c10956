package unnamed;

/**
 * Represents SQL order clause
 */
public interface OrderClause {

    /**
     * Instances come from TableSchema.getColOrd, as in GenericJsonModel.all.
     */
    String getOrderStr();
}
