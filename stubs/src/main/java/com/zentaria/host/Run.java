// Stand-in for the Zentaria host: the launcher that starts the plug-in's classes as the host would and prints what they
// define. It does the host's part only: it neither grants nor checks licences, it prints what each class declares.
package com.zentaria.host;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.GeomInfo;
import com.zentaria.model.internal.GeomSequence;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;

import com.zentaria.core.analysis.BaseAnalysis;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.internal.MaterialModel;
import com.zentaria.model.internal.MaterialModelList;
import com.zentaria.model.internal.physics.IPhysicalQuantityProvider;
import com.zentaria.model.internal.physics.PhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.operations.IOperationProvider;
import com.zentaria.model.operations.OperationType;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.util.interfaces.IResourceContributor;
import com.zentaria.util.methods.FlLocale;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: Run [setting=value ...] Class [@entities] [property=value ...] [Class ...]
 * <p>
 * Settings of the model come first: sdim (space dimension, 2 by default), study (stationary, transient ...),
 * axisymmetric, physics (the interface id) and any other setting that the plug-in asks the context for. Each class
 * (full name, or relative to com.zentaria.transport) may be followed by its selection, "@1,2" (entity numbers of the
 * feature's dimension; all of them by default), and by property values. A parser takes its input after its name:
 * reaction formulas, or mechanism=, thermo= and transport= files for a CHEMKIN reader.
 */
public class Run {
    private static final String PLUGIN = "com.zentaria.transport.";

    private final PrintStream out;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private Model model;
    private Physics physics;
    private AppContext context;
    private Appl2Model appl;
    private final List<Item> items = new ArrayList<>();

    /** A plug-in object, the model entity that holds its values, and what the command line gave it. */
    private static final class Item {
        Object object;
        ParameterContainer values;
        PhysicsFeature feature;
        String selection;
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<String> inputs = new ArrayList<>();
        final List<EventHandler> handlers = new ArrayList<>();
        final List<PhysicsHook> physicsHooks = new ArrayList<>();
        final List<ModelHook> modelHooks = new ArrayList<>();
        final List<PropertyBuilder> builders = new ArrayList<>();
        Class<?> type;
    }

    public Run(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new Run(System.out).run(args);
    }

    /** Starts the classes named in args and prints what they define; gives back the model's definitions. */
    public Appl2Model run(String[] args) throws Exception {
        Item current = null;
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (current != null && (hasMethod(current.type, "parseReactionsChecked")
                    || IResourceContributor.class.isAssignableFrom(current.type))) {
                current.inputs.add(arg);
            } else if (current == null && eq > 0) {
                settings.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else if (eq > 0) {
                current.properties.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else if (arg.startsWith("@") && current != null) {
                current.selection = arg.substring(1);
            } else if (current != null && classOf(arg) == null) {
                current.inputs.add(arg);
            } else {
                current = new Item();
                current.type = classOf(arg);
                items.add(current);
            }
        }
        createModel();
        for (Item item : items) {
            create(item);
        }
        for (Item item : items) {
            runFeatureHooks(item);
        }
        for (String step : new String[]{"defineVariables", "defineEquations", "finish"}) {
            for (Item item : items) {
                runModelHooks(item, step);
            }
        }
        for (Item item : items) {
            print(item);
        }
        return appl;
    }

    /** The class named by its full name or relative to the plug-in's package; null where there is none. */
    private static Class<?> classOf(String arg) {
        try {
            return Class.forName(arg.startsWith("com.") ? arg : PLUGIN + arg);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return null;
        }
    }

    private void createModel() throws ReflectiveOperationException {
        int sdim = Integer.parseInt(settings.getOrDefault("sdim", "2"));
        // one interval, square or cube: its points, edges, faces and the one domain
        int[] counts = new int[][]{{1}, {2, 1}, {4, 4, 1}, {8, 12, 6, 1}}[sdim];
        model = new Model(new File("."));
        GeomSequence geom = new GeomSequence("geom1", new GeomInfo(sdim, counts));
        model.addGeom(geom);
        physics = new Physics(settings.getOrDefault("tag", "phys"), settings.getOrDefault("physics", "Physics"), model,
                "geom1");
        physics.setSelection(new LocalSelection("geom1", sdim, GeomInfo.range(counts[sdim])));
        context = new AppContext(physics, sdim, Boolean.parseBoolean(settings.getOrDefault("axisymmetric", "false")),
                settings);
        physics.setApp(context);
        appl = new Appl2Model(physics, context);
        for (String field : settings.getOrDefault("fields", "").split(",")) {
            if (!field.isEmpty()) {
                String[] nameAndQuantity = field.split(":");
                PhysicalQuantityID quantity = PhysicalQuantityID.valueOf(nameAndQuantity[1]);
                physics.field().add(new PhysicsField(quantity.fieldName(), nameAndQuantity[0],
                        new String[]{nameAndQuantity[0]}));
                com.zentaria.model.internal.Field modelField = new com.zentaria.model.internal.Field(
                        nameAndQuantity[0], nameAndQuantity[0]);
                modelField.setDerivedFrom(physics);
                model.field().add(modelField);
            }
        }
        try {
            // the host loads the plug-in's resource bundles when it loads the plug-in
            FlLocale.addContributor((IResourceContributor) Class.forName(PLUGIN + "resources.TransportResourceContributor")
                    .getConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            // a plug-in without bundles
        }
    }

    /** Creates the object with the constructor the host uses for its kind. */
    private void create(Item item) throws Exception {
        if (hasMethod(item.type, "parseReactionsChecked") || hasMethod(item.type, "parseChemkinFile")) {
            return;
        }
        Object object = null;
        for (Constructor<?> ctor : item.type.getConstructors()) {
            Class<?>[] params = ctor.getParameterTypes();
            if (params.length == 1 && params[0] == AppContext.class) {
                object = ctor.newInstance(context);
            } else if (params.length == 1 && params[0] == Model.class) {
                object = ctor.newInstance(model);
            }
        }
        if (object == null) {
            object = item.type.getConstructor().newInstance();
        }
        item.object = object;
        if (object instanceof IPhysicalQuantityProvider || object instanceof IOperationProvider
                || object instanceof IResourceContributor) {
            return;
        }
        String name = String.valueOf(call(object, "getName"));
        if (hasMethod(item.type, "getModelHooks", com.zentaria.model.internal.physics.PhysicsProp.class,
                AppContext.class)) {
            context.addProp(name, object);
            item.values = physics.prop(name);
        } else {
            int[] dims = (int[]) call(object, "getDimensions", context, 0);
            int dim = dims == null || dims.length == 0 ? context.getSDimMax() : dims[0];
            String shortName = object instanceof com.zentaria.applapi.ApplFeatureImpl
                    ? ((com.zentaria.applapi.ApplFeatureImpl) object).getShortName() : name;
            int[] entities = item.selection == null ? GeomInfo.range(model.geom("geom1").info().getNEntities(dim))
                    : Arrays.stream(item.selection.split(",")).mapToInt(Integer::parseInt).toArray();
            item.feature = new PhysicsFeature(shortName + (items.indexOf(item) + 1), name, physics,
                    new LocalSelection("geom1", dim, entities));
            physics.feature().add(item.feature);
            item.values = item.feature;
            if (object instanceof com.zentaria.applapi.ApplFeatureImpl) {
                context.addFeature(name, (com.zentaria.applapi.ApplFeatureImpl) object);
            }
            call(object, "postCreateInit", item.feature);
        }
    }

    private void runFeatureHooks(Item item) throws Exception {
        if (item.feature == null && item.values == null) {
            return;
        }
        Object hooks = call(item.object, "getFeatureHooks");
        for (Object hook : hooks == null ? new Object[0] : (Object[]) hooks) {
            PropertyBuilder builder = new PropertyBuilder(item.values);
            FeatureHook featureHook = (FeatureHook) hook;
            featureHook.defineParameters(builder, context);
            featureHook.setDefaults(builder, context);
            featureHook.defineOptions(builder, context);
            featureHook.defineDependencies(builder, context);
            featureHook.defineGroups(builder, context);
            item.builders.add(builder);
        }
        Object handlers = item.feature != null ? call(item.object, "getEventHandlers", context, item.feature)
                : call(item.object, "getEventHandlers", context, physics.prop(String.valueOf(call(item.object, "getName"))));
        if (handlers != null) {
            item.handlers.addAll(Arrays.asList((EventHandler[]) handlers));
        }
        for (Map.Entry<String, String> property : item.properties.entrySet()) {
            String oldValue = item.values.getString(property.getKey());
            item.values.set(property.getKey(), property.getValue());
            for (EventHandler handler : item.handlers) {
                if (handler.getWatched().length == 0 || Arrays.asList(handler.getWatched()).contains(property.getKey())) {
                    handler.fire(new EventArgs(property.getKey(), oldValue, property.getValue(), context,
                            (com.zentaria.model.internal.ModelEntity) item.values));
                }
            }
        }
    }

    /** Runs one model step (defineVariables, defineEquations or finish) of the item's hooks. */
    private void runModelHooks(Item item, String step) throws Exception {
        if (item.feature == null && item.values == null) {
            return;
        }
        Object owner = item.feature != null ? item.feature
                : physics.prop(String.valueOf(call(item.object, "getName")));
        if (step.equals("defineVariables")) {
            Object physicsHooks = call(item.object, "getPhysicsHooks", owner, context);
            Object modelHooks = call(item.object, "getModelHooks", owner, context);
            item.physicsHooks.addAll(Arrays.asList(physicsHooks == null ? new PhysicsHook[0] : (PhysicsHook[]) physicsHooks));
            item.modelHooks.addAll(Arrays.asList(modelHooks == null ? new ModelHook[0] : (ModelHook[]) modelHooks));
        }
        PhysicsFeature feature = item.feature;
        appl.setCurrentFeature(feature);
        if (step.equals("defineVariables")) {
            for (PhysicsHook hook : item.physicsHooks) {
                hook.defineVariables(appl, context, feature);
            }
        } else {
            for (ModelHook hook : item.modelHooks) {
                if (step.equals("defineEquations")) {
                    hook.defineEquations(appl, context, feature);
                } else {
                    hook.finish(appl, context, feature);
                }
            }
        }
        appl.setCurrentFeature(null);
    }

    private void print(Item item) throws Exception {
        if (item.object instanceof IPhysicalQuantityProvider) {
            printQuantities((IPhysicalQuantityProvider) item.object);
            return;
        }
        if (item.object instanceof IOperationProvider) {
            printOperations((IOperationProvider) item.object);
            return;
        }
        if (item.object instanceof IResourceContributor) {
            printResources((IResourceContributor) item.object, item.inputs);
            return;
        }
        if (hasMethod(item.type, "parseReactionsChecked")) {
            printReactions(item);
            return;
        }
        if (hasMethod(item.type, "parseChemkinFile")) {
            printChemkin(item);
            return;
        }
        Object object = item.object;
        out.println("== " + item.type.getName());
        out.println("name: " + call(object, "getName") + "  descr: " + call(object, "getDescr")
                + (item.feature == null ? "  (property of the interface)" : "  tag: " + item.feature.tag()
                + "  selection: " + item.feature.selection()));
        out.println("type: " + call(object, "getType"));
        Object licences = call(object, "licenseRequirements");
        out.println("licences declared (checked by the host, not here): "
                + (licences == null ? "[]" : Arrays.toString((Object[]) licences)));
        for (PropertyBuilder builder : item.builders) {
            for (PropertyBuilder.Property property : builder.getProperties().values()) {
                out.println("property " + property.name + " = " + item.values.getString(property.name)
                        + (property.spec == null ? "" : "  (" + property.spec.getDescr() + ")")
                        + (property.defaultValue.isEmpty() ? "" : "  default " + property.defaultValue)
                        + (property.allowedValues == null ? "" : "  allowed " + Arrays.toString(property.allowedValues[0]))
                        + (property.dependencies.isEmpty() ? "" : "  " + property.dependencies));
            }
            for (PropertyBuilder.Group group : builder.getGroups()) {
                out.println("group " + group.descr + " " + Arrays.toString(group.members) + (group.expanded ? " expanded" : ""));
            }
        }
        for (Map.Entry<String, String> property : item.properties.entrySet()) {
            if (item.builders.stream().noneMatch(b -> b.getProperties().containsKey(property.getKey()))) {
                out.println("property " + property.getKey() + " = " + item.values.getString(property.getKey()) + "  (set)");
            }
        }
        out.println("event handlers: " + item.handlers.size() + ", physics hooks: " + item.physicsHooks.size()
                + ", model hooks: " + item.modelHooks.size());
        for (Appl2Model.Entry entry : appl.getEntries()) {
            if (item.feature == null || entry.selection == item.feature.selection()
                    || entry.selection == null) {
                out.println(entry);
            }
        }
    }

    private void printQuantities(IPhysicalQuantityProvider provider) {
        out.println("== " + provider.getClass().getName());
        out.println("builder quantities: " + provider.create(IPhysicalQuantityProvider.TYPE.BUILDER).size());
        for (PhysicalQuantity quantity : provider.create(IPhysicalQuantityProvider.TYPE.ALL)) {
            ParamSpec spec = quantity.getSpec();
            out.println("quantity " + ((Enum<?>) quantity.getId()).name() + " " + quantity.getName() + "  "
                    + FlLocale.getString(spec.getDescr()) + (spec.getSymbol() == null ? "" : "  " + spec.getSymbol())
                    + "  size " + Arrays.toString(spec.getDims()) + (quantity.isMaterial() ? "  material" : ""));
        }
        MaterialModelList models = new MaterialModelList();
        provider.addMaterialModels(models, IPhysicalQuantityProvider.TYPE.ALL);
        for (MaterialModel material : models.getModels()) {
            out.println("material model " + material);
        }
    }

    private void printOperations(IOperationProvider provider) {
        out.println("== " + provider.getClass().getName());
        for (String id : provider.getAllowedSequenceOperations(OperationType.ANALYSIS, null)) {
            IAnalysisOperation operation = (IAnalysisOperation) provider.create(OperationType.ANALYSIS, id);
            AnalysisID analysis = operation.getAnalysisID();
            List<String> solved = new ArrayList<>();
            for (com.zentaria.model.internal.Field field : model.field()) {
                if (((BaseAnalysis) operation).solveFor(field)) {
                    solved.add(field.field());
                }
            }
            out.println("study step " + id + "  " + FlLocale.getString(analysis.descr()) + "  (" + analysis.shortName()
                    + ")  solver " + operation.getSolverType() + "  solves for " + solved);
        }
    }

    private void printResources(IResourceContributor contributor, List<String> keys) {
        out.println("== " + contributor.getClass().getName());
        out.println("plug-in " + contributor.getPluginName() + "  texts " + contributor.getResource() + "  errors "
                + contributor.getErrorResource());
        for (String key : keys) {
            out.println(key + " = " + FlLocale.getString(key));
        }
    }

    private void printReactions(Item item) throws Exception {
        out.println("== " + item.type.getName());
        Method parse = item.type.getMethod("parseReactionsChecked", String[].class, String[].class, String[].class,
                String[].class, boolean.class);
        String[] formulas = item.inputs.toArray(new String[0]);
        Object[] trees = (Object[]) parse.invoke(null, formulas, null, null, null, false);
        for (int i = 0; i < formulas.length; i++) {
            out.println("reaction " + formulas[i] + (trees[i] == null ? "  : not parsable" : ""));
            if (trees[i] != null) {
                printNode(trees[i], "  ");
            }
        }
    }

    private void printNode(Object node, String indent) throws Exception {
        StringBuilder line = new StringBuilder(indent + node.getClass().getSimpleName() + " \"" + call(node, "getText") + "\"");
        for (String member : new String[]{"getCoefficient", "getCharge", "getValue"}) {
            if (hasMethod(node.getClass(), member)) {
                line.append("  ").append(member.substring(3).toLowerCase()).append(' ').append(call(node, member));
            }
        }
        out.println(line);
        int children = (Integer) call(node, "getChildCount");
        for (int i = 0; i < children; i++) {
            printNode(call(node, "getChild", i), indent + "  ");
        }
    }

    private void printChemkin(Item item) throws Exception {
        out.println("== " + item.type.getName());
        Object parser = item.type.getConstructor(Model.class).newInstance(model);
        String[][] steps = {{"mechanism", "parseChemkinFile"}, {"thermo", "parseThermoFile"},
                {"transport", "parseTransportFile"}};
        for (String[] step : steps) {
            if (item.properties.containsKey(step[0])) {
                call(parser, step[1], item.properties.get(step[0]));
                out.println("read " + step[0] + " " + item.properties.get(step[0]));
            }
        }
        out.println("units: " + Arrays.toString((String[]) call(parser, "getUnits")));
        out.println("species: " + call(parser, "getSpeciesNames"));
        for (Object reaction : (Object[]) call(parser, "getReactions")) {
            out.println("reaction " + fields(reaction));
        }
        for (Object thermo : ((Map<?, ?>) call(parser, "getSpeciesThermo")).values()) {
            out.println("thermo " + fields(thermo));
        }
        for (Object transport : ((Map<?, ?>) call(parser, "getTransportData")).values()) {
            out.println("transport " + fields(transport));
        }
    }

    /** The public fields of an object, as name=value. */
    private static String fields(Object object) throws IllegalAccessException {
        StringBuilder text = new StringBuilder();
        for (Field field : object.getClass().getFields()) {
            text.append(text.length() > 0 ? " " : "").append(field.getName()).append('=').append(text(field.get(object)));
        }
        return text.toString();
    }

    /** A value as text, with the items of arrays and lists written out. */
    private static String text(Object value) {
        if (value != null && value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(text(Array.get(value, i)));
            }
            return items.toString();
        }
        if (value instanceof java.util.Collection) {
            List<String> items = new ArrayList<>();
            for (Object item : (java.util.Collection<?>) value) {
                items.add(text(item));
            }
            return items.toString();
        }
        return String.valueOf(value);
    }

    /** Whether the class or a base declares the method (with these parameter types, where any are given). */
    private static boolean hasMethod(Class<?> type, String name, Class<?>... params) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name)
                        && (params.length == 0 || Arrays.equals(method.getParameterTypes(), params))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Calls a method of the object (or its bases) by name, public or not; null where there is none. */
    private static Object call(Object object, String name, Object... args) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length
                        && !Modifier.isStatic(method.getModifiers()) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(object, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? (types[i] == int.class ? Integer.class
                    : types[i] == boolean.class ? Boolean.class : Double.class) : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
