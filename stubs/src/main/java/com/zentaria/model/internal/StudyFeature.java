// Stand-in for the Zentaria host API: a study step of the model; records its type (an analysis id) and its operation.
package com.zentaria.model.internal;

import com.zentaria.model.operations.IOperation;

public class StudyFeature extends ModelEntity {
    private final String type;
    private final IOperation operation;

    public StudyFeature(String tag, String type, IOperation operation) {
        super(tag);
        this.type = type;
        this.operation = operation;
    }

    public String getType() {
        return type;
    }

    public IOperation getOperation() {
        return operation;
    }
}
