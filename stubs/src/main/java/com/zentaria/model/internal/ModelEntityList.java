// Stand-in for the Zentaria host API: a list of model tree nodes (elements, couplings, functions ...) by tag.
package com.zentaria.model.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModelEntityList<T extends ModelEntity> implements Iterable<T> {
    /** Creates a node of a tag, type and geometry. */
    public interface Factory<T> {
        T create(String tag, String type, String geom);
    }

    private final Map<String, T> entities = new LinkedHashMap<>();
    private final Factory<T> factory;

    public ModelEntityList(Factory<T> factory) {
        this.factory = factory;
    }

    public T create(String tag) {
        return create(tag, null, null);
    }

    public T create(String tag, String type) {
        return create(tag, type, null);
    }

    /** Creates a node of a type on a geometry and adds it. */
    public T create(String tag, String type, String geom) {
        T entity = factory.create(tag, type, geom);
        entities.put(tag, entity);
        return entity;
    }

    /** The first tag prefix1, prefix2 ... that no node has. */
    public String uniquetag(String prefix) {
        int n = 1;
        while (entities.containsKey(prefix + n)) {
            n++;
        }
        return prefix + n;
    }

    /** The position of the node of that tag, or -1. */
    public int index(String tag) {
        int i = 0;
        for (String key : entities.keySet()) {
            if (key.equals(tag)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /** Adds a node that a subclass created. */
    protected void add(T entity) {
        entities.put(entity.tag(), entity);
    }

    public T get(String tag) {
        return entities.get(tag);
    }

    public void remove(String tag) {
        entities.remove(tag);
    }

    public String[] tags() {
        return entities.keySet().toArray(new String[0]);
    }

    public int size() {
        return entities.size();
    }

    @Override
    public Iterator<T> iterator() {
        return entities.values().iterator();
    }
}
