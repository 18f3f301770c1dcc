// Stand-in for the Zentaria host API: narrows the entities that a feature can be put on.
package com.zentaria.model.selections;

public interface ISelectionFilter {
}
