// Stand-in for the Zentaria host API: variable data that a quantity provider may give a model.
package com.zentaria.model.applapi;

public interface IVariableData {
}
