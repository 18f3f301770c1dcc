// Stand-in for the Zentaria host API: the host's stabilization terms (mesh metrics, length scales ...); each gives back
// the text of the term applied to its arguments.
package com.zentaria.physics.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.Frame;

public class StabilizationUtil {
    private StabilizationUtil() {
    }

    /** The text of a named term of its arguments, e.g. "meshMetric(spatial,3D)". */
    private static Expression term(String name, String... args) {
        return new Expression(name + "(" + String.join(",", args) + ")");
    }

    public static Expression elementSize(Frame frame, boolean is3D) {
        return term("elementSize", frame.tag(), is3D ? "3D" : "2D");
    }

    public static Expression frameLength(Frame frame, boolean is3D) {
        return term("frameLength", frame.tag(), is3D ? "3D" : "2D");
    }

    public static Expression lengthScale(Frame frame, boolean is3D) {
        return term("lengthScale", frame.tag(), is3D ? "3D" : "2D");
    }

    public static Expression meshMetric(Frame frame, boolean is3D) {
        return term("meshMetric", frame.tag(), is3D ? "3D" : "2D");
    }

    public static Expression metricTrace(Frame frame, boolean is3D) {
        return term("metricTrace", frame.tag(), is3D ? "3D" : "2D");
    }

    public static Expression frameFactor(Frame frame) {
        return term("frameFactor", frame.tag());
    }

    public static Expression metricNorm(Frame frame) {
        return term("metricNorm", frame.tag());
    }

    public static Expression elementScale(AppContext context, Appl2Model model, VariableRef field) {
        return term("elementScale", field.toString());
    }

    public static Expression fieldScale(AppContext context, Appl2Model model, VariableRef field) {
        return term("fieldScale", field.toString());
    }

    public static Expression gradientTerm(AppContext context, Appl2Model model, VariableRef field) {
        return term("gradientTerm", field.toString());
    }

    public static Expression mappingFactor(AppContext context, Appl2Model model, VariableRef field) {
        return term("mappingFactor", field.toString());
    }

    public static Expression velocityMagnitude(AppContext context, Appl2Model model, VariableRef field) {
        return term("velocityMagnitude", field.toString());
    }

    public static Expression velocityNorm(AppContext context, Appl2Model model, VariableRef field) {
        return term("velocityNorm", field.toString());
    }

    public static Expression viscosityOffset(AppContext context, Appl2Model model, VariableRef field) {
        return term("viscosityOffset", field.toString());
    }

    public static Expression velocityGradient(SpaceDim sdim, Frame frame, VariableRef velocity) {
        return term("velocityGradient", velocity.toString(), frame.tag());
    }

    public static Expression velocityMetric(SpaceDim sdim, Frame frame, VariableRef velocity) {
        return term("velocityMetric", velocity.toString(), frame.tag());
    }
}
