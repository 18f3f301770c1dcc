// Stand-in for the Zentaria host API: the geometry and mesh variables of the host (d: mesh element size).
package com.zentaria.applapi.variables;

public class GeomMeshVariables {
    public enum GMVar {
        d(VariableSizes.SCALAR),
        // f: mesh element measure, a: mesh element length
        f(VariableSizes.SCALAR),
        a(VariableSizes.SCALAR);

        private final int[] size;

        GMVar(int[] size) {
            this.size = size;
        }

        public int[] size() {
            return size;
        }
    }
}
