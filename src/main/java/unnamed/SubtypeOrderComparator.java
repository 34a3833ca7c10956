/*
 * Orders sub-account entries for ConfirmSubtypeLoader by how many labels each one gives for the
 * loader's account type, with higher counts first.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Comparator;

final class SubtypeOrderComparator implements Comparator {

    final ConfirmSubtypeLoader loader;


    SubtypeOrderComparator(ConfirmSubtypeLoader loader) {
        this.loader = loader;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareSubtypes((Json)o1, (Json)o2);
    }

    public int compareSubtypes(Json o1, Json o2) {

        JsonArray oneSubtypes = o1.optNewJsonArray("subtype");
        JsonArray twoSubtypes = o2.optNewJsonArray("subtype");

        // The ranks are taken crosswise, so the result is rank(o2) minus rank(o1). For example, o1
        // of rank 3 against o2 of rank 1 gives 1 - 3 = -2, so o1 sorts first.
        int oneRank = rankOf(twoSubtypes);
        int twoRank = rankOf(oneSubtypes);

        return oneRank - twoRank;
    }

    /**
     * A matching plain string counts 1, and a Json element with a parserName key counts its label
     * list size, which can be 0. An array with neither throws ResponseBugException, which
     * propagates out of the sort and the loader's constructor.
     */
    private int rankOf(JsonArray subtypes) {

        for (Object obj : subtypes) {

            if (obj instanceof String) {

                String subtype = (String)obj;
                if (ConfirmSubtypeLoader.log.string.equals(subtype, loader.type.parserName))
                    return 1;
            } else {

                Json jObj = (Json)obj;
                if (jObj.has(loader.type.parserName))
                    return jObj.optStringList(loader.type.parserName).size();
            }
        }
        throw new ResponseBugException("InvalidDirEntry parserName not found");
    }
}
