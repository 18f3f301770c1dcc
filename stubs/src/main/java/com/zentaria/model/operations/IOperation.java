// Stand-in for the Zentaria host API: an operation that an operation provider creates (such as a study step).
package com.zentaria.model.operations;

public interface IOperation {
}
