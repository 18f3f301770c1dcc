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
}
