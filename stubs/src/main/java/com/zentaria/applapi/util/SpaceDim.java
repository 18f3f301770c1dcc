// Stand-in for the Zentaria host API: the space dimension of a frame and its coordinate names.
package com.zentaria.applapi.util;

public class SpaceDim {
    private static final String[] COORDINATES = {"x", "y", "z"};
    private final int sdim;

    public SpaceDim(int sdim) {
        this.sdim = sdim;
    }

    public int getNSDims() {
        return sdim;
    }

    public String[] getCoordNames() {
        return java.util.Arrays.copyOf(COORDINATES, Math.max(sdim, 1));
    }

    /** The stand-in's frames do not move. */
    public boolean isMovingFrame() {
        return false;
    }

    public com.zentaria.applapi.variables.Expression getFrameVelocity() {
        String[] names = new String[Math.max(sdim, 1)];
        for (int i = 0; i < names.length; i++) {
            names[i] = "v_" + COORDINATES[i];
        }
        return new com.zentaria.applapi.variables.Expression(this, null, names);
    }
}
