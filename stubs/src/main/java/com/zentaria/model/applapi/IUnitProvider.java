// Stand-in for the Zentaria host API: gives the unit of a property for the entity that holds it.
package com.zentaria.model.applapi;

public interface IUnitProvider {
}
