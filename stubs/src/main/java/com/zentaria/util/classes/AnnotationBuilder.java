// Stand-in for the Zentaria host API: the annotation (description) shown with a property.
package com.zentaria.util.classes;

public class AnnotationBuilder {
    private String description = "";

    public AnnotationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String toString() {
        return description;
    }
}
