// Stand-in for the Zentaria host API: a selection of geometry entity numbers per dimension, on one geometry.
package com.zentaria.model.internal;

import java.util.Map;
import java.util.TreeMap;

public class Selection {
    private String geom;
    private int dim;
    private final Map<Integer, int[]> entities = new TreeMap<>();
    private Object selectionFilter;

    public Selection(String geom, int dim, int[] entities) {
        this.geom = geom;
        this.dim = dim;
        this.entities.put(dim, entities.clone());
    }

    /** The geometry that the selection is on. */
    public String geom() {
        return geom;
    }

    /** The part of the selection of one dimension on a geometry; setting it makes that the selection's dimension. */
    public Selection geom(String geom, int dim) {
        this.geom = geom;
        this.dim = dim;
        return this;
    }

    public void set(int[] entities) {
        this.entities.put(dim, entities.clone());
    }

    public Selection add(int[] more) {
        int[] old = entities(dim);
        int[] all = java.util.Arrays.copyOf(old, old.length + more.length);
        System.arraycopy(more, 0, all, old.length, more.length);
        entities.put(dim, all);
        return this;
    }

    public boolean isEmpty() {
        return entities(dim).length == 0;
    }

    public int[] entities(int dim) {
        int[] ents = entities.get(dim);
        return ents == null ? new int[0] : ents.clone();
    }

    public int getDim() {
        return dim;
    }

    public void clear() {
        entities.clear();
    }

    public void setSelectionFilter(Object filter) {
        this.selectionFilter = filter;
    }

    public Selection copy() {
        Selection copy = new Selection(geom, dim, new int[0]);
        copy.entities.clear();
        copy.entities.putAll(entities);
        copy.selectionFilter = selectionFilter;
        return copy;
    }

    @Override
    public String toString() {
        return entities.isEmpty() ? "none" : "dim " + dim + " " + java.util.Arrays.toString(entities(dim));
    }
}
