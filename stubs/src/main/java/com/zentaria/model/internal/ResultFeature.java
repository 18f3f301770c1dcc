// Stand-in for the Zentaria host API: a plot group of the model's results: its kind, its plots and default expression.
package com.zentaria.model.internal;

import java.util.ArrayList;
import java.util.List;

public class ResultFeature {
    private final String tag;
    private final String kind;
    private final List<String> plots = new ArrayList<>();
    private String expression = "";

    public ResultFeature(String tag, String kind) {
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

    @Override
    public String toString() {
        return tag + " (" + kind + ") plots " + plots + " expression " + expression;
    }
}
