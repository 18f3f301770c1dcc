// Stand-in for the Zentaria host API: what a feature suggests for the automatic mesh.
package com.zentaria.model.automodeling;

public interface IAutoMeshSuggestion {
}
