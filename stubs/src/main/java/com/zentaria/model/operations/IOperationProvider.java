// Stand-in for the Zentaria host API: what a plug-in implements to create its operations by id and list the ids it offers.
package com.zentaria.model.operations;

import com.zentaria.model.internal.PropFeatureList;

public interface IOperationProvider {
    IOperation create(OperationType type, String id);

    String[] getAllowedSequenceOperations(OperationType type, PropFeatureList context);
}
