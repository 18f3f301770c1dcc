// Stand-in for the Zentaria host: the launcher that starts the plug-in's classes as the host would and prints what they
// define. It does the host's part only: it neither grants nor checks licences, it prints what each class declares.
package com.zentaria.host;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureEquation;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.SolverSettings;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.base.PhysicsInterfaceBase;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.internal.GeomInfo;
import com.zentaria.model.internal.GeomSequence;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.events.ModelEntityEvent;
import com.zentaria.model.internal.events.ModelEntityListEvent;
import com.zentaria.model.internal.events.PostInitEventHook;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;

import com.zentaria.core.analysis.BaseAnalysis;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.MaterialModel;
import com.zentaria.model.internal.MaterialModelList;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.IPhysicalQuantityProvider;
import com.zentaria.model.internal.physics.PhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.model.operations.IOperationProvider;
import com.zentaria.model.operations.OperationType;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.util.interfaces.IResourceContributor;
import com.zentaria.util.license.LicenseType;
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
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Usage: Run [setting=value ...] Class [@entities] [property=value ...] [Class ...]
 * <p>
 * Settings of the model come first: sdim (space dimension, 2 by default), study (stationary, transient ...),
 * axisymmetric, physics (the interface id) and any other setting that the plug-in asks the context for. Each class
 * (full name, or relative to com.zentaria.transport) may be followed by its selection, "@1,2" (entity numbers of the
 * feature's dimension; all of them by default), and by property values. A parser takes its input after its name:
 * reaction formulas, or mechanism=, thermo= and transport= files for a CHEMKIN reader.
 * <p>
 * What a constructor takes beyond the context comes from settings of the class (or of the model, for all classes):
 * quantity=NAME[,NAME] (a species feature's quantity; by default the quantities of fields=), resource=Constant or
 * Table.Res.Constant (a feature built per resource), flag=true|false (false by default) and licences=NAME,... (the
 * licences a feature is told to declare: printed, never checked), kind=CONSTANT (the constant of an enum parameter,
 * the kind a feature is built as). A physics interface (PhysicsInterfaceBase) runs under the interface's tag; the
 * classes after it are its features. The classes are added one after another: each is added, its hooks run and its
 * values are set before the next. Sub-features (getSubFeatures) are created and run right after the class that hands
 * them on; one of a sub-feature's class named on the command line after its parent is that sub-feature, with the
 * values given there (its class: Parent$2 for the parent's second anonymous one). A feature on a film (domain type
 * FILM) and its sub-features run their model hooks with the film as the context's highest dimension (getSDimMax), as
 * in a shell interface. Each feature's study steps are run for the study of the study setting. A class
 * built for a multiphysics interface (a MultiphysicsMode constructor) makes the model's interface a multiphysics one,
 * whose context all classes are handed. A property with a button (an import ...) has its button pressed once the values
 * of the command line are set; the results, objectives and parameters that the plug-in adds to the model are printed.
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
    private final Set<PostInitEventHook> hooksRun = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The handlers that watch the values of each entity (an interface's also watch its settings nodes). */
    private final Map<ParameterContainer, List<EventHandler>> watchers = new IdentityHashMap<>();
    /** The handlers running now: what a handler changes itself does not run it again. */
    private final Set<EventHandler> running = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The model's event manager, that the plug-in adds its post-init hooks and listeners to. */
    private final com.zentaria.model.internal.events.ModelEventManager eventManager
            = new com.zentaria.model.internal.events.ModelEventManager();

    /** A plug-in object, the model entity that holds its values, and what the command line gave it. */
    private static final class Item {
        Object object;
        /** What the class answered, before it was added, when the host asked whether it applies. */
        Object applicable;
        ParameterContainer values;
        PhysicsFeature feature;
        String selection;
        final Map<String, String> properties = new LinkedHashMap<>();
        /** Each value that the user gave, in the order given: a property given twice is set twice. */
        final List<Map.Entry<String, String>> given = new ArrayList<>();
        final List<String> inputs = new ArrayList<>();
        final List<EventHandler> handlers = new ArrayList<>();
        final List<PhysicsHook> physicsHooks = new ArrayList<>();
        final List<ModelHook> modelHooks = new ArrayList<>();
        final List<PropertyBuilder> builders = new ArrayList<>();
        final List<Appl2Model.Entry> entries = new ArrayList<>();
        final List<String> study = new ArrayList<>();
        final List<String> buttons = new ArrayList<>();
        /** The user's values that a handler refused, with its message. */
        final List<String> refused = new ArrayList<>();
        Class<?> type;
        Item parent;
        int index;
        /** A feature that the plug-in created itself (printed with the created features). */
        boolean created;
        /** The context and definitions of the interface that the plug-in created, for a feature in it (else null). */
        AppContext app;
        Appl2Model definitions;
        /** The user's action on a feature named earlier (deactivate, activate, remove) and the feature's tag. */
        String action;
        String target;
    }

    /** The user's actions on a feature added earlier, given as action=tag after it. */
    private static final List<String> ACTIONS = Arrays.asList("deactivate", "activate", "remove");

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
            if (current != null && eq > 0 && ACTIONS.contains(arg.substring(0, eq))) {
                current = new Item();
                current.action = arg.substring(0, eq);
                current.target = arg.substring(eq + 1);
                items.add(current);
            } else if (current != null && (hasMethod(current.type, "parseReactionsChecked")
                    || IResourceContributor.class.isAssignableFrom(current.type))) {
                current.inputs.add(arg);
            } else if (current == null && eq > 0) {
                settings.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else if (eq > 0) {
                current.properties.put(arg.substring(0, eq), arg.substring(eq + 1));
                current.given.add(Map.entry(arg.substring(0, eq), arg.substring(eq + 1)));
            } else if (arg.startsWith("@") && current != null) {
                current.selection = arg.substring(1);
            } else if (current != null && classOf(arg) == null) {
                current.inputs.add(arg);
            } else {
                current = new Item();
                current.type = classOf(arg);
                items.add(current);
                current.index = (int) items.stream().filter(item -> item.action == null).count();
            }
        }
        createModel();
        // the host adds the features one after another: each is added, its add and post-init hooks run and its values
        // are set before the next is added (sub-features come right after their parent)
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).action != null) {
                act(items.remove(i--));
                continue;
            }
            create(items.get(i));
            runFeatureHooks(items.get(i));
        }
        for (Item item : items) {
            pressButtons(item);
        }
        for (Item item : items) {
            activate(item);
        }
        runPostInitHooks();
        // the features that the plug-in created in the interface run their hooks, as every feature of it does
        for (PhysicsFeature feature : physics.feature()) {
            if (feature.getApplfeature() != null && items.stream().noneMatch(i -> i.feature == feature)) {
                Item created = new Item();
                created.object = feature.getApplfeature();
                created.type = created.object.getClass();
                created.feature = feature;
                created.values = feature;
                created.created = true;
                items.add(created);
            }
        }
        // an interface that the plug-in created has the default feature that the plug-in set on it (replaceDefaultFeature)
        // on all its entities of that dimension; it runs its hooks in that interface, with its context and fields
        for (String tag : model.physics().tags()) {
            Physics other = model.physics().get(tag);
            Appl2Model definitions = other == physics || other.getApp() == null ? null : new Appl2Model(other, other.getApp());
            for (int dim = 0; definitions != null && dim <= other.getApp().getSDimMax(); dim++) {
                Item created = other.getApp().getDefaultFeature(dim) == null ? null
                        : featureIn(other, other.getApp().getDefaultFeature(dim), dim);
                if (created != null) {
                    created.definitions = definitions;
                    items.add(created);
                }
            }
        }
        for (String step : new String[]{"defineVariables", "defineEquations", "finish"}) {
            for (Item item : items) {
                runModelHooks(item, step);
            }
        }
        for (Item item : items) {
            runStudySteps(item);
        }
        runPostInitHooks();
        for (Item item : items) {
            print(item);
        }
        printElements();
        printCreatedFeatures();
        // what the model recorded outside the hooks of the classes (events, post-init hooks ...)
        List<Appl2Model.Entry> others = new ArrayList<>(appl.getEntries());
        for (Item item : items) {
            others.removeAll(item.entries);
        }
        if (!others.isEmpty()) {
            out.println("== recorded outside the hooks");
            others.forEach(out::println);
        }
        return appl;
    }

    /**
     * The plug-in's feature of a type, added to an interface that the plug-in created on all its entities of the
     * dimension, as the host creates it there: with that interface's context (and the quantity of its first field, for
     * a species feature), tagged by its short name, its feature hooks run on it; null where the plug-in has no feature
     * of that type.
     */
    private Item featureIn(Physics other, String id, int dim) {
        AppContext app = other.getApp();
        PhysicalQuantityID quantity = null;
        for (PhysicalQuantityID each : PhysicalQuantityID.values()) {
            quantity = quantity == null && other.field().iterator().hasNext()
                    && other.field().iterator().next().getApplfieldID().equals(each.fieldName()) ? each : quantity;
        }
        for (Class<?> type : pluginClasses()) {
            for (Constructor<?> ctor : com.zentaria.applapi.ApplFeatureImpl.class.isAssignableFrom(type)
                    && !Modifier.isAbstract(type.getModifiers()) ? type.getConstructors() : new Constructor<?>[0]) {
                Object[] args = new Object[ctor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> parameter = ctor.getParameterTypes()[i];
                    args[i] = parameter.isInstance(app) ? app : parameter.isInstance(quantity) ? quantity : null;
                }
                try {
                    Object object = Arrays.asList(args).contains(null) ? null : ctor.newInstance(args);
                    if (object != null && id.equals(String.valueOf(call(object, "getName")))) {
                        PhysicsFeature feature = other.feature().create(other.feature().uniquetag(
                                ((com.zentaria.applapi.ApplFeatureImpl) object).getShortName()), id);
                        feature.selection().geom(other.geom(), dim).all();
                        Item item = new Item();
                        item.object = object;
                        item.type = type;
                        item.feature = feature;
                        item.values = feature;
                        item.created = true;
                        item.app = app;
                        feature.setApplfeature((com.zentaria.applapi.ApplFeatureImpl) object);
                        Object hooks = call(object, "getFeatureHooks");
                        PropertyBuilder builder = new PropertyBuilder(feature);
                        for (String step : new String[]{"defineParameters", "setDefaults", "defineOptions",
                                "defineDependencies", "defineGroups"}) {
                            builder.setSettingDefaults(step.equals("setDefaults"));
                            for (Object hook : hooks == null ? new Object[0] : (Object[]) hooks) {
                                call(hook, step, builder, app);
                            }
                        }
                        builder.setSettingDefaults(false);
                        return item;
                    }
                } catch (Exception | LinkageError e) {
                    // not a feature the host can create in that interface
                }
            }
        }
        return null;
    }

    private Map<String, List<Class<?>>> featureTypes;

    /**
     * Initializes a feature that the plug-in creates by type, as the host does: the sub-feature of that type that the
     * feature it is created under hands on, else the plug-in's feature class of that type (one in the package of a
     * class of the command line first), declares its properties and defaults on it.
     */
    private void initializeFeature(PhysicsFeature feature) {
        Object object = null;
        Class<?> type = null;
        try {
            com.zentaria.model.internal.ModelEntity list = feature.getContainer();
            Object owner = list == null ? null : list.getContainer();
            Object subFeatures = owner instanceof PhysicsFeature && ((PhysicsFeature) owner).getApplfeature() != null
                    ? call(((PhysicsFeature) owner).getApplfeature(), "getSubFeatures", context) : null;
            for (int i = 0; subFeatures != null && i < Array.getLength(subFeatures); i++) {
                if (feature.getApplfeatureID().equals(String.valueOf(call(Array.get(subFeatures, i), "getName")))) {
                    object = Array.get(subFeatures, i);
                    break;
                }
            }
            type = object != null ? object.getClass() : featureClass(feature.getApplfeatureID());
            if (type == null) {
                return;
            }
            if (object == null) {
                object = type.getConstructor(AppContext.class).newInstance(context);
            }
            feature.setApplfeature((com.zentaria.applapi.ApplFeatureImpl) object);
            // it sits where the host puts a new feature of its kind: on all entities of its dimension (its parent's, for
            // a sub-feature on the parent's dimension)
            PhysicsFeature parent = owner instanceof PhysicsFeature ? (PhysicsFeature) owner : null;
            int offered = parent != null ? parent.getEdim() : context.getSDimMax();
            int[] dims = (int[]) call(object, "getDimensions", context, offered);
            int dim = dims == null || dims.length == 0 ? offered : dims[0];
            feature.selection().setParent(parent != null ? parent.selection() : null);
            feature.selection().geom(physics.geom(), dim).all();
            Object hooks = call(object, "getFeatureHooks");
            PropertyBuilder builder = new PropertyBuilder(feature);
            for (String step : new String[]{"defineParameters", "setDefaults", "defineOptions", "defineDependencies",
                    "defineGroups"}) {
                builder.setSettingDefaults(step.equals("setDefaults"));
                for (Object hook : hooks == null ? new Object[0] : (Object[]) hooks) {
                    call(hook, step, builder, context);
                }
            }
            builder.setSettingDefaults(false);
            uncheck(builder, feature);
            // its handlers watch its values from now on
            Object handlers = call(object, "getEventHandlers", context, feature);
            watch(feature, handlers == null ? new ArrayList<>() : Arrays.asList((EventHandler[]) handlers));
            // its own event hooks, run as a feature's once it is added
            call(object, "addEventHooks", eventManager, context, feature);
            runPostInitHooks(Arrays.asList(feature));
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + ": " + e, e);
        }
        // a feature added to the interface: the hooks on added features run on it
        for (PostInitEventHook hook : eventManager.getPostInitHooks()) {
            hook.register(new ModelEntityListEvent(feature));
            feature.getEventHooks().remove(hook);
            hook.doHook();
        }
    }

    private final Map<String, com.zentaria.applapi.ApplFeatureImpl> offered = new LinkedHashMap<>();

    /** The plug-in's feature of a type that the interface offers (none of it added yet), as the host knows it. */
    private com.zentaria.applapi.ApplFeatureImpl featureType(String id) {
        Class<?> type = featureClass(id);
        if (type != null && !offered.containsKey(id)) {
            try {
                offered.put(id, (com.zentaria.applapi.ApplFeatureImpl) type.getConstructor(AppContext.class).newInstance(context));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type.getName() + ": " + e, e);
            }
        }
        return offered.get(id);
    }

    private List<Class<?>> pluginClasses;

    /** The plug-in's compiled classes (not nested ones), from every folder of its package on the class path. */
    private List<Class<?>> pluginClasses() {
        if (pluginClasses == null) {
            pluginClasses = new ArrayList<>();
            // every folder of the plug-in's package on the class path (the tests' own classes may come first)
            for (java.net.URL root : loaderResources(PLUGIN.replace('.', '/'))) {
                if (!root.getProtocol().equals("file")) {
                    continue;
                }
                try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(
                        java.nio.file.Paths.get(root.toURI()))) {
                    String base = java.nio.file.Paths.get(root.toURI()).toString();
                    for (Object path : files.sorted().toArray()) {
                        String file = path.toString();
                        if (!file.endsWith(".class") || file.contains("$")) {
                            continue;
                        }
                        String name = PLUGIN + file.substring(base.length() + 1, file.length() - 6).replace(
                                java.io.File.separatorChar, '.');
                        try {
                            pluginClasses.add(Class.forName(name, false, Run.class.getClassLoader()));
                        } catch (LinkageError | ClassNotFoundException e) {
                            // not a class the host can load
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return pluginClasses;
    }

    /** The plug-in's feature class of a type (its getName), from the compiled classes; null where there is none. */
    private Class<?> featureClass(String id) {
        if (featureTypes == null) {
            featureTypes = new LinkedHashMap<>();
            for (Class<?> type : pluginClasses()) {
                try {
                    if (com.zentaria.applapi.ApplFeatureImpl.class.isAssignableFrom(type)
                            && !Modifier.isAbstract(type.getModifiers())) {
                        Object object = type.getConstructor(AppContext.class).newInstance(context);
                        featureTypes.computeIfAbsent(String.valueOf(call(object, "getName")), n -> new ArrayList<>())
                                .add(type);
                    }
                } catch (Exception | LinkageError e) {
                    // not a feature the host can create by type
                }
            }
        }
        List<Class<?>> candidates = featureTypes.getOrDefault(id, new ArrayList<>());
        for (Class<?> candidate : candidates) {
            for (Item item : items) {
                if (item.type != null && item.type.getPackage() == candidate.getPackage()) {
                    return candidate;
                }
            }
        }
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    private static List<java.net.URL> loaderResources(String name) {
        try {
            return java.util.Collections.list(Run.class.getClassLoader().getResources(name));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The features that the plug-in created itself (species of a formula, an import ...), and the listeners it added. */
    private void printCreatedFeatures() {
        List<PhysicsFeature> given = new ArrayList<>();
        for (Item item : items) {
            given.add(item.feature);
        }
        for (PhysicsFeature feature : physics.feature()) {
            if (!given.contains(feature) || items.stream().anyMatch(i -> i.created && i.feature == feature)) {
                out.println("created feature " + feature.tag() + " (" + feature.getApplfeatureID() + ")"
                        + (feature.isActive() ? "" : " inactive") + settingsOf(feature));
                // what its hooks defined
                for (Item item : items) {
                    if (item.created && item.feature == feature) {
                        item.entries.forEach(entry -> out.println("  " + entry));
                    }
                }
            }
        }
        // the interfaces that the plug-in created in the model: fields, properties, features
        for (String tag : model.physics().tags()) {
            Physics created = model.physics().get(tag);
            if (created != physics) {
                out.println("created interface " + tag + " (" + created.getApplmodeID() + ") on " + created.geom()
                        + (created.isActive() ? "" : " inactive"));
                for (PhysicsField field : created.field()) {
                    out.println("  field " + field.field() + " = " + Arrays.toString(field.component()));
                }
                for (Map.Entry<String, com.zentaria.model.internal.physics.PhysicsProp> prop : created.getProp().entrySet()) {
                    out.println("  property " + prop.getKey() + settingsOf(prop.getValue()));
                }
                for (PhysicsFeature feature : created.feature()) {
                    out.println("  feature " + feature.tag() + " (" + feature.getApplfeatureID() + ")" + settingsOf(feature));
                    // what the hooks of the plug-in's feature defined there
                    for (Item item : items) {
                        if (item.created && item.feature == feature && item.app != null) {
                            item.entries.forEach(entry -> out.println("    " + entry));
                        }
                    }
                }
            }
        }
        // the results, objectives and global parameters that the plug-in added to the model
        for (String line : model.result().describe()) {
            out.println("result " + line);
        }
        for (com.zentaria.model.internal.PropFeature objective : model.opt().objective()) {
            out.println("objective " + objective.tag() + " (" + objective.getType() + ")" + settingsOf(objective));
        }
        if (!model.param().getValues().isEmpty()) {
            out.println("parameters" + settingsOf(model.param()));
        }
        if (!eventManager.getPostInitHooks().isEmpty() || !eventManager.getListeners().isEmpty()) {
            out.println("event manager: post-init hooks " + names(eventManager.getPostInitHooks()) + ", listeners "
                    + names(eventManager.getListeners()));
        }
    }

    private static List<String> names(List<?> objects) {
        List<String> names = new ArrayList<>();
        for (Object object : objects) {
            names.add(object.getClass().getSimpleName());
        }
        return names;
    }

    /** The element nodes that the plug-in created (irradiation elements ...): type, settings, features, selections. */
    private void printElements() {
        for (com.zentaria.model.internal.Element element : model.elem()) {
            out.println("element " + element.tag() + " (" + element.getType() + ")" + settingsOf(element));
            for (com.zentaria.model.internal.ElemFeature feature : element.geomdim()) {
                out.println("  feature " + feature.tag() + settingsOf(feature) + "  selection " + feature.selection());
            }
        }
    }

    private static String settingsOf(ParameterContainer container) {
        StringBuilder text = new StringBuilder();
        for (String name : container.getValues().keySet()) {
            text.append("  ").append(name).append('=').append(container.getString(name));
        }
        return text.toString();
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
        // one name of the study for the launcher, the model and the plug-in
        settings.put("study", studyStep().getAnalysisID().id());
        int sdim = Integer.parseInt(settings.getOrDefault("sdim", "2"));
        com.zentaria.applapi.util.ExprUtil.modelSDim = sdim;
        // one interval, square or cube: its points, edges, faces and the one domain
        int[] counts = new int[][]{{1}, {2, 1}, {4, 4, 1}, {8, 12, 6, 1}}[sdim];
        model = new Model(new File("."));
        // in the model node (component) comp1
        model.modelNode().create("comp1");
        GeomSequence geom = new GeomSequence("geom1", new GeomInfo(sdim, counts)).model("comp1");
        model.addGeom(geom);
        // a geometry that the plug-in adds changes the model's geometry list
        model.setGeomListener(() -> notifyListeners(new ModelEntityListEvent(model.geom()), false));
        physics = new Physics(settings.getOrDefault("tag", "phys"), settings.getOrDefault("physics", "Physics"), model,
                "geom1");
        physics.setSelection(new LocalSelection("geom1", sdim, GeomInfo.range(counts[sdim])));
        physics.selection().setModelRef(model);
        physics.setChangeListener(this::changed);
        boolean axisymmetric = Boolean.parseBoolean(settings.getOrDefault("axisymmetric", "false"));
        // a feature built for a multiphysics interface is handed that interface's context
        context = items.stream().anyMatch(item -> item.type != null && Arrays.stream(item.type.getConstructors())
                .anyMatch(ctor -> Arrays.asList(ctor.getParameterTypes()).contains(MultiphysicsMode.class)))
                ? new MultiphysicsMode(physics, sdim, axisymmetric, settings)
                : new AppContext(physics, sdim, axisymmetric, settings);
        physics.setApp(context);
        // the model is built for the equation form of its study step
        context.setEquationFormOperation(studyStep());
        context.setFeatureInitializer(this::initializeFeature);
        context.setFeatureTypes(this::featureType);
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            // a value of one of the interface's properties: Property.parameter=value
            int dot = setting.getKey().indexOf('.');
            if (dot > 0) {
                physics.prop(setting.getKey().substring(0, dot)).set(setting.getKey().substring(dot + 1), setting.getValue());
                // a value of the interface is one of its declared properties, as the host's interface has it
                if (physics.prop(setting.getKey().substring(0, dot)).getSpec(setting.getKey().substring(dot + 1)) == null) {
                    physics.prop(setting.getKey().substring(0, dot)).setSpec(setting.getKey().substring(dot + 1),
                            new com.zentaria.model.param.ScalarSpec(setting.getKey().substring(dot + 1)));
                }
                // the interface has the property whose values are given
                if (!context.hasProp(setting.getKey().substring(0, dot))) {
                    context.addProp(setting.getKey().substring(0, dot), physics.prop(setting.getKey().substring(0, dot)));
                }
            }
        }
        appl = new Appl2Model(physics, context);
        model.setDefinitions(appl);
        for (String field : settings.getOrDefault("fields", "").split(",")) {
            if (!field.isEmpty()) {
                String[] nameAndQuantity = field.split(":");
                PhysicalQuantityID quantity = PhysicalQuantityID.valueOf(nameAndQuantity[1]);
                // name:QUANTITY, or name:QUANTITY:a/b/... for a field of several components (species, or a vector: u:VELOCITY:u/v/w)
                physics.field().add(new PhysicsField(quantity.fieldName(), nameAndQuantity[0],
                        nameAndQuantity.length > 2 ? nameAndQuantity[2].split("/") : new String[]{nameAndQuantity[0]}));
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

    /** The enum constant named as Class.CONSTANT, the class by its full name or relative to the plug-in. */
    private static Object resource(String name) throws ClassNotFoundException {
        String owner = name.substring(0, name.lastIndexOf('.'));
        String constant = name.substring(name.lastIndexOf('.') + 1);
        for (String candidate = owner; candidate.contains("."); ) {
            Class<?> type = classOf(candidate);
            if (type != null && type.isEnum()) {
                for (Object value : type.getEnumConstants()) {
                    if (((Enum<?>) value).name().equals(constant)) {
                        return value;
                    }
                }
            }
            int dot = candidate.lastIndexOf('.');
            candidate = candidate.substring(0, dot) + "$" + candidate.substring(dot + 1);
            if (candidate.indexOf('.') < 0) {
                break;
            }
        }
        throw new ClassNotFoundException(name);
    }

    /**
     * The setting that gives a constructor parameter of this type: the kind's flag, resource, species' quantity or the
     * licences it declares.
     */
    private static String settingOf(Class<?> type) {
        Class<?> single = type.isArray() ? type.getComponentType() : type;
        return type == boolean.class || type == Boolean.class ? "flag"
                : ResourceDataBase.class.isAssignableFrom(type) ? "resource"
                : IPhysicalQuantity.class.isAssignableFrom(single) ? "quantity"
                : type == LicenseType[].class ? "licences"
                : VariableDataBase.class.isAssignableFrom(type) ? "variable"
                : type == int.class ? "dim" : type.isEnum() ? "kind" : null;
    }

    /**
     * What the host hands a constructor with these parameters: the context (or model), the feature's flag (flag=, off
     * by default), the resource it is built for (resource=Constant, or Table.Res.Constant for any table) and the
     * species' quantity (quantity=NAME, else the quantity of the model's fields=), the licences that a feature built
     * per resource declares (licences=NAME,...: only declared and printed, never checked), the variable and the entity
     * dimension of a feature built per variable (variable=Table.Var.Constant, dim=N); null where it has none.
     */
    private Object[] arguments(Class<?>[] types, Item item) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String setting = settingOf(types[i]);
            String value = item.properties.getOrDefault(setting, settings.get(setting));
            if (types[i] != Object.class && types[i].isInstance(context)) {
                args[i] = context;
            } else if (types[i] == Model.class) {
                args[i] = model;
            } else if ("flag".equals(setting)) {
                args[i] = Boolean.parseBoolean(value);
            } else if ("resource".equals(setting) && value != null) {
                try {
                    args[i] = resource(value.contains(".") ? value : types[i].getName() + "." + value);
                } catch (ClassNotFoundException e) {
                    return null;
                }
                if (!types[i].isInstance(args[i])) {
                    return null;
                }
            } else if ("quantity".equals(setting)) {
                String names = value != null ? value : settings.getOrDefault("fields", "").replaceAll("[^,:]*:([^,:]*)(:[^,]*)?", "$1");
                List<PhysicalQuantityID> quantities = new ArrayList<>();
                for (String name : names.split(",")) {
                    if (!name.isEmpty()) {
                        quantities.add(PhysicalQuantityID.valueOf(name));
                    }
                }
                if (quantities.isEmpty()) {
                    return null;
                }
                args[i] = types[i].isArray() ? quantities.toArray(new PhysicalQuantityID[0]) : quantities.get(0);
            } else if ("licences".equals(setting) && value != null) {
                args[i] = Arrays.stream(value.split(",")).map(LicenseType::valueOf).toArray(LicenseType[]::new);
            } else if ("variable".equals(setting) && value != null) {
                try {
                    args[i] = resource(value);
                } catch (ClassNotFoundException e) {
                    return null;
                }
                if (!types[i].isInstance(args[i])) {
                    return null;
                }
            } else if ("dim".equals(setting) && value != null) {
                args[i] = Integer.parseInt(value);
            } else if ("kind".equals(setting) && value != null) {
                args[i] = Enum.valueOf(types[i].asSubclass(Enum.class), value);
            } else {
                return null;
            }
        }
        return args;
    }

    /** The host's constructor for the kind: one taking what the command line gives (flag ...), else the shortest. */
    private int rank(Constructor<?> ctor, Item item) {
        int rank = ctor.getParameterCount() == 0 ? 100 : ctor.getParameterCount();
        for (Class<?> type : ctor.getParameterTypes()) {
            String setting = settingOf(type);
            rank -= setting != null && (item.properties.containsKey(setting) || settings.containsKey(setting)) ? 10 : 0;
        }
        return rank;
    }

    /** Creates the object with the constructor the host uses for its kind. */
    private void create(Item item) throws Exception {
        if (hasMethod(item.type, "parseReactionsChecked") || hasMethod(item.type, "parseChemkinFile")
                || hasMethod(item.type, "suggest", AppContext.class, String.class)
                || com.zentaria.model.applapi.IDiscretizationInfo.class.isAssignableFrom(item.type)) {
            return;
        }
        if (item.object == null) {
            // a sub-feature comes created by its parent; the host creates the others
            Constructor<?> chosen = null;
            Object[] chosenArgs = null;
            for (Constructor<?> ctor : item.type.getConstructors()) {
                Object[] args = arguments(ctor.getParameterTypes(), item);
                if (args != null && (chosen == null || rank(ctor, item) < rank(chosen, item))) {
                    chosen = ctor;
                    chosenArgs = args;
                }
            }
            if (chosen == null) {
                throw new IllegalArgumentException(item.type.getName() + ": no constructor that the host can fill; a"
                        + " species feature needs quantity= (or fields=), a feature built per resource resource=");
            }
            item.object = chosen.newInstance(chosenArgs);
            item.properties.keySet().removeAll(Arrays.asList("flag", "resource", "quantity", "licences", "variable", "dim", "kind"));
        }
        Object object = item.object;
        if (object instanceof IPhysicalQuantityProvider || object instanceof IOperationProvider
                || object instanceof IResourceContributor || object instanceof com.zentaria.applapi.util.PhysicsResultDefaults) {
            return;
        }
        String name = String.valueOf(call(object, "getName"));
        if (hasMethod(item.type, "getModelHooks", com.zentaria.model.internal.physics.PhysicsProp.class,
                AppContext.class)) {
            context.addProp(name, object);
            item.values = physics.prop(name);
        } else {
            // the host offers a feature the entities it is added on: the interface's domains, or its parent's entities
            PhysicsFeature parent = item.parent == null ? null : item.parent.feature;
            int offered = parent != null ? parent.getEdim() : context.getSDimMax();
            int[] dims = (int[]) call(object, "getDimensions", context, offered);
            int dim = dims == null || dims.length == 0 ? offered : dims[0];
            String shortName = object instanceof com.zentaria.applapi.ApplFeatureImpl
                    ? ((com.zentaria.applapi.ApplFeatureImpl) object).getShortName() : name;
            // a sub-feature is on its parent's entities (where of the same dimension) and tagged within its parent
            int[] entities = item.selection != null
                    ? Arrays.stream(item.selection.split(",")).mapToInt(Integer::parseInt).toArray()
                    : parent != null && parent.getEdim() == dim ? parent.selection().entities(dim)
                    : GeomInfo.range(model.geom("geom1").info().getNEntities(dim));
            if (object instanceof PhysicsInterfaceBase) {
                // the physics interface itself: its values and hooks on the interface's selection, under its tag
                item.feature = new PhysicsFeature(physics.tag(), name, physics, physics.selection());
            } else {
                String tag = parent == null ? shortName + item.index : parent.feature().uniquetag(shortName);
                item.feature = new PhysicsFeature(tag, name, physics, new LocalSelection("geom1", dim, entities));
                item.feature.selection().setModelRef(model);
                // the child of that type that its parent created itself (in postCreateInit) is the sub-feature
                for (PhysicsFeature child : parent == null ? new ArrayList<PhysicsFeature>() : parent.feature()) {
                    if (child.getApplfeatureID().equals(name) && items.stream().noneMatch(i -> i.feature == child)) {
                        item.feature = child;
                        break;
                    }
                }
                // the host asks whether the feature applies to the interface as it is, before adding it
                item.applicable = call(object, "isApplicable", physics, item.feature);
                if (item.feature.getContainer() == null) {
                    (parent == null ? physics.feature() : parent.feature()).add(item.feature);
                }
            }
            item.values = item.feature;
            if (object instanceof com.zentaria.applapi.ApplFeatureImpl) {
                context.addFeature(name, (com.zentaria.applapi.ApplFeatureImpl) object);
                item.feature.setApplfeature((com.zentaria.applapi.ApplFeatureImpl) object);
            }
            // the interface's dependent variables exist before a feature is added: the fields that its hooks declare
            // (named by their quantity), where the model's fields give none of that quantity
            Object modelHooks = call(object, "getModelHooks", item.feature, context);
            for (Object hook : modelHooks == null ? new Object[0] : (Object[]) modelHooks) {
                String field = hook instanceof com.zentaria.applapi.quantity.DependentVariableHook
                        ? ((com.zentaria.applapi.quantity.DependentVariableHook) hook).getQuantity().fieldName() : null;
                if (field != null && physics.field(field) == null) {
                    physics.field().add(new PhysicsField(field, field, new String[]{field}));
                }
            }
            // the host offers the interface's fields to a domain feature as model inputs, one per quantity
            for (PhysicsField field : dim == context.getSDimMax() ? physics.field() : new ArrayList<PhysicsField>()) {
                if (item.feature.getSpec(field.getApplfieldID()) == null) {
                    item.feature.setSpec(field.getApplfieldID(), new com.zentaria.model.param.ScalarSpec(field.getFieldDescr()));
                }
            }
            call(object, "postCreateInit", item.feature);
            call(object, "addEventHooks", eventManager, context, item.feature);
            if (object instanceof PhysicsInterfaceBase) {
                // the settings nodes that the interface sets up when it is created are properties of the interface
                for (String node : physics.getProp().keySet()) {
                    if (!context.hasProp(node)) {
                        context.addProp(node, physics.prop(node));
                    }
                }
                // the user's settings of the interface hold before features are added to it
                for (Map.Entry<String, String> property : item.properties.entrySet()) {
                    physics.prop(property.getKey()).set(property.getKey(), property.getValue());
                }
            }
        }
        // the sub-features that the class hands on are created and run like those of the command line, after it
        Object subFeatures = call(object, "getSubFeatures", context);
        int at = items.indexOf(item) + 1;
        for (int i = 0; subFeatures != null && i < Array.getLength(subFeatures); i++) {
            Object subObject = Array.get(subFeatures, i);
            // a class of the command line after its parent, of the sub-feature's class, is that sub-feature, with the
            // values given there; it comes right after its parent, as the others
            Item sub = null;
            for (Item named : items.subList(at, items.size())) {
                if (named.object == null && named.parent == null && named.type == subObject.getClass()) {
                    sub = named;
                    break;
                }
            }
            if (sub == null) {
                sub = new Item();
                sub.type = subObject.getClass();
            } else {
                items.remove(sub);
            }
            sub.object = subObject;
            sub.parent = item;
            items.add(at++, sub);
        }
    }

    private void runFeatureHooks(Item item) throws Exception {
        if (item.feature == null && item.values == null) {
            return;
        }
        Object hooks = call(item.object, "getFeatureHooks");
        // one builder for the feature: each step runs on all its hooks before the next step (a hook's dependencies
        // may name the properties that another hook declares)
        PropertyBuilder builder = new PropertyBuilder(item.values);
        // the feature's property definitions (material properties and their models) are feature hooks too, and so are
        // the material properties that it hands on as groups and the defaults of the quantities it takes as input
        Object[] featureHooks = java.util.stream.Stream.of(hooks, call(item.object, "getPropertyDefinitions"),
                call(item.object, "getVariableGroups"), call(item.object, "getDefaultParameters"))
                .filter(java.util.Objects::nonNull)
                .flatMap(array -> Arrays.stream((Object[]) array)).toArray();
        for (Object hook : featureHooks) {
            ((FeatureHook) hook).defineParameters(builder, context);
        }
        builder.setSettingDefaults(true);
        for (Object hook : featureHooks) {
            ((FeatureHook) hook).setDefaults(builder, context);
        }
        builder.setSettingDefaults(false);
        // a defined property (handed on as a hook or a definition) that no default sets is taken from the material:
        // read, as an undeclared one, as its name
        for (Object hook : featureHooks) {
            String name = hook instanceof com.zentaria.applapi.util.PropertyDefinition
                    ? ((com.zentaria.applapi.util.PropertyDefinition) hook).getPropertyName() : null;
            if (name != null && item.values.getString(name).isEmpty()) {
                builder.setDefault(name, name);
            }
        }
        for (Object hook : featureHooks) {
            ((FeatureHook) hook).defineOptions(builder, context);
        }
        for (Object hook : featureHooks) {
            ((FeatureHook) hook).defineDependencies(builder, context);
        }
        for (Object hook : featureHooks) {
            ((FeatureHook) hook).defineGroups(builder, context);
        }
        // a feature model's quantity inputs are model inputs of the feature, named by the quantity, that the host
        // fills with the interface's field of the quantity
        for (com.zentaria.applapi.util.QuantityPart part : item.object instanceof com.zentaria.applapi.base.FeatureModel
                ? ((com.zentaria.applapi.base.FeatureModel) item.object).getParts(com.zentaria.applapi.util.QuantityPart.class, true)
                : new ArrayList<com.zentaria.applapi.util.QuantityPart>()) {
            for (String quantity : part.getQuantities()) {
                PhysicalQuantityID id = PhysicalQuantityID.valueOf(quantity);
                item.values.setSpec(id.varName(), new com.zentaria.model.param.ScalarSpec(id.varName()));
                item.values.set(id.varName(), appl.getDependentVariable(id, new String[0]).name());
            }
        }
        uncheck(builder, item.values);
        if (featureHooks.length > 0) {
            item.builders.add(builder);
        }
        Object handlers = item.feature != null ? call(item.object, "getEventHandlers", context, item.feature)
                : call(item.object, "getEventHandlers", context, physics.prop(String.valueOf(call(item.object, "getName"))));
        if (handlers != null) {
            item.handlers.addAll(Arrays.asList((EventHandler[]) handlers));
        }
        watch(item.values, item.handlers);
        if (item.object instanceof PhysicsInterfaceBase) {
            watch(physics, item.handlers);
        }
        runFeatureAddedHooks(item);
        runPostInitHooks();
        // the feature's values, then its actions (values not saved with the model: create, refresh ...), each in order
        List<Map.Entry<String, String>> values = new ArrayList<>(item.given);
        values.removeIf(property -> !item.properties.containsKey(property.getKey()));
        values.sort(java.util.Comparator.comparing(property -> item.builders.stream().anyMatch(b -> {
            PropertyBuilder.Property declared = b.getProperties().get(property.getKey());
            return declared != null && declared.spec != null && !declared.spec.isPersistent();
        })));
        for (Map.Entry<String, String> property : values) {
            // a physics interface's values are its own where it declares them, else its settings nodes (reactor=...
            // sets the node reactor)
            ParameterContainer target = item.object instanceof PhysicsInterfaceBase && item.builders.stream()
                    .noneMatch(b -> b.getProperties().containsKey(property.getKey()))
                    ? physics.prop(property.getKey()) : item.values;
            String oldValue = target.getString(property.getKey());
            // the user's value: the handlers that watch it run, whether it changed or not; a value that a handler
            // refuses with an error is not taken, as the host shows the error and keeps the old value
            target.getParamValue(property.getKey()).set(property.getValue());
            try {
                fire(target, property.getKey(), oldValue, property.getValue());
            } catch (com.zentaria.util.exceptions.FlException e) {
                target.getParamValue(property.getKey()).set(oldValue);
                item.refused.add("error " + FlLocale.getString(e.getMessage()) + ": " + property.getKey() + "="
                        + property.getValue() + " refused, kept " + property.getKey() + "=" + oldValue);
            }
        }
        // the feature added, with its values: the listeners of a changed feature run
        if (item.feature != null && !(item.object instanceof PhysicsInterfaceBase)) {
            try {
                notifyListeners(new ModelEntityEvent(item.feature), false);
            } catch (com.zentaria.util.exceptions.FlException e) {
                item.refused.add("error " + FlLocale.getString(e.getMessage()));
            }
        }
    }

    /**
     * The user's action on a feature added earlier, by its tag: deactivated or activated, the listeners of a changed
     * feature run; removed from its list, those of a removed feature, with the feature as the event's object.
     */
    private void act(Item action) {
        PhysicsFeatureList list = listOf(physics.feature(), action.target);
        if (list == null) {
            throw new IllegalArgumentException(action.action + "=" + action.target + ": no feature of that tag");
        }
        PhysicsFeature feature = list.get(action.target);
        try {
            if (action.action.equals("remove")) {
                list.remove(action.target);
                notifyListeners(new ModelEntityListEvent(feature), true);
            } else {
                feature.setActive(action.action.equals("activate"));
                notifyListeners(new ModelEntityEvent(feature), false);
            }
            out.println(action.action + " " + feature.tag() + " (" + feature.getApplfeatureID() + ")");
        } catch (com.zentaria.util.exceptions.FlException e) {
            out.println("error " + FlLocale.getString(e.getMessage()) + ": " + action.action + "=" + action.target
                    + " refused");
        }
    }

    /** The list of features (of the interface or a feature) that holds the feature of that tag; null where none does. */
    private static PhysicsFeatureList listOf(PhysicsFeatureList list, String tag) {
        PhysicsFeatureList found = list.hasTag(tag) ? list : null;
        for (PhysicsFeature feature : list) {
            found = found == null ? listOf(feature.feature(), tag) : found;
        }
        return found;
    }

    /** Whether the feature was removed from the interface (by the user or the plug-in), itself or a feature above it. */
    private static boolean removed(Item item) {
        return !in(item, false);
    }

    /**
     * Whether the feature is in the interface (and active, where asked), itself and each feature above it; an
     * interface, property or parser is.
     */
    private static boolean in(Item item, boolean active) {
        if (item.feature == null || item.object instanceof PhysicsInterfaceBase) {
            return true;
        }
        for (com.zentaria.model.internal.ModelEntity on = item.feature; on instanceof PhysicsFeature;
                on = on.getContainer().getContainer()) {
            if (on.getContainer() == null || active && !((PhysicsFeature) on).isActive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the listeners that the plug-in added to the event manager, as the host does: each public method of one
     * parameter of the event's type; of a list event, the methods named ...Removed for a removed feature, the others
     * for a change of the model's geometry list.
     */
    private void notifyListeners(Object event, boolean removal) {
        for (Object listener : new ArrayList<>(eventManager.getListeners())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == event.getClass()
                        && (event instanceof ModelEntityEvent || method.getName().endsWith("Removed") == removal)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                                : new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** A declared check box (a boolean, or a choice of 0 and 1) that no default or value sets is off. */
    private static void uncheck(PropertyBuilder builder, ParameterContainer values) {
        for (PropertyBuilder.Property property : builder.getProperties().values()) {
            boolean checkBox = property.spec instanceof com.zentaria.model.param.BooleanSpec || property.allowedValues != null
                    && Arrays.equals(property.allowedValues[0], new String[]{"0", "1"});
            if (checkBox && values.getString(property.name).isEmpty()) {
                values.getParamValue(property.name).set("0");
            }
        }
    }

    /** The handlers watch the entity's values: they run when the user or the plug-in changes one. */
    private void watch(ParameterContainer entity, List<EventHandler> handlers) {
        watchers.computeIfAbsent(entity, e -> new ArrayList<>()).addAll(handlers);
        entity.setChangeListener(this::changed);
    }

    /** A value that the plug-in changed: the handlers that watch it run, as for a user's value. */
    private void changed(ParameterContainer entity, String name, String oldValue, String value) {
        fire(entity, name, oldValue, value);
    }

    /**
     * Runs the handlers that watch the value of the entity: those of the entity (and of the interface, for a settings
     * node) that watch the property, or the name of the settings node that holds it (a group of values; a handler built
     * with (node, parameter, name) watches that one parameter of the node), or all.
     */
    private void fire(ParameterContainer entity, String name, String oldValue, String value) {
        List<EventHandler> handlers = new ArrayList<>(watchers.getOrDefault(entity, new ArrayList<>()));
        if (entity instanceof com.zentaria.model.internal.physics.PhysicsProp) {
            handlers.addAll(watchers.getOrDefault(physics, new ArrayList<>()));
        }
        for (EventHandler handler : handlers) {
            List<String> watched = Arrays.asList(handler.getWatched());
            if ((watched.isEmpty() || watched.contains(name)
                    || entity instanceof com.zentaria.model.internal.physics.PhysicsProp
                    && watched.contains(((com.zentaria.model.internal.physics.PhysicsProp) entity).tag()) && watched.size() < 3)
                    && running.add(handler)) {
                try {
                    handler.fire(new EventArgs(name, oldValue, value, context, (com.zentaria.model.internal.ModelEntity) entity));
                } finally {
                    running.remove(handler);
                }
            }
        }
    }

    /**
     * Registers the event manager's post-init hooks on a feature added to the interface, each then run (register, then
     * doHook), as the host does when a feature is added, before the user sets its values.
     */
    private void runFeatureAddedHooks(Item item) {
        if (item.feature == null || item.object instanceof PhysicsInterfaceBase) {
            return;
        }
        for (PostInitEventHook hook : eventManager.getPostInitHooks()) {
            hook.register(new ModelEntityListEvent(item.feature));
            item.feature.getEventHooks().remove(hook);
            hook.doHook();
        }
    }

    /**
     * Presses the buttons of the feature's properties (setButtonAction), once the user's values are set, as a user
     * would before the model is built (an import reads its file then).
     */
    private void pressButtons(Item item) {
        for (PropertyBuilder builder : item.builders) {
            for (PropertyBuilder.Property property : builder.getProperties().values()) {
                com.zentaria.model.applapi.IApplButtonAction action = property.spec == null ? null
                        : property.spec.getButtonAction();
                if (action != null) {
                    action.handleButtonPressed(item.values, 0);
                    item.buttons.add("button " + action.getActionName(item.values, 0) + " of " + property.name
                            + " pressed (undo " + action.getUndoType(item.values, 0) + ")");
                }
            }
        }
    }

    /**
     * Activates each declared property whose conditions hold and that no hidden section holds (and deactivates the
     * others), as the host does.
     */
    private void activate(Item item) {
        if (!(item.values instanceof com.zentaria.model.internal.ModelEntity)) {
            return;
        }
        com.zentaria.model.internal.ModelEntity values = (com.zentaria.model.internal.ModelEntity) item.values;
        // the sections (groups) that hold each property or group
        Map<String, List<String>> sections = new LinkedHashMap<>();
        for (PropertyBuilder builder : item.builders) {
            for (PropertyBuilder.Group group : builder.getGroups()) {
                for (String member : group.members) {
                    sections.computeIfAbsent(member, m -> new ArrayList<>()).add(group.descr);
                }
            }
        }
        // a condition on another property of the feature holds only while that property is active itself, so the
        // activation is repeated until it settles (once per property at most)
        int rounds = item.builders.stream().mapToInt(b -> b.getProperties().size()).sum() + 1;
        for (boolean changed = true; changed && rounds-- > 0; ) {
            changed = false;
            for (PropertyBuilder builder : item.builders) {
                for (PropertyBuilder.Property property : builder.getProperties().values()) {
                    com.zentaria.model.param.ParamActivator[] conditions = property.activator.getActivatedBy();
                    boolean active = (conditions.length == 0 || Arrays.stream(conditions).anyMatch(c -> c.holds(item.values, physics)
                            && (c.getGroup() != null || values.isActive(c.getProperty()))))
                            && shown(property.name, sections, item, values, new java.util.HashSet<>());
                    changed |= active != values.isActive(property.name);
                    values.setActive(property.name, active);
                }
                // a group is declared too: active while no section that holds it is hidden
                for (PropertyBuilder.Group group : builder.getGroups()) {
                    if (item.builders.stream().noneMatch(b -> b.getProperties().containsKey(group.descr))) {
                        boolean active = shown(group.descr, sections, item, values, new java.util.HashSet<>());
                        changed |= active != values.isActive(group.descr);
                        values.setActive(group.descr, active);
                    }
                }
            }
        }
    }

    /** Whether no section that holds the property is hidden: a section with conditions is hidden while inactive. */
    private static boolean shown(String name, Map<String, List<String>> sections, Item item,
            com.zentaria.model.internal.ModelEntity values, Set<String> seen) {
        for (String section : sections.getOrDefault(name, new ArrayList<>())) {
            boolean declared = item.builders.stream().anyMatch(b -> b.getProperties().containsKey(section));
            if (seen.add(section) && (declared && !values.isActive(section)
                    || !shown(section, sections, item, values, seen))) {
                return false;
            }
        }
        return true;
    }

    /** Runs one model step (defineVariables, defineEquations or finish) of the item's hooks. */
    private void runModelHooks(Item item, String step) throws Exception {
        if (item.feature == null && item.values == null || !in(item, true)) {
            return;
        }
        Object owner = item.feature != null ? item.feature
                : physics.prop(String.valueOf(call(item.object, "getName")));
        // a feature on a film (domain type FILM) and its sub-features define their equations with the film as the
        // highest dimension, as a shell interface on boundaries does
        int film = -1;
        for (Item on = item; on != null && film < 0; on = on.parent) {
            Object types = on.feature == null ? null : call(on.object, "getDomainTypes", on.feature.getEdim(), context);
            film = types != null && Arrays.asList((Object[]) types).contains(com.zentaria.applapi.DomainType.FILM)
                    ? on.feature.getEdim() : -1;
        }
        context.setFilm(film);
        // a feature in an interface that the plug-in created runs with that interface's context and definitions
        AppContext main = context;
        Appl2Model mainDefinitions = appl;
        context = item.app != null ? item.app : context;
        appl = item.definitions != null ? item.definitions : appl;
        try {
            runModelHooks(item, step, owner);
        } finally {
            context = main;
            appl = mainDefinitions;
            context.setFilm(-1);
        }
    }

    private void runModelHooks(Item item, String step, Object owner) throws Exception {
        if (step.equals("defineVariables")) {
            Object physicsHooks = call(item.object, "getPhysicsHooks", owner, context);
            Object modelHooks = call(item.object, "getModelHooks", owner, context);
            item.physicsHooks.addAll(Arrays.asList(physicsHooks == null ? new PhysicsHook[0] : (PhysicsHook[]) physicsHooks));
            item.modelHooks.addAll(Arrays.asList(modelHooks == null ? new ModelHook[0] : (ModelHook[]) modelHooks));
        }
        PhysicsFeature feature = item.feature;
        appl.setCurrentFeature(feature);
        int recorded = appl.getEntries().size();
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
        // what Appl2Model recorded while the item's hooks ran is the item's
        item.entries.addAll(appl.getEntries().subList(recorded, appl.getEntries().size()));
    }

    /**
     * Runs the post-init hooks that the plug-in put on the interface, its properties and features (register, then
     * doHook), each once, as the host does once the model is loaded (and again for those that the study steps add).
     */
    private void runPostInitHooks() {
        List<ParameterContainer> containers = new ArrayList<>(Arrays.asList(physics));
        for (Item item : items) {
            containers.add(item.values);
        }
        runPostInitHooks(containers);
    }

    private void runPostInitHooks(List<? extends ParameterContainer> containers) {
        for (ParameterContainer container : containers) {
            for (PostInitEventHook hook : container == null ? new ArrayList<PostInitEventHook>()
                    : new ArrayList<>(container.getEventHooks())) {
                if (hooksRun.add(hook)) {
                    hook.register(new ModelEntityListEvent(container));
                    hook.doHook();
                }
            }
        }
    }

    /** Runs a feature's study steps for the model's study (study=...) and its equation display, as printed lines. */
    private void runStudySteps(Item item) throws Exception {
        String[][] steps = {{"createStudyHandler", "study handler"}, {"createStudyExtension", "study extension"},
                {"createStudyHook", "study hook"}, {"createSolver", "solver"}, {"getSolverSettings", "solver settings"},
                {"createEquationDisplay", "equation display"}};
        for (String[] step : steps) {
            Object given = item.feature == null || !in(item, true) ? null : call(item.object, step[0], study(), item.feature, context);
            if (given != null) {
                item.study.add(step[1] + " " + given.getClass().getSimpleName() + ":");
                describe(given, "  ", item.study);
            }
        }
    }

    /**
     * What a study step gave, as lines: the equations of a display, the variables of solver settings, and the parts of
     * a handler or solver: those with a text by it, the others by their class and then what they hold.
     */
    private static void describe(Object given, String indent, List<String> lines) throws NoSuchMethodException {
        if (given instanceof EquationDisplay || given instanceof com.zentaria.applapi.EquationGroup) {
            for (String equation : given instanceof EquationDisplay ? ((EquationDisplay) given).getEquations()
                    : ((com.zentaria.applapi.EquationGroup) given).getEquations()) {
                lines.add(indent + equation);
            }
        } else if (given instanceof SolverSettings) {
            lines.add(indent + "variables " + Arrays.toString(((SolverSettings) given).getVariables()));
        } else if (given instanceof StudyHandler || given instanceof FeatureEquation) {
            for (Object part : given instanceof StudyHandler
                    ? ((StudyHandler) given).getItems()
                    : Arrays.asList(((FeatureEquation) given).getEquation())) {
                if (part != null && part.getClass().getMethod("toString").getDeclaringClass() != Object.class
                        && !String.valueOf(part).isEmpty()) {
                    lines.add(indent + part);
                } else if (part != null) {
                    lines.add(indent + part.getClass().getSimpleName());
                    describe(part, indent + "  ", lines);
                }
            }
        }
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
        if (item.object instanceof com.zentaria.applapi.util.PhysicsResultDefaults) {
            // the host asks for the default plots of a study of the model's dimension, and for the flux expression
            com.zentaria.applapi.util.PhysicsResultDefaults defaults = (com.zentaria.applapi.util.PhysicsResultDefaults) item.object;
            defaults.addResultFeatures(context.getSDimMax(), context, null, physics.tag());
            out.println("== " + item.type.getName());
            for (com.zentaria.model.internal.ResultFeature group : com.zentaria.applapi.ResultTemplates.created(context)) {
                out.println("plot group " + group);
            }
            out.println("flux expression " + defaults.getFluxExpression(0, context));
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
        if (hasMethod(item.type, "suggest", AppContext.class, String.class)) {
            printSuggestions(item);
            return;
        }
        if (com.zentaria.model.applapi.IDiscretizationInfo.class.isAssignableFrom(item.type)) {
            printDiscretization(item);
            return;
        }
        if (item.object == null || item.created) {
            return;
        }
        Object object = item.object;
        out.println("== " + item.type.getName());
        if (removed(item)) {
            out.println("removed: " + item.feature.tag());
            return;
        }
        out.println("name: " + call(object, "getName") + "  descr: " + call(object, "getDescr")
                + (item.feature == null ? "  (property of the interface)" : "  tag: " + item.feature.tag()
                + "  selection: " + item.feature.selection() + (in(item, true) ? "" : "  inactive"))
                + (item.parent == null ? "" : "  (sub-feature of " + item.parent.type.getSimpleName() + ")"));
        out.println("type: " + call(object, "getType"));
        Object licences = call(object, "licenseRequirements");
        out.println("licences declared (checked by the host, not here): "
                + (licences == null ? "[]" : Arrays.toString((Object[]) licences)));
        if (item.feature != null) {
            printSteps(item);
        }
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
                out.println("property " + property.getKey() + " = " + (item.object instanceof PhysicsInterfaceBase
                        ? physics.prop(property.getKey()) : item.values).getString(property.getKey()) + "  (set)");
            }
        }
        // the settings nodes of the interface, as the plug-in and the user left them
        for (Map.Entry<String, com.zentaria.model.internal.physics.PhysicsProp> node
                : item.object instanceof PhysicsInterfaceBase ? physics.getProp().entrySet() : new java.util.HashSet<
                Map.Entry<String, com.zentaria.model.internal.physics.PhysicsProp>>()) {
            out.println("settings " + node.getKey() + settingsOf(node.getValue()));
        }
        item.buttons.forEach(out::println);
        item.refused.forEach(out::println);
        out.println("event handlers: " + item.handlers.size() + ", physics hooks: " + item.physicsHooks.size()
                + ", model hooks: " + item.modelHooks.size());
        for (Appl2Model.Entry entry : item.entries) {
            out.println(entry);
        }
        printHandOns(item);
    }

    /** What the feature's other host steps give, where they give anything: where it applies, what it overwrites ... */
    private void printSteps(Item item) throws Exception {
        Object object = item.object;
        int dim = item.feature.getEdim();
        List<String> inputs = new ArrayList<>();
        Object providers = call(object, "getModelInputProviders");
        for (int i = 0; providers != null && i < Array.getLength(providers); i++) {
            for (com.zentaria.applapi.util.ModelInput input
                    : ((com.zentaria.applapi.ModelInputProvider) Array.get(providers, i)).getModelInputs()) {
                inputs.add(input.getPropertyName());
            }
        }
        Object[][] steps = {{"domain types", call(object, "getDomainTypes", dim, context)},
                {"supported dims", call(object, "getSupportedDims")},
                {"applicable", item.applicable != null ? item.applicable : call(object, "isApplicable", physics, item.values)},
                {"overwritten by", call(object, "getOverwrittenBy", context, dim)},
                {"overwrites", call(object, "getOverwrites", context, dim)},
                {"model inputs", inputs.toArray()},
                {"selection filter", call(object, "getSelectionFilter", physics, item.feature)},
                {"mesh suggestion", call(object, "getAutoMeshSuggestion", item.feature, context)}};
        StringBuilder line = new StringBuilder();
        for (Object[] step : steps) {
            if (step[1] != null && !(step[1].getClass().isArray() && Array.getLength(step[1]) == 0)) {
                boolean named = step[1].getClass().isArray()
                        || step[1].getClass().getMethod("toString").getDeclaringClass() != Object.class;
                line.append(line.length() > 0 ? "  " : "").append(step[0]).append(' ')
                        .append(named ? text(step[1]) : step[1].getClass().getSimpleName());
            }
        }
        out.println(line);
    }

    /** What the class hands on beyond its hooks: sub-features, its condition and its equation display. */
    private void printHandOns(Item item) throws Exception {
        List<String> names = new ArrayList<>();
        for (Item sub : items) {
            if (sub.parent == item) {
                names.add(sub.type.isAnonymousClass() ? sub.type.getSuperclass().getSimpleName() : sub.type.getSimpleName());
            }
        }
        if (!names.isEmpty()) {
            out.println("sub-features: " + names);
        }
        Object condition = call(item.object, "createCondition");
        if (condition instanceof com.zentaria.applapi.FeatureCondition) {
            com.zentaria.applapi.FeatureCondition c = (com.zentaria.applapi.FeatureCondition) condition;
            out.println("condition " + condition.getClass().getSimpleName() + " needs " + Arrays.toString(c.getRequiredProps(context))
                    + ", active: " + c.isActive(physics, item.values));
        } else if (condition instanceof com.zentaria.applapi.ActivationCondition) {
            com.zentaria.applapi.ActivationCondition c = (com.zentaria.applapi.ActivationCondition) condition;
            out.println("condition " + condition.getClass().getSimpleName() + " needs " + Arrays.toString(c.getPropNames(context))
                    + ", satisfied: " + c.isSatisfied(physics, item.values));
        }
        for (String line : item.study) {
            out.println(line);
        }
    }

    /**
     * The study step that study= names (its id or short name, in any case; Stationary where none is given): the host's
     * own kinds, then the study steps of the plug-in's operation providers, each with its operation.
     */
    private IAnalysisOperation studyStep() {
        String given = settings.getOrDefault("study", "Stationary");
        List<String> known = new ArrayList<>();
        List<AnalysisID> kinds = new ArrayList<>(Arrays.asList(com.zentaria.model.analysis.ComAnalysisID.values()));
        kinds.addAll(Arrays.asList(com.zentaria.model.analysis.SpecialAnalysisID.values()));
        for (AnalysisID kind : kinds) {
            known.add(kind.shortName());
            if (given.equalsIgnoreCase(kind.id()) || given.equalsIgnoreCase(kind.shortName())) {
                // a stationary or a time-dependent solver, as the study kind says
                boolean timeDependent = kind == com.zentaria.model.analysis.ComAnalysisID.Transient
                        || kind == com.zentaria.model.analysis.SpecialAnalysisID.TimeDiscrete;
                return new BaseAnalysis(kind) {
                    public com.zentaria.model.analysis.SolverType getSolverType() {
                        return timeDependent ? com.zentaria.model.analysis.SolverType.Transient
                                : com.zentaria.model.analysis.SolverType.Stationary;
                    }
                };
            }
        }
        for (Class<?> type : pluginClasses()) {
            if (IOperationProvider.class.isAssignableFrom(type) && !type.isInterface()) {
                try {
                    IOperationProvider provider = (IOperationProvider) type.getConstructor().newInstance();
                    for (String id : provider.getAllowedSequenceOperations(OperationType.ANALYSIS, null)) {
                        IAnalysisOperation operation = (IAnalysisOperation) provider.create(OperationType.ANALYSIS, id);
                        known.add(operation.getAnalysisID().shortName());
                        if (given.equalsIgnoreCase(id) || given.equalsIgnoreCase(operation.getAnalysisID().shortName())) {
                            return operation;
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    // a provider that the host does not create
                }
            }
        }
        throw new IllegalArgumentException("study=" + given + ": no such study step; one of " + known);
    }

    /** The study step of the model (study=...), created on first use. */
    private com.zentaria.model.internal.StudyFeature study() {
        if (model.study("std1") == null) {
            IAnalysisOperation operation = studyStep();
            // an equation form (the plug-in's projection method ...) runs as the study step that it maps to
            model.addStudy(new com.zentaria.model.internal.StudyFeature("std1",
                    operation.getAnalysisID().getStudyStep().id(), operation));
        }
        return model.study("std1");
    }

    /** The solver suggestions for the model's study (study=...), as the host asks for them. */
    private void printSuggestions(Item item) throws Exception {
        out.println("== " + item.type.getName());
        String tag = study().tag();
        Object suggestions = item.type.getMethod("suggest", AppContext.class, String.class).invoke(null, context, tag);
        out.println("study " + tag + " (" + study().getType() + ")");
        for (int i = 0; suggestions != null && i < Array.getLength(suggestions); i++) {
            out.println("suggestion " + Array.get(suggestions, i));
        }
    }

    /** The discretization of each field of the model (fields=...): levels, shape orders, neighbour levels. */
    private void printDiscretization(Item item) throws Exception {
        out.println("== " + item.type.getName());
        for (PhysicsField field : physics.field()) {
            Constructor<?> ctor = item.type.getConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = ctor.getParameterTypes()[i];
                args[i] = type.isInstance(field) ? field : type == AppContext.class ? context
                        : type == String.class ? item.properties.getOrDefault("level", "1")
                        : type.isArray() ? Array.newInstance(type.getComponentType(), 0) : null;
            }
            com.zentaria.model.applapi.IDiscretizationInfo info = (com.zentaria.model.applapi.IDiscretizationInfo) ctor.newInstance(args);
            out.println("field " + field.field() + "  parameter " + call(info, "getParameterName") + "  " + call(info, "getDescription"));
            String[] levels = (String[]) call(info, "getAllowedLevels");
            for (String level : levels == null ? new String[0] : levels) {
                out.println("  level " + level + "  shape order " + info.getShapeOrder(level) + "  lower "
                        + call(info, "getLowerLevel", level) + "  higher " + call(info, "getHigherLevel", level));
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
        String[][] steps = {{"mechanism", "parseChemkinFile"}, {"thermo", "parseThermoFile"},
                {"transport", "parseTransportFile"}};
        // a parse starts afresh, so each file is read by a parser of its own, as the import events do
        for (String[] step : steps) {
            if (item.properties.containsKey(step[0])) {
                Object parser = item.type.getConstructor(Model.class).newInstance(model);
                call(parser, step[1], item.properties.get(step[0]));
                out.println("read " + step[0] + " " + item.properties.get(step[0]));
                printChemkinData(parser);
            }
        }
    }

    /** What one parser read: units, species and reactions of a mechanism, thermo or transport records. */
    private void printChemkinData(Object parser) throws Exception {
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
