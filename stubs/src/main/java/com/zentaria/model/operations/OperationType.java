// Stand-in for the Zentaria host API: the kinds of operation that a provider is asked for.
package com.zentaria.model.operations;

public enum OperationType {
    ANALYSIS
}
