// Stand-in for the Zentaria host API: the space dimension of a frame and its coordinate names.
package com.zentaria.applapi.util;

public class SpaceDim {
    private static final String[] COORDINATES = {"x", "y", "z"};
    private final int sdim;
    private final boolean axisymmetric;

    public SpaceDim(int sdim) {
        this(sdim, false);
    }

    /** The space dimension of an axisymmetric model (r, z in 2D) or not. */
    public SpaceDim(int sdim, boolean axisymmetric) {
        this.sdim = sdim;
        this.axisymmetric = axisymmetric;
    }

    public int getNSDims() {
        return sdim;
    }

    /** The host's vectors have three components: in 1D and 2D the others are out of the model's plane. */
    public String[] getCoordNames() {
        return COORDINATES.clone();
    }

    /** The stand-in's frames do not move. */
    /** The time variable of the mesh's frame. */
    public String getMeshTime() {
        return "t";
    }

    public boolean isMovingFrame() {
        return false;
    }

    /** The velocity of the frame, with the host's three components. */
    public com.zentaria.applapi.variables.Expression getFrameVelocity() {
        return new com.zentaria.applapi.variables.Expression(this, null, frameVelocityNames());
    }

    private static String[] frameVelocityNames() {
        String[] names = new String[COORDINATES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "v_" + COORDINATES[i];
        }
        return names;
    }

    /** The coordinates as a vector. */
    public com.zentaria.applapi.variables.Expression coordinates() {
        return new com.zentaria.applapi.variables.Expression(this, null, getCoordNames());
    }

    public com.zentaria.applapi.variables.Expression asExpression() {
        return coordinates();
    }

    /** The normal vector, n plus each coordinate name. */
    public com.zentaria.applapi.variables.Expression normal() {
        String[] names = getCoordNames();
        for (int i = 0; i < names.length; i++) {
            names[i] = "n" + names[i];
        }
        return new com.zentaria.applapi.variables.Expression(this, null, names);
    }

    public com.zentaria.applapi.variables.Expression frameVelocity() {
        return getFrameVelocity();
    }

    public com.zentaria.applapi.variables.Expression meshVelocity() {
        return getFrameVelocity();
    }

    public com.zentaria.applapi.variables.Expression getMeshVelocity() {
        return getFrameVelocity();
    }

    /** The name of the radial coordinate (the first one). */
    public String getRadialAxis() {
        return COORDINATES[0];
    }

    public boolean isValid() {
        return sdim > 0;
    }

    public boolean isActive() {
        return isValid();
    }

    public boolean isSpaceDimension() {
        return isValid();
    }

    // The stand-in's frames are one: mesh, moving and spatial frame have this dimension.
    public SpaceDim spatial() {
        return this;
    }

    public SpaceDim meshFrameDim() {
        return this;
    }

    public SpaceDim movingFrameDim() {
        return this;
    }

    /** 1D, 2D or 3D, or axisymmetric 1D or 2D. */
    public com.zentaria.model.applapi.SDimType getType() {
        return com.zentaria.model.applapi.SDimType.of(sdim, axisymmetric);
    }

    public com.zentaria.applapi.variables.Expression gradientOperator() {
        return new com.zentaria.applapi.variables.Expression("nabla");
    }

    /** The velocity of the frame as a variable, with the components of getFrameVelocity. */
    public com.zentaria.applapi.variables.VariableRef velocityVariable() {
        return new com.zentaria.applapi.variables.VariableRef(this, null, frameVelocityNames());
    }
}
