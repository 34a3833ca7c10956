package unnamed;

/**
 * Cache key of a model: its category and primary key. ModelRecCache uses it as an LruCache key and
 * looks it up in a list of misses, so two keys with the same parts are equal.
 */
final class ModelKey {

    final String category;
    final String primaryKey;

    ModelKey(String category, String primaryKey) {
        this.category = category;
        this.primaryKey = primaryKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelKey)) return false;

        ModelKey that = (ModelKey) o;
        return (category != null ? category.equals(that.category) : that.category == null)
                && (primaryKey != null ? primaryKey.equals(that.primaryKey) : that.primaryKey == null);
    }

    @Override
    public int hashCode() {
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (primaryKey != null ? primaryKey.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModelKey{category: '" + category + "', primaryKey: '" + primaryKey + "'}";
    }
}
