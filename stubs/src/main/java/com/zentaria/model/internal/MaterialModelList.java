// Stand-in for the Zentaria host API: the list of material models that plug-ins add.
package com.zentaria.model.internal;

import java.util.ArrayList;
import java.util.List;

public class MaterialModelList {
    private final List<MaterialModel> models = new ArrayList<>();

    public MaterialModel create(String name, String descr) {
        MaterialModel model = new MaterialModel(name, descr);
        models.add(model);
        return model;
    }

    public List<MaterialModel> getModels() {
        return models;
    }
}
