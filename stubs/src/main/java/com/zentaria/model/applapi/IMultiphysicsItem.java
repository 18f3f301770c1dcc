// Stand-in for the Zentaria host API: a multiphysics coupling item.
package com.zentaria.model.applapi;

public interface IMultiphysicsItem {
}
