// Stand-in for the Zentaria host API: creates the default plot groups of a physics interface's results and records
// them, in order, per context.
package com.zentaria.applapi;

import com.zentaria.model.internal.PropFeature;
import com.zentaria.model.internal.ResultFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ResultTemplates {
    private static final Map<AppContext, List<ResultFeature>> CREATED = new WeakHashMap<>();

    private ResultTemplates() {
    }

    /** The plot groups created for the context, in order. */
    public static List<ResultFeature> created(AppContext context) {
        return CREATED.computeIfAbsent(context, c -> new ArrayList<>());
    }

    private static ResultFeature create(AppContext context, String physicsTag, String kind) {
        List<ResultFeature> list = created(context);
        ResultFeature group = new ResultFeature(physicsTag + "pg" + (list.size() + 1), kind);
        list.add(group);
        return group;
    }

    public static ResultFeature createPlotGroup(AppContext context, String physicsTag) {
        return create(context, physicsTag, "plot group");
    }

    public static ResultFeature createRevolvedPlotGroup(AppContext context, String physicsTag) {
        return create(context, physicsTag, "revolved plot group");
    }

    public static ResultFeature createDimensionPlotGroup(int dim, AppContext context, String physicsTag) {
        return create(context, physicsTag, dim + "D plot group");
    }

    public static ResultFeature createVolumePlotGroup(AppContext context, String physicsTag, Object settings) {
        return create(context, physicsTag, "volume plot group");
    }

    public static ResultFeature createDatasetPlotGroup(AppContext context, String datasetTag, Object settings) {
        return create(context, datasetTag, "plot group of dataset " + datasetTag);
    }

    /** The dataset of the given dimension of the interface's results (revolved where asked). */
    public static Object getDataset(AppContext context, String physicsTag, int dim, boolean revolved) {
        return new PropFeature(physicsTag + (revolved ? "_rev" : "_dset") + dim);
    }

    public static void addDefaultPlot(AppContext context, ResultFeature group) {
        group.addPlot("default plot");
    }

    public static void setDefaultExpression(AppContext context, ResultFeature group, String expression, boolean useLast) {
        group.setExpression(expression);
    }
}
