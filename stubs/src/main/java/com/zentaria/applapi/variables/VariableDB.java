// Stand-in for the Zentaria host API: the host's names of its own variables (ApiVar) and name parts (ApiRes).
package com.zentaria.applapi.variables;

public class VariableDB {
    /** Names and name parts that the host gives its variables and settings. */
    public enum ApiRes {
        BoundaryCondition, ConstraintSettings, D, DomainMaterial, FluxContinuity, Material, MaterialProperties,
        MaterialProperty, NormalFlow, OPTION_SUFFIX, PairContinuity, QUANTITY_SUFFIX, SOURCE_SUFFIX, SpeciesConstraint,
        VALUE_SUFFIX, aF, aX, ak, an, ap, ax, b, ba, bk, bz, c, d, e, i, inputSuffix, j, l, t, u, weakConstraints;

        public String descr() {
            return name();
        }
    }

    /** The host's own variables (mesh size, normals ...). */
    public enum ApiVar {
        MESH_VARIABLE, NORMAL, NORMAL_DOWN, NORMAL_UP, a, b, c, d, down, e, frequencyFactor, g, h, i, iomega, mesh,
        meshVar, minusN, nUnit, normal, tangent, up
    }
}
