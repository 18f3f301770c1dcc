// Stand-in for the Zentaria host API: a geometry reduced to its space dimension and entity counts; every entity of one
// dimension is adjacent to every entity of the next.
package com.zentaria.model.internal;

public class GeomInfo {
    private final int sdim;
    private final int[] counts;

    /** counts[d] is the number of entities of dimension d. */
    public GeomInfo(int sdim, int[] counts) {
        this.sdim = sdim;
        this.counts = counts.clone();
    }

    public int getSDim() {
        return sdim;
    }

    public int getNEntities(int dim) {
        return dim >= 0 && dim < counts.length ? counts[dim] : 0;
    }

    /** The entity numbers 1..n. */
    public static int[] range(int n) {
        int[] all = new int[n];
        for (int i = 0; i < n; i++) {
            all[i] = i + 1;
        }
        return all;
    }

    /** The entities of dimension to next to one entity of dimension from. */
    public int[] getAdj(int from, int to, int entity) {
        return range(getNEntities(to));
    }

}
