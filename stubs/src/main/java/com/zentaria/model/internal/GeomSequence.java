// Stand-in for the Zentaria host API: a geometry of the model (tag and GeomInfo) and its adjacency tables; the domains
// are on the up side of every boundary.
package com.zentaria.model.internal;

public class GeomSequence {
    private final String tag;
    private final GeomInfo info;

    public GeomSequence(String tag, GeomInfo info) {
        this.tag = tag;
        this.info = info;
    }

    public String tag() {
        return tag;
    }

    private boolean axisymmetric;
    private String model;

    /** Makes the geometry axisymmetric (or not). */
    public GeomSequence axisymmetric(boolean axisymmetric) {
        this.axisymmetric = axisymmetric;
        return this;
    }

    public boolean isAxisymmetric() {
        return axisymmetric;
    }

    /** The tag of the model node (component) that holds the geometry. */
    public String model() {
        return model == null ? "" : model;
    }

    public GeomSequence model(String model) {
        this.model = model;
        return this;
    }

    public GeomInfo info() {
        return info;
    }

    /** The bounding box (min and max per coordinate): the unit box in the stand-in's geometry. */
    public double[] getBoundingBox() {
        double[] box = new double[2 * info.getSDim()];
        for (int i = 0; i < info.getSDim(); i++) {
            box[2 * i + 1] = 1;
        }
        return box;
    }

    /** The factor from geometry units to metres: 1 in the stand-in. */
    public double geomScaleFactor() {
        return 1;
    }

    /** For each entity of dimension from (index = entity number), the entities of dimension to next to it. */
    public int[][] getAdj(int from, int to) {
        int[][] adj = new int[info.getNEntities(from) + 1][];
        adj[0] = new int[0];
        for (int i = 1; i < adj.length; i++) {
            adj[i] = GeomInfo.range(info.getNEntities(to));
        }
        return adj;
    }

    /** Orientation of each adjacency of getAdj: +1 (the neighbour is on the up side). */
    public int[][] getAdjOrient(int from, int to) {
        int[][] adj = getAdj(from, to);
        int[][] orient = new int[adj.length][];
        for (int i = 0; i < adj.length; i++) {
            orient[i] = new int[adj[i].length];
            java.util.Arrays.fill(orient[i], 1);
        }
        return orient;
    }

    /** Up (row 0) and down (row 1) domain of each boundary: domain 1 above, the outside (0) below. */
    public int[][] getUpDown() {
        int[][] upDown = new int[2][info.getNEntities(info.getSDim() - 1)];
        java.util.Arrays.fill(upDown[0], info.getNEntities(info.getSDim()) > 0 ? 1 : 0);
        return upDown;
    }
}
