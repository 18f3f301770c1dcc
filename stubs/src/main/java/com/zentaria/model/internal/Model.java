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
}
