// Stand-in for the Zentaria host API: a plot group of the model's results: its kind, its plots and default expression.
package com.zentaria.model.internal;

import java.util.ArrayList;
import java.util.List;

public class ResultFeature extends ModelEntity {
    private final String tag;
    private final String kind;
    private final List<String> plots = new ArrayList<>();
    private String expression = "";

    public ResultFeature(String tag, String kind) {
        super(tag);
        this.tag = tag;
        this.kind = kind;
    }

    public String tag() {
        return tag;
    }

    public void addPlot(String plot) {
        plots.add(plot);
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    private Iterable<? extends ModelEntity> siblings = java.util.List.of();
    private final ModelEntityList<ResultFeature> features = new ModelEntityList<>(this::createChild);

    private ResultFeature createChild(String tag, String type, String geom) {
        ResultFeature child = new ResultFeature(tag, type);
        child.siblings = features;
        addPlot(tag);
        return child;
    }

    /** A node of a list of results (a plot group of the model), named uniquely among the list's nodes. */
    public ResultFeature(String tag, String kind, Iterable<? extends ModelEntity> siblings) {
        this(tag, kind);
        this.siblings = siblings;
    }

    /** The plots of the group. */
    public ModelEntityList<ResultFeature> feature() {
        return features;
    }

    public void set(String name, boolean value) {
        set(name, String.valueOf(value));
    }

    /** The name, numbered when another node of the list has it. */
    public String getUniqueName(String name) {
        return uniqueName(name, this, siblings);
    }

    static String uniqueName(String name, ModelEntity entity, Iterable<? extends ModelEntity> siblings) {
        java.util.Set<String> names = new java.util.HashSet<>();
        for (ModelEntity sibling : siblings) {
            if (sibling != entity) {
                names.add(sibling.name());
            }
        }
        String unique = name;
        for (int n = 1; names.contains(unique); n++) {
            unique = name + " " + n;
        }
        return unique;
    }

    /** The node, its values and its plots, as lines. */
    public java.util.List<String> describe() {
        java.util.List<String> lines = new ArrayList<>();
        lines.add(tag + " (" + kind + ") \"" + name() + "\" " + getValues());
        for (ResultFeature plot : features) {
            lines.addAll(plot.describe().stream().map(line -> "  " + line).collect(java.util.stream.Collectors.toList()));
        }
        return lines;
    }

    @Override
    public String toString() {
        return tag + " (" + kind + ") plots " + plots + " expression " + expression;
    }
}
