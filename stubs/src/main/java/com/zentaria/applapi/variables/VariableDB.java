// Stand-in for the Zentaria host API: the host's names of its own variables (ApiVar) and name parts (ApiRes).
package com.zentaria.applapi.variables;

import com.zentaria.model.applapi.ResourceDataBase;

public class VariableDB {
    /** Names and name parts that the host gives its variables and settings. */
    public enum ApiRes implements ResourceDataBase {
        BoundaryCondition, ConstraintSettings, D, DomainMaterial, FluxContinuity, Material, MaterialProperties,
        MaterialProperty, NormalFlow, OPTION_SUFFIX, PairContinuity, QUANTITY_SUFFIX, SOURCE_SUFFIX, SpeciesConstraint,
        VALUE_SUFFIX, aF, aX, ak, an, ap, ax, b, ba, bk, bz, c, d, e, i, inputSuffix, j, l, suffix, t, u, weakConstraints;

        public String descr() {
            return name();
        }

        public String shortName() {
            return name();
        }
    }

    /** The host's own variables (mesh size, normals ...). */
    public enum ApiVar {
        MESH_VARIABLE, NORMAL, NORMAL_DOWN, NORMAL_UP, a, b, c, d, direction, down, e, frequencyFactor, g, h, i, iomega,
        mesh, meshVar, minusN, nUnit, normal, tangent, up;

        public String symbol() {
            return name();
        }

        /** The size of the variable: normals, tangents and directions are vectors, the others scalars. */
        public int[] size() {
            switch (this) {
                case NORMAL: case NORMAL_DOWN: case NORMAL_UP: case direction: case down: case minusN: case nUnit:
                case normal: case tangent: case up:
                    return VariableSizes.VECTOR;
                default:
                    return VariableSizes.SCALAR;
            }
        }
    }
}
