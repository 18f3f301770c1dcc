// Stand-in for the Zentaria host API: the model; the folder that relative file names are read from, and its geometries.
package com.zentaria.model.internal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Model {
    private final File directory;
    private final Map<String, GeomSequence> geometries = new LinkedHashMap<>();

    public Model() {
        this(new File("."));
    }

    public Model(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    private final java.util.List<Field> fields = new java.util.ArrayList<>();

    private Runnable geomListener;

    /** What the host runs when a geometry is added to the model's list (its listeners of the list). */
    public void setGeomListener(Runnable listener) {
        this.geomListener = listener;
    }

    public void addGeom(GeomSequence geom) {
        geometries.put(geom.tag(), geom);
    }

    public GeomSequence geom(String tag) {
        return geometries.get(tag);
    }

    private final Map<String, StudyFeature> studies = new LinkedHashMap<>();

    public void addStudy(StudyFeature study) {
        studies.put(study.tag(), study);
    }

    public StudyFeature study(String tag) {
        return studies.get(tag);
    }

    public java.util.List<Field> field() {
        return fields;
    }

    private final PhysicsList physics = new PhysicsList(this);

    /** The physics interfaces of the model. */
    public PhysicsList physics() {
        return physics;
    }

    public com.zentaria.model.internal.physics.Physics physics(String tag) {
        return physics.get(tag);
    }

    private final ElemList elements = new ElemList();
    private final ElemList elementSets = new ElemList();
    private final ModelEntityList<Cpl> couplings = new ModelEntityList<>(
            (tag, type, geom) -> new Cpl(tag, type, new Selection(geom, 0, new int[0])));
    private final FunctionFeatureList functions = new FunctionFeatureList();
    private final ModelEntityList<ModelEntity> modelNodes = new ModelEntityList<>((tag, type, geom) -> new ModelEntity(tag));
    private final History history = new History();

    private final GeomList geomList = new GeomList();
    private final ModelEntityList<ModelEntity> meshes = new ModelEntityList<>((tag, type, geom) -> new ModelEntity(tag));
    private final ModelEntityList<Study> studyList = new ModelEntityList<>((tag, type, geom) -> new Study(tag));

    private final InitList initList = new InitList();
    private com.zentaria.applapi.Appl2Model definitions;

    /** The definitions (Appl2Model) that the model's initial-value nodes record into; the launcher sets them. */
    public void setDefinitions(com.zentaria.applapi.Appl2Model definitions) {
        this.definitions = definitions;
    }

    /** The initial-value nodes of the model. */
    public InitList init() {
        return initList;
    }

    /** The initial-value node of the tag (created when the model has none). */
    public Init init(String tag) {
        Init found = initList.inits.get(tag);
        return found != null ? found : initList.create(tag);
    }

    public class InitList {
        private final Map<String, Init> inits = new LinkedHashMap<>();

        /** Creates an initial-value node (on no entities until its selection is set) and adds it. */
        public Init create(String tag) {
            Init init = new Init(definitions, new Selection(null, 0, new int[0]));
            inits.put(tag, init);
            return init;
        }

        public void remove(String tag) {
            inits.remove(tag);
        }
    }

    /** The geometries of the model, by tag. */
    public GeomList geom() {
        return geomList;
    }

    private final ResultList results = new ResultList();
    private final OptList optimization = new OptList();
    private final ParameterContainer parameters = new ParameterContainer();

    /** The results of the model: plot groups and tables. */
    public ResultList result() {
        return results;
    }

    /** The optimization node of the model: its objectives. */
    public OptList opt() {
        return optimization;
    }

    /** The global parameters of the model. */
    public ParameterContainer param() {
        return parameters;
    }

    /** The meshes of the model (create(tag, geometry tag)). */
    public ModelEntityList<ModelEntity> mesh() {
        return meshes;
    }

    /** The studies of the model. */
    public ModelEntityList<Study> study() {
        return studyList;
    }

    /** Rebuilds the multiphysics couplings of an interface (all where null); the stand-in has none to rebuild. */
    public void multiphysics(String physics, boolean update) {
    }

    /** The geometries of the model, by tag. */
    public class GeomList {
        public String uniquetag(String prefix) {
            int n = 1;
            while (geometries.containsKey(prefix + n)) {
                n++;
            }
            return prefix + n;
        }

        /**
         * Creates a geometry of the space dimension (one domain: an interval, square or cube) and adds it; it belongs
         * to the model node created last.
         */
        public GeomSequence create(String tag, int sdim) {
            int[] counts = new int[][]{{1}, {2, 1}, {4, 4, 1}, {8, 12, 6, 1}}[sdim];
            String[] nodes = modelNodes.tags();
            GeomSequence geom = new GeomSequence(tag, new GeomInfo(sdim, counts))
                    .model(nodes.length == 0 ? null : nodes[nodes.length - 1]);
            addGeom(geom);
            if (geomListener != null) {
                geomListener.run();
            }
            return geom;
        }

        public String[] tags() {
            return geometries.keySet().toArray(new String[0]);
        }
    }

    public ElemList elem() {
        return elements;
    }

    public Element elem(String tag) {
        return elements.get(tag);
    }

    public ElemList elementSet() {
        return elementSets;
    }

    public Element elementSet(String tag) {
        return elementSets.get(tag);
    }

    public ModelEntityList<Cpl> cpl() {
        return couplings;
    }

    public FunctionFeatureList func() {
        return functions;
    }

    public FunctionFeature func(String tag) {
        return functions.get(tag);
    }

    /** The model nodes (components) of the model. */
    public ModelEntityList<ModelEntity> modelNode() {
        return modelNodes;
    }

    /** Whether the model is an older saved model being opened: never in the stand-in. */
    public boolean isSavePoint() {
        return false;
    }

    /** The model's native numerics. */
    public NativeUtil getNativeUtil() {
        return new NativeUtil();
    }

    /** Whether the model is being reset while it is created: never in the stand-in. */
    public boolean isCreateReset() {
        return false;
    }

    /** The history of the model's changes, which the plug-in turns off while it edits the model itself. */
    public History hist() {
        return history;
    }

    public static class History {
        private boolean enabled = true;

        public void enable() {
            enabled = true;
        }

        public void disable() {
            enabled = false;
        }
    }

    private final java.util.Map<String, String> operatorFunctions = new java.util.LinkedHashMap<>();

    /** Adds the functions of a coupling operator under its name, in the scope given. */
    public void addFunctions(String name, String scope) {
        operatorFunctions.put(name, scope);
    }
}
