// Stand-in for the Zentaria host API: a selection of geometry entity numbers per dimension, on one geometry.
package com.zentaria.model.internal;

import java.util.Map;
import java.util.TreeMap;

public class Selection {
    private String geom;
    private int dim;
    private final Map<Integer, int[]> entities = new TreeMap<>();
    private Object selectionFilter;
    private Model model;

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

    /**
     * Makes this the selection of the entities of dimension to next to its entities of dimension from, on a geometry,
     * that meet the conditions ("exterior" ...). In the stand-in's geometry every entity of one dimension is next to
     * every entity of the next and all boundaries are exterior, so these are all entities of dimension to.
     */
    public Selection geom(String geom, int from, int to, String[] conditions) {
        boolean any = entities(from).length > 0;
        geom(geom, to);
        GeomSequence sequence = model == null ? null : model.geom(geom);
        if (sequence != null) {
            set(any ? GeomInfo.range(sequence.info().getNEntities(to)) : new int[0]);
        }
        return this;
    }

    /** Makes the selection global: the whole model, no geometric entities. */
    public void global() {
        entities.clear();
        dim = -1;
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
        // a copy of the same kind (a feature's local selection stays local)
        Selection copy = this instanceof LocalSelection ? new LocalSelection(geom, dim, new int[0])
                : new Selection(geom, dim, new int[0]);
        copy.entities.clear();
        copy.entities.putAll(entities);
        copy.selectionFilter = selectionFilter;
        copy.model = model;
        return copy;
    }

    /** The model whose geometries the selection is on (to select all entities). */
    public void setModelRef(Model model) {
        this.model = model;
    }

    /** Locks the selection against changes by the user: the stand-in's user changes nothing. */
    public void setLocked(boolean locked) {
    }

    public int inputDimension() {
        return dim;
    }

    /** The selection of the feature that this selection's feature is a sub-feature of. */
    private Selection parent;

    public void setParent(Selection parent) {
        this.parent = parent;
    }

    /**
     * Selects every entity of the selection's dimension on its geometry (when the model is known); a sub-feature's
     * entities are its parent's, where it is on the parent's dimension.
     */
    public Selection all() {
        GeomSequence sequence = model == null ? null : model.geom(geom);
        if (parent != null && parent.getDim() == dim) {
            set(parent.entities(dim));
        } else if (sequence != null) {
            set(GeomInfo.range(sequence.info().getNEntities(dim)));
        }
        return this;
    }

    /** Whether the selection follows the selection it is derived from: the stand-in's selections are fixed. */
    public Selection inherit(boolean inherit) {
        return this;
    }

    /** The entities of this selection's dimension that both selections hold. */
    public Selection intersection(Selection other) {
        return combine(other, true);
    }

    /** The entities of this selection's dimension that this selection holds and the other does not. */
    public Selection difference(Selection other) {
        return combine(other, false);
    }

    /** The entities of this selection's dimension that either selection holds. */
    public Selection union(Selection other) {
        java.util.Set<Integer> all = new java.util.TreeSet<>();
        for (int e : entities(dim)) {
            all.add(e);
        }
        for (int e : other.entities(dim)) {
            all.add(e);
        }
        return withEntities(all);
    }

    private Selection combine(Selection other, boolean keepShared) {
        java.util.Set<Integer> theirs = new java.util.HashSet<>();
        for (int e : other.entities(dim)) {
            theirs.add(e);
        }
        java.util.Set<Integer> result = new java.util.TreeSet<>();
        for (int e : entities(dim)) {
            if (theirs.contains(e) == keepShared) {
                result.add(e);
            }
        }
        return withEntities(result);
    }

    private Selection withEntities(java.util.Set<Integer> set) {
        Selection result = copy();
        result.entities.clear();
        result.entities.put(dim, set.stream().mapToInt(Integer::intValue).toArray());
        return result;
    }

    @Override
    public String toString() {
        return entities.isEmpty() ? "none" : "dim " + dim + " " + java.util.Arrays.toString(entities(dim));
    }
}
