/*
 * Builds the display text (LaTeX-style markup held in Equation objects) of the boundary equations
 * for one fluid-flow boundary feature. The constructor reads the application mode, the
 * compressibility setting and the turbulence model from the AppContext. It then stores the
 * velocity, pressure and turbulence symbols in inherited fields and runs the one branch whose
 * feature ID matches, adding Equation or EquationSet objects to this object with add and addAll.
 * The instance helpers read those symbol fields, so they rely on the constructor having set them
 * first. The static helpers take their symbols as arguments, and each helper re-reads the RANS
 * model from the context instead of receiving it.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Equation;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;
import com.zentaria.util.methods.ArrayUtil;

/**
 * Equations accumulate in the object itself through the inherited add and addAll. Once the
 * constructor returns, the object already holds the full set for the feature it was given.
 */
public class BoundaryEquations extends TurbulenceEquations {

    // LaTeX symbols shared by the boundary equations
    private static String normalSymbol = VariableDB.ApiVar.normal.symbol();
    /**
     * Static like normalSymbol so that static helpers can use it. The tangent symbol appears only
     * in the sliding-wall equations for 2D and axisymmetric models and in the
     * NormalStressNormalFlow condition. The normal symbol appears in nearly every equation.
     */
    private static String tangentialSymbol = VariableDB.ApiVar.tangent.symbol();
    /**
     * Appended as the right-hand side of vector conditions such as no-slip (velocity equal to
     * zero). The trailing space keeps it apart from any text that follows.
     */
    private static String zeroVector = "\\mathbf{0} ";
    /**
     * Used only in the laminar inflow and outflow stress term, where the static pressure
     * multiplies the identity.
     */
    private static String identityMatrix = "\\mathbf{I} ";

    /**
     * All the work happens here. Each feature-ID test below is a separate if, but the ID is
     * compared with distinct enum constant names, so at most one branch runs. An unrecognised
     * feature ID adds no equations at all.
     */
    public BoundaryEquations(AppContext context, StudyFeature study, PhysicsFeature feature) {
        super(context, study, feature);

        // The app-mode ID is matched by substring. An ID containing "BubblyFlow" marks the liquid
        // phase, and one containing "Mixture" marks a mixture. Both flags can be true at once, and
        // boundaryConditionType then lets mixture win.
        String appMode = context.getModelApplMode().getApplmodeID();

        boolean liquid = appMode.contains("BubblyFlow");
        boolean mixture = appMode.contains("Mixture");

        // The velocity and pressure symbols go into inherited fields rather than locals.
        // boundaryConditionEquations, openBoundaryEquation and hybridOutletEquation read these
        // fields, so their values must be set before those helpers run. For the liquid phase the
        // velocity symbol gets an extra "l" subscript.
        velocity = velocitySymbolFor(context, liquid);
        String density = densitySymbol(liquid);
        pressure = Equation.quantitySymbol(context, PhysicalQuantityID.PRESSURE, false);

        // Compressible only when the compressibility property exists and its Compressibility
        // parameter string equals the CompressibleMALT03 name. The && short-circuits, so the
        // parameter lookup is skipped when the property is absent.
        final boolean compressible = context.getProp(TransportDB.Res.CompressibilityProperty.name()) != null &&
                context.getModelApplProp(TransportDB.Res.CompressibilityProperty.name()).getParamValue(TransportDB.Res.Compressibility.name()).getString().equals(
                        TransportDB.Res.CompressibleMALT03.name());

        // These defaults describe laminar flow. Without a TurbulenceProperty, the switch below
        // assigns no symbols and every turbulence block in the branches is skipped.
        RANSModel turbModel = RANSModel.none;

        boolean addKineticTurbulenceEquation = false;

        boolean wallFunctions = false;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

            TurbulenceProperty turbulent = (TurbulenceProperty) context
                    .getProp(TransportDB.Res.TurbulenceProperty.name());

            turbModel = turbulent.getRansModel(context);
            // Any model other than none turns on the turbulence equations in the feature branches.
            // The wall-function flag is read separately and is passed on to buildStressTensor.
            addKineticTurbulenceEquation = turbModel != RANSModel.none;
            wallFunctions = turbulent.usesWallFunctions(context);

        }

        // Assigns only the symbols the chosen model uses. A model with no case here, such as none,
        // assigns nothing. This must come before the feature branches, because
        // ransVariableEquations and omegaVariableEquations print turbulentKineticEnergy. Only
        // lowRekeps and SA assign reciprocalLength, which periodicConditionEquations later tests
        // for null.
        switch (turbModel) {
            case keps: {
                turbulentKineticEnergy = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false);
                dissipationRate = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, true);
                break;
            }
            case lowRekeps: {
                turbulentKineticEnergy = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false);
                dissipationRate = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTDISSIPATIONRATE, true);
                reciprocalLength = Equation.quantitySymbol(context, PhysicalQuantityID.RECIPROCALLENGTH, false);
                break;
            }
            // SA has no kinetic-energy variable. It gets a viscosity symbol and the
            // reciprocal-length symbol, while its boundary equations print nuTSymbol.
            case SA: {
                kinematicViscosity = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, true);
                reciprocalLength = Equation.quantitySymbol(context, PhysicalQuantityID.RECIPROCALLENGTH, false);
                break;
            }
            case komega: {
                turbulentKineticEnergy = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false);
                specificDissipationRate = Equation.quantitySymbol(context, PhysicalQuantityID.SPECIFICDISSIPATIONRATE, true);
                break;
            }
        }

        // Equations for the Inlet boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.Inlet.name())) {

            // =====================  INLET EQUATIONS  ===================

            EquationSet inlet = boundaryConditionEquations(context, feature, true, compressible, liquid, mixture);
            // Inlet passes in=true, so a normal-velocity condition gets a leading minus and points
            // against the normal. The same condition at an outlet would not.
            addAll(inlet);

            if (addKineticTurbulenceEquation) {

                // At an inlet the turbulence variables are prescribed values, followed by the
                // model's reciprocal-length condition when it has one.
                Equation turbulence = kineticTurbulenceEquation(context, feature);

                add(turbulence);
            }
        }

        // Equations for the high Mach number flow inlet
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.HighMachNumberFlowInlet.name())) {

            // =====================  INLET EQUATIONS  ===================

            // Check if the physics model uses the characteristics BC
            boolean isCharacteristicsBC = feature.getString(TransportDB.Res.FlowCondition.name()).
                    equals(TransportDB.Res.CharacteristicsBased.name());

            // Check if the physics model uses the super sonic flow condition
            final boolean superSonic = feature.getString(TransportDB.Res.FlowCondition.name()).
                    equals(TransportDB.Res.Supersonic.name());

            // Check if the physics model uses the normal direction
            final boolean normalDir = feature.getString(TransportDB.Res.FlowDirection.name()).
                    equals(TransportDB.Res.NormalInflow.name());

            // Check if the physics model uses the total conditions
            final boolean totalCondition = feature.getString(TransportDB.Res.InputState.name()).
                    equals(TransportDB.Res.TotalConditions.name());

            // Fetched only here, because only the high-Mach inlet writes a temperature equation.
            String temperature = Equation.quantitySymbol(context, PhysicalQuantityID.TEMPERATURE, false);

            // 1. Equation for the velocity components in the tangential directions
            // 2. Equation for the velocity component in the normal direction

            Equation velocityEquations = new Equation().text(velocity + " = ");

            // FlowCondition holds a single string that is compared with two different enum names,
            // so the supersonic part and the characteristics part below are never both appended. A
            // supersonic inlet sets the velocity from Ma0 times the speed-of-sound symbol along a
            // chosen direction.
            if (superSonic) {

                if (normalDir) {
                    // With normal inflow the direction is minus the normal, consistent with the
                    // inward sign used for ordinary inlets.
                    velocityEquations.text(" - " + TransportDB.Var.Ma0.symbol() + TransportDB.Var.c_s.symbol() + normalSymbol);
                } else {
                    // Otherwise the direction is nM divided by its norm. For example, nM = (3, 4,
                    // 0) becomes the unit vector (0.6, 0.8, 0) before it is scaled by Ma0 times
                    // the speed of sound.
                    velocityEquations.text(TransportDB.Var.Ma0.symbol() + TransportDB.Var.c_s.symbol()).
                            fraction(TransportDB.Var.nM.symbol(), " | " + TransportDB.Var.nM.symbol() + " | ");
                }

            }
            // The characteristics-based form only states that the velocity depends on the five
            // eigenvalues listed by eigenvalueLabel. The actual relation is given by
            // lambdaDependenceEquation further down.
            if (isCharacteristicsBC)
                velocityEquations.text(velocity + " ( " + eigenvalueLabel() + " ) ");
            // The equation is closed here so that the pressure equation starts as a separate entry
            // in the set.
            add(velocityEquations.endEquation());

            // 3. Equation for the pressure
            // 4. Equation for the temperature

            Equation pressureEquation = new Equation();
            // A supersonic inlet fixes the pressure to the static value p0stat. The
            // characteristics form instead writes the pressure as a function of the eigenvalues.
            if (superSonic) {
                pressureEquation = pressureEquation.text(pressure + " = " + TransportDB.Var.p0stat.symbol());
            }
            if (isCharacteristicsBC) {
                pressureEquation = pressureEquation.text(pressure + " = " + pressure +
                        " ( " + eigenvalueLabel() + ")");
            }
            add(pressureEquation.endEquation());
            // Temperature follows the same pattern as pressure: fixed to T0stat when supersonic,
            // or written as a function of the eigenvalues under the characteristics condition.
            Equation temperatureEquation = new Equation();
            if (superSonic) {
                temperatureEquation = temperatureEquation.text(temperature + " = " + TransportDB.Var.T0stat.symbol());
            }
            if (isCharacteristicsBC) {
                temperatureEquation = temperatureEquation.text(temperature + " = " + temperature +
                        " ( " + eigenvalueLabel() + ")");
            }
            add(temperatureEquation.endEquation());

            // 5. Equation the lambda-dependence
            if (isCharacteristicsBC) {
                // Added only for the characteristics condition, because only that case refers to
                // the eigenvalues. It states that each eigenvalue depends on Ma0, p0stat and
                // T0stat.
                add(lambdaDependenceEquation());
            }

            // 6. Use the total pressure relation
            if (totalCondition) {
                // The total-to-static pressure and temperature relations share one Equation, split
                // across two lines. Both are built from machCorrectionTerm. For example, with
                // gamma 1.4 and Ma0 2, the temperature ratio is 1 + 0.2·4 = 1.8 and the pressure
                // ratio is 1.8 raised to 3.5.
                add(new Equation().append(totalPressureEquation()).newLine().append(totalTemperatureEquation()));
            }

            // 7. Equation for the turbulence model
            if (addKineticTurbulenceEquation) {
                // Uses the same prescribed turbulence values as an ordinary inlet.
                Equation turbulence = kineticTurbulenceEquation(context, feature);
                add(turbulence);
            }

        }

        // Equations for the high Mach number flow outlet boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.HighMachNumberFlowOutlet.name())) {

            // =====================  OUTLET EQUATIONS  ===================

            // Check if the physics model uses the hybrid boundary condition
            boolean hybridOutlet = feature.getString(TransportDB.Res.FlowCondition.name()).
                    equals(TransportDB.Res.HybridOutlet.name());

            // Check if the physics model uses the subsonic flow condition
            boolean subSonicOutlet = feature.getString(TransportDB.Res.FlowCondition.name()).
                    equals(TransportDB.Res.Subsonic.name());


            // 1. Equations for the hybrid boundary condition
            if (hybridOutlet) {
                // The hybrid outlet is one piecewise equation that switches on the sign of Ma0.
                // See hybridOutletEquation.
                Equation hybridEquations = hybridOutletEquation(context, feature);
                add(hybridEquations);
            }

            // 2. Equation for the subsonic flow condition
            if (subSonicOutlet) {
                // A subsonic outlet reuses the standard boundary-condition text with in=false, so
                // the feature's own boundary-condition choice decides what is shown.
                EquationSet subsonicEquations = boundaryConditionEquations(context, feature, false, compressible, liquid, mixture);
                addAll(subsonicEquations);
            }

            //  3. Turbulence equations
            if (addKineticTurbulenceEquation) {

                // Outflow turbulence conditions are zero normal gradients of the transported
                // variables, not prescribed values.
                Equation turbulence = turbulenceFlowEquation(context, feature);

                add(turbulence);
            }

            // Total conditions
            if (hybridOutlet && feature.hasParam(TransportDB.Res.InputState.name())
                    && feature.getString(TransportDB.Res.InputState.name()).equals(TransportDB.Res.TotalConditions.name())) {
                // The hasParam test comes before getString in the condition. Because &&
                // short-circuits, features without an InputState parameter never reach the lookup.
                // Only the pressure relation is added here; the inlet branch also adds the
                // temperature relation.
                add(totalPressureEquation());
            }

        }

        // Equations for the Outlet boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.Outlet.name())) {

            // =====================  OUTLET EQUATIONS  ===================

            EquationSet outlet = boundaryConditionEquations(context, feature, false, compressible, liquid, mixture);
            // An ordinary outlet uses in=false, so any normal-velocity condition points along the
            // normal.
            addAll(outlet);

            if (addKineticTurbulenceEquation) {

                Equation turbulence = turbulenceFlowEquation(context, feature);

                add(turbulence);
            }

        }

        // Equations for the Wall boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.Wall.name())) {

            // Delegates to the static builder, which computes its own velocity and pressure
            // symbols instead of using the instance fields. This lets other code call it without
            // an instance.
            EquationSet wallBoundaryEquations = wallBoundaryEquations(context, feature, compressible, liquid, mixture);

            addAll(wallBoundaryEquations);
        }

        // Equations for the Open Boundary.
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.OpenBoundary.name())) {

            // =====================  OPEN BC EQUATIONS  ===================
            EquationSet openBoundary = boundaryConditionEquations(context, feature, false, compressible, liquid, mixture);
            // An open boundary can carry flow either way, so the velocity and pressure part uses
            // the outlet sign convention.
            addAll(openBoundary);

            if (addKineticTurbulenceEquation) {
                // The turbulence condition here is piecewise on the flow direction. See
                // openBoundaryEquation.
                Equation turbulence = openBoundaryEquation(context, feature);
                add(turbulence);
            }

        }

        // Equations for the Symmetry Fluid boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.SymmetryFluid.name())) {

            // ===============  SYMMETRY EQUATIONS =====================

            EquationSet symmetry = wallStressEquations(context, feature, compressible, liquid,
                    velocity, pressure, turbulentKineticEnergy, nuTSymbol);

            // Symmetry reuses the slip-wall text: zero normal velocity and zero tangential
            // traction. It is fed the instance's velocity, pressure, kinetic-energy and
            // turbulent-viscosity symbols.
            addAll(symmetry);
        }

        // Equations for the Boundary Stress boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.BoundaryStress.name())) {

            // =====================  OPEN BC EQUATIONS  ===================
            EquationSet openBoundary = boundaryConditionEquations(context, feature, false, compressible, liquid, mixture);
            addAll(openBoundary);

            if (addKineticTurbulenceEquation) {

                // TurbBndType is read only when turbulence is active. It picks the open-boundary
                // piecewise form, the inlet's prescribed values or the outlet's zero gradients.
                // Any other value adds no turbulence equation.
                String turbBndType = feature.getParamValue(TransportDB.Res.TurbBndType.name()).getString();

                if (turbBndType.equals(TransportDB.Res.OpenBoundary.name())) {
                    Equation turbulence = openBoundaryEquation(context, feature);
                    add(turbulence);
                } else if (turbBndType.equals(TransportDB.Res.Inlet.name())) {
                    Equation turbulence = kineticTurbulenceEquation(context, feature);
                    add(turbulence);
                } else if (turbBndType.equals(TransportDB.Res.Outlet.name())) {
                    Equation turbulence = turbulenceFlowEquation(context, feature);
                    add(turbulence);
                }


            }

        }

        // Equations for the periodic flow condition
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.PeriodicFlowCondition.name())) {

            // Periodic conditions equate every variable on the source and destination sides.
            EquationSet periodicBoundaryConds = periodicConditionEquations(context, feature, compressible, density);
            addAll(periodicBoundaryConds);
        }


        // Equations for the Fan boundary feature
        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.Fan.name())) {

            // The fan equations are gathered in a local set and added in one addAll at the end.
            EquationSet fanBC = new EquationSet();

            // 1. Equation for the pressure
            Equation pressureEquation = new Equation();
            // The pressure is the averaged pressure Pav minus the pressure jump from the fan's
            // static pressure curve.
            pressureEquation.text(pressure + " = " + TransportDB.Var.Pav.symbol() + " - ");
            pressureEquation.text("\\mathrm{\\Delta } p_{\\textrm{pc}}").endEquation();
            // Only the linear curve option adds a second line, giving p_pc as a function of pnf
            // and V0fd. Other curve options leave the jump without a definition line.
            if (feature.getParamValue(TransportDB.Res.StaticPressureCurve.name()).getString().equals(TransportDB.Res.Linear.name())) {
                pressureEquation.newLine().text("p_{\\textrm{pc}} = ");
                pressureEquation.text(" f ( " + TransportDB.Var.pnf.symbol() + ", " + TransportDB.Var.V0fd.symbol() + " ) ");
            }
            // Added before the stress equation, so the pressure relation is listed first.
            fanBC.add(pressureEquation);

            // 2. No viscous stress equation
            Equation noViscousStress = new Equation(buildStressTensor(
                    false,
                    compressible,
                    addKineticTurbulenceEquation,
                    wallFunctions,
                    false,
                    velocity,
                    pressure,
                    turbulentKineticEnergy) + normalSymbol).text(" = 0 ");
            // The viscous-stress condition sets the stress tensor times the normal to zero. It is
            // built with the liquid flag false, whatever the phase.
            fanBC.add(noViscousStress);

            addAll(fanBC);

        }

        if (feature.getApplfeatureID().toString().equals(TransportDB.Res.InteriorWall.name())) {
            // Interior walls have fluid on both sides, so the static builder writes each condition
            // twice, once with the "u" suffix and once with "d".
            EquationSet interiorWall = interiorWallEquations(context, feature, compressible, liquid, mixture);

            addAll(interiorWall);
        }
    }


    /**
     * Prescribed turbulence values for inflow. The model is re-read from the context instead of
     * coming from the constructor. Without a TurbulenceProperty, or with model none, the result
     * holds only what reciprocalLengthEquation adds, which is nothing for none.
     */
    protected Equation kineticTurbulenceEquation(AppContext context, PhysicsFeature feature) {

        RANSModel turbModel = RANSModel.none;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbModel = ((TurbulenceProperty) context.
                    getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
        }

        Equation kineticTurbulenceEq = new Equation();

        // keps and lowRekeps share the k-epsilon inflow values. SA prescribes the turbulent
        // viscosity and komega uses the k-omega values. A model with no case leaves the equation
        // empty.
        switch (turbModel) {
            case keps: {
                kineticTurbulenceEq.append(ransVariableEquations(feature));
                break;
            }
            case lowRekeps: {
                kineticTurbulenceEq.append(ransVariableEquations(feature));
                break;
            }
            case SA: {
                kineticTurbulenceEq.append(nutildeEquation());
                break;
            }
            case komega: {
                kineticTurbulenceEq.append(omegaVariableEquations(feature));
                break;
            }
        }

        // Appends the non-wall reciprocal-length condition. For lowRekeps and SA this is a new
        // line with a zero normal gradient of the reciprocal length; for other models nothing is
        // added. For example, SA gives "nu = nutilde0" followed by that gradient line.
        kineticTurbulenceEq.append(reciprocalLengthEquation(context, false));

        return kineticTurbulenceEq;
    }


    /**
     * The outflow counterpart of kineticTurbulenceEquation: every transported turbulence variable
     * gets a zero normal gradient instead of a prescribed value.
     */
    protected Equation turbulenceFlowEquation(AppContext context, PhysicsFeature feature) {

        RANSModel turbModel = RANSModel.none;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbModel = ((TurbulenceProperty) context.
                    getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
        }

        Equation turbEq = new Equation();

        switch (turbModel) {
            case keps: {
                // k and epsilon are chained with newLine, so both conditions appear inside one
                // Equation on separate lines.
                turbEq.append(zeroDerivativeEquation(turbulentKineticEnergy).newLine().append(zeroDerivativeEquation(epsilonSymbol)));
                break;
            }
            case lowRekeps: {
                turbEq.append(zeroDerivativeEquation(turbulentKineticEnergy).newLine().append(zeroDerivativeEquation(epsilonSymbol)));
                break;
            }
            case SA: {
                // SA transports a single variable, so there is one gradient condition.
                turbEq.append(zeroDerivativeEquation(nuTSymbol));
                break;
            }
            case komega: {
                turbEq.append(zeroDerivativeEquation(turbulentKineticEnergy).newLine().append(zeroDerivativeEquation(omegaSymbol)));
                break;
            }
        }

        // As at an inlet, the reciprocal-length gradient line is added only for lowRekeps and SA.
        turbEq.append(reciprocalLengthEquation(context, false));

        return turbEq;
    }

    /**
     * Combines the outflow and inflow turbulence conditions into one piecewise expression, chosen
     * by the sign of velocity dot normal.
     */
    private Equation openBoundaryEquation(AppContext context, PhysicsFeature feature) {

        RANSModel turbModel = RANSModel.none;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

            turbModel = ((TurbulenceProperty) context.
                    getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);
        }

        // Both parts start empty. With model none, the piecewise table below is still written, but
        // its condition cells are empty.
        Equation zeroDerivative = new Equation();
        Equation kineticTurbulenceEq = new Equation();

        switch (turbModel) {
            case keps: {
                zeroDerivative = zeroDerivativeEquation(turbulentKineticEnergy).newLine().append(zeroDerivativeEquation(epsilonSymbol));
                // This is the same prescribed-value text that kineticTurbulenceEquation uses for
                // an inlet.
                kineticTurbulenceEq = ransVariableEquations(feature);
                break;
            }
            case lowRekeps: {
                zeroDerivative = zeroDerivativeEquation(turbulentKineticEnergy).newLine().append(zeroDerivativeEquation(epsilonSymbol));
                kineticTurbulenceEq = ransVariableEquations(feature);
                break;
            }
            case SA: {
                zeroDerivative = zeroDerivativeEquation(nuTSymbol);
                kineticTurbulenceEq = nutildeEquation();
                break;
            }
            case komega: {
                zeroDerivative = zeroDerivativeEquation(turbulentKineticEnergy).newLine().append(zeroDerivativeEquation(omegaSymbol));
                kineticTurbulenceEq = omegaVariableEquations(feature);
                break;
            }
        }

        Equation turbEq = new Equation();

        // Writes a LaTeX cases block: a left brace and a two-column array. Row one holds the
        // zero-gradient part when u·n ≥ 0, the direction the inlet minus-sign convention treats as
        // outflow. Row two holds the prescribed values when u·n < 0.
        turbEq.text(" \\left\\{");
        turbEq.text("\\begin{array}{cl} ");
        turbEq.text(" \\quad ").append(zeroDerivative).text(" \\quad ").text(" & ");
        turbEq.text("\\mathrm{if} \\quad " + velocity + " \\cdot{} "
                + VariableDB.ApiVar.normal.symbol() + " \\geq 0").text(" \\\\ ");
        turbEq.text(" \\quad ").append(kineticTurbulenceEq).text(" \\quad ");
        turbEq.text(" & ");
        turbEq.text("\\mathrm{if} \\quad " + velocity + " \\cdot{} "
                + VariableDB.ApiVar.normal.symbol() + " < 0");
        turbEq.text("\\end{array} \\right. ");

        // The reciprocal-length line goes after the closing brace, so it applies whatever the flow
        // direction.
        turbEq.append(reciprocalLengthEquation(context, false));

        return turbEq;
    }


    /**
     * Pairs each variable's value on the source side with its value on the destination side. It
     * returns one equation for laminar flow and two when a RANS model is active.
     */
    private EquationSet periodicConditionEquations(AppContext context, PhysicsFeature feature,
                                                   boolean compressible, String density) {

        RANSModel turbModel = RANSModel.none;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            turbModel = ((TurbulenceProperty) context.
                    getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);

        }

        EquationSet periodicEquations = new EquationSet();

        // 1. Equations for the velocity and the pressure, source side equal to destination side.
        // ------------------------------------------------------------------
        String s = "_{\\textrm{source}}";
        // These subscripts tag the two sides. For example, the pressure line becomes p with a
        // "source" subscript equal to p with a "dest" subscript.
        String d = "_{\\textrm{dest}}";

        // Velocity
        Equation velocityEquation = new Equation();
        // Velocity and pressure share one Equation on two lines, so they are listed as a single
        // entry.
        velocityEquation.text(velocity + s + " = " + velocity + d).newLine();
        velocityEquation.text(pressure + s + " = " + pressure + d).endEquation();
        periodicEquations.add(velocityEquation);

        // 2. Turbulence equations
        // -----------------------
        Equation turbulenceEquations = new Equation();
        // Each model equates its own transported variables. keps and lowRekeps both use k and
        // epsilon, SA uses the turbulent viscosity and komega uses k and omega.
        switch (turbModel) {
            case keps: {
                turbulenceEquations.text(turbulentKineticEnergy + s + " = " + turbulentKineticEnergy + d).newLine().text(epsilonSymbol + s + " = " + epsilonSymbol + d);
                break;
            }
            case lowRekeps: {
                turbulenceEquations.text(turbulentKineticEnergy + s + " = " + turbulentKineticEnergy + d).newLine().text(epsilonSymbol + s + " = " + epsilonSymbol + d);
                break;
            }
            case SA: {
                turbulenceEquations.text(nuTSymbol + s + " = " + nuTSymbol + d);
                break;
            }
            case komega: {
                turbulenceEquations.text(turbulentKineticEnergy + s + " = " + turbulentKineticEnergy + d).newLine().text(omegaSymbol + s + " = " + omegaSymbol + d);
                break;
            }
        }

        // The turbulence entry is added only for a RANS model. The null test matters because the
        // constructor assigns reciprocalLength only for lowRekeps and SA, so only those models get
        // the reciprocal-length line.
        if (turbModel != RANSModel.none) {
            if (reciprocalLength != null)
                turbulenceEquations.newLine().text(reciprocalLength + s + " = " + reciprocalLength + d);
            turbulenceEquations.endEquation();
            periodicEquations.add(turbulenceEquations);
        }

        return periodicEquations;
    }


    /**
     * Writes the slip condition: no flow through the boundary and no tangential traction. It is
     * static and takes its symbols as arguments, so the symmetry branch and the slip wall can
     * share it with their own symbols. The turbulence settings are re-read from the context.
     */
    protected static EquationSet wallStressEquations(AppContext context, PhysicsFeature feature,
                                                     boolean compressible, boolean liquid,
                                                     String velocity, String pressure,
                                                     String kineticEnergy, String nuTSymbol) {

        RANSModel turbModel = RANSModel.none;

        boolean addKineticTurbulenceEquation = false;

        boolean wallFunctions = false;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

            TurbulenceProperty turbulent = (TurbulenceProperty) context
                    .getProp(TransportDB.Res.TurbulenceProperty.name());

            turbModel = turbulent.getRansModel(context);
            addKineticTurbulenceEquation = turbModel != RANSModel.none;
            wallFunctions = turbulent.usesWallFunctions(context);
        }

        EquationSet wallBndEquations = new EquationSet();

        // =====================  NORMAL VELOCITY EQUATION  ===================

        Equation normalVelocity = new Equation();

        // The first line forces u·n = 0. The second removes the normal part of K, so its
        // tangential part must vanish. For example, with n = (0, 0, 1) and K = (a, b, c), the
        // tangential part is (a, b, 0).
        normalVelocity.text(velocity + " \\cdot{} " + normalSymbol + " = 0").endEquation().newLine();
        normalVelocity.text("\\mathbf{K} - ( \\mathbf{K} \\cdot{} " + normalSymbol + ")"
                + "\\," + normalSymbol);
        normalVelocity.text(" = " + zeroVector);

        wallBndEquations.add(normalVelocity);

        // =======  NORMAL DERIVATIVE OF THE TANGENTIAL VELOCITY EQUATION  ======

        Equation tangentialVelocity = new Equation();
        // K is the stress expression from buildStressTensor multiplied by the normal. The
        // turbulence and wall-function flags read above decide the stress terms that appear in it.
        tangentialVelocity.text("\\mathbf{K} = " + buildStressTensor(
                false,
                false,
                addKineticTurbulenceEquation,
                wallFunctions,
                liquid,
                velocity,
                pressure,
                kineticEnergy) + "\\," + normalSymbol);

        wallBndEquations.add(tangentialVelocity);

        // =====================  TURBULENT VARIABLES EQUATIONS  ===================

        Equation turbulenceWallBcs = new Equation();

        // Each model gets zero normal gradients of its variables. For keps, lowRekeps and SA,
        // reciprocalLengthEquation is appended to the same Equation after it is placed in the set.
        // It adds a line only for lowRekeps and SA, and komega gets none.
        switch (turbModel) {

            case keps: {

                turbulenceWallBcs.append(zeroDerivativeEquation(kineticEnergy)).newLine().append(zeroDerivativeEquation(epsilonSymbol));

                wallBndEquations.add(turbulenceWallBcs);

                turbulenceWallBcs.append(reciprocalLengthEquation(context, false));

                break;
            }
            case lowRekeps: {

                turbulenceWallBcs.append(zeroDerivativeEquation(kineticEnergy)).newLine().append(zeroDerivativeEquation(epsilonSymbol));

                wallBndEquations.add(turbulenceWallBcs);

                turbulenceWallBcs.append(reciprocalLengthEquation(context, false));

                break;
            }
            case SA: {

                turbulenceWallBcs.append(zeroDerivativeEquation(nuTSymbol));

                wallBndEquations.add(turbulenceWallBcs);

                turbulenceWallBcs.append(reciprocalLengthEquation(context, false));

                break;
            }
            case komega: {

                turbulenceWallBcs.append(zeroDerivativeEquation(kineticEnergy)).newLine().append(zeroDerivativeEquation(omegaSymbol));

                wallBndEquations.add(turbulenceWallBcs);

                break;
            }
            default: {
                break;
            }
        }

        return wallBndEquations;
    }


    /**
     * Creates the strong form PDE boundary equations for the Wall node.
     */
    public static EquationSet wallBoundaryEquations(AppContext context, PhysicsFeature feature,
                                                    boolean compressible, boolean liquid, boolean mixture) {

        // BC types not handled below return this set empty. The option is read from the parameter
        // whose name boundaryConditionType picks for the phase.
        EquationSet wallBoundaryEquations = new EquationSet();

        // Get the boundary condition type
        String boundaryCondition = feature.getString(boundaryConditionType(liquid, mixture).name());

        // One shared Equation is used for the velocity conditions of the NoSlip and SlidingWall
        // branches.
        Equation continuityEquation = new Equation();
        String viscosity = viscositySymbol(liquid);

        // The turbulence equations for the wall boundary condition
        TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;

        boolean addKineticTurbulenceEquation = false;

        boolean wallFunctions = false;

        boolean useRoughness = false;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

            TurbulenceProperty turbulent = (TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name());

            turbModel = turbulent.getRansModel(context);
            addKineticTurbulenceEquation = turbModel != TurbModelEnum.RANSModel.none;
            wallFunctions = turbulent.usesWallFunctions(context);
            // useRoughness takes the same value as wallFunctions. As a result, the plain no-slip
            // equation (velocity equal to zero) is written only when wall functions are off.
            useRoughness = turbulent.usesWallFunctions(context);
        }

        // These dimension flags are used only by the sliding wall. in2D excludes axisymmetric
        // models, which are tested separately.
        final boolean in3D = context.getSDimMax() == 3;
        final boolean isAxisymmetric = context.isAxisymmetric();
        final boolean in2D = context.getSDimMax() == 2 && !context.isAxisymmetric();

        String velocity = velocitySymbolFor(context, liquid);
        String pressure = Equation.quantitySymbol(context, PhysicalQuantityID.PRESSURE, false);

        // Stays empty unless wall functions are on or the model is lowRekeps. Those are the cases
        // whose wall equations print a kinetic-energy symbol.
        String kineticEnergy = "";
        if (wallFunctions || turbModel == TurbModelEnum.RANSModel.lowRekeps)
            kineticEnergy = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false);

        // This local symbol shadows the inherited one and is passed into wallStressEquations for
        // the slip case.
        String nuTSymbol = "\\nu^{\\textrm{t}}";

        String density = densitySymbol(liquid);

        // ---------  EQUATION FOR FLUID WALL  ---------
        if (boundaryCondition.equals(TransportDB.Res.Slip.name())) {

            // Symmetry equations begin
            EquationSet symmetry = wallStressEquations(context, feature, compressible, liquid,
                    velocity, pressure, kineticEnergy, nuTSymbol);

            // A slip wall is written exactly like a symmetry boundary.
            wallBoundaryEquations.addAll(symmetry);

        } else if (boundaryCondition.equals(TransportDB.Res.NoSlip.name())) {

            // ============ NOSLIP ========
            // 1. tangential component of velocity is zero
            // 2. normal component of velocity is zero

            if (!useRoughness) {
                // Only without wall functions. With wall functions, the velocity is governed by
                // the wall-function traction condition below instead.
                continuityEquation.text(velocity + " = " + zeroVector).endEquation();
                wallBoundaryEquations.add(continuityEquation);
            }

            // Turbulent conditions
            switch (turbModel) {

                case keps: {

                    // appendSubscript inserts "tang" into an existing textrm subscript or adds a
                    // new one. For example, "u" becomes u_{\textrm{tang}}.
                    String tangentialVelocity = appendSubscript(velocity, "tang");

                    // Normal velocity
                    continuityEquation.text(velocity + " \\cdot{} " + normalSymbol + " = 0 ").endEquation();
                    // With wall functions, only the normal velocity is set to zero; the tangential
                    // velocity is left to the traction condition.
                    wallBoundaryEquations.add(continuityEquation);

                    // ==== Tangential component of <tau dot n> ======

                    Equation tauDotNComponent = new Equation();

                    tauDotNComponent.text(buildStressTensor(
                            false,
                            compressible,
                            addKineticTurbulenceEquation,
                            wallFunctions,
                            liquid,
                            velocity,
                            pressure,
                            kineticEnergy) + normalSymbol);
                    tauDotNComponent.text(" = ").beginGroup();
                    // The wall-function traction: stress times normal equals minus density times
                    // u_tau over delta_w+ times the tangential velocity. beginGroup and endGroup
                    // wrap the right-hand side.
                    tauDotNComponent.text(" - " + density).fraction(TransportDB.Var.u_tau.symbol(), TransportDB.Var.d_w_plus.symbol()).text(tangentialVelocity);
                    tauDotNComponent.endGroup();

                    wallBoundaryEquations.add(tauDotNComponent);

                    // ======== tangential velocity ========

                    Equation tangetialVelocityEquation = new Equation();
                    // The tangential velocity is the velocity minus its normal component.
                    // projectionEquation writes this form.
                    tangetialVelocityEquation.text(tangentialVelocity + " = ").append(projectionEquation(velocity));

                    wallBoundaryEquations.add(tangetialVelocityEquation);

                    // ============= Turbulence variables equations ========

                    Equation zeroDerivativeHeatEquation = new Equation();

                    zeroDerivativeHeatEquation.append(zeroDerivativeEquation(kineticEnergy)).newLine();
                    zeroDerivativeHeatEquation.beginGroup();

                    // This block is repeated in the komega case. Within the keps case only the
                    // epsilon line can run, while the komega copy always takes the omega line.
                    if (turbModel == TurbModelEnum.RANSModel.keps) {

                        // Wall value of epsilon: minus density times C_mu times k squared, divided
                        // by kappa_v times delta_w+ times the viscosity symbol.
                        zeroDerivativeHeatEquation.text(epsilonSymbol + " = - " + density).fraction(TransportDB.Var.C_mu.symbol() + " " + kineticEnergy + "^2",
                                TransportDB.Var.kappav.symbol() + TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");

                    } else {

                        zeroDerivativeHeatEquation.text(omegaSymbol + " = - " + density).fraction(kineticEnergy, TransportDB.Var.kappav.symbol() +
                                TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");
                    }

                    zeroDerivativeHeatEquation.endGroup();

                    wallBoundaryEquations.add(zeroDerivativeHeatEquation);

                    break;
                }
                case lowRekeps: {
                    // A low-Reynolds wall sets k to zero and gives epsilon as a wall limit. See
                    // lowReEquations.
                    Equation lowReKeps = lowReEquations(context, kineticEnergy, epsilonSymbol, density, viscosity);
                    wallBoundaryEquations.add(lowReKeps);
                    break;
                }
                case SA: {
                    // SA sets the turbulent viscosity to zero at the wall and adds the wall form
                    // of the reciprocal length.
                    Equation zeroDerivativeNuEquation = nutildeWallEquation(context);
                    wallBoundaryEquations.add(zeroDerivativeNuEquation);
                    break;
                }
                case komega: {

                    String tangentialVelocity = appendSubscript(velocity, "tang");


                    // Normal velocity
                    continuityEquation.text(velocity + " \\cdot{} " + normalSymbol + " = 0 ").endEquation();
                    wallBoundaryEquations.add(continuityEquation);

                    // ==== Tangential component of <tau dot n> ======

                    Equation tauDotNComponent = new Equation();

                    tauDotNComponent.text(buildStressTensor(
                            false,
                            compressible,
                            addKineticTurbulenceEquation,
                            wallFunctions,
                            liquid,
                            velocity,
                            pressure,
                            kineticEnergy) + normalSymbol);
                    tauDotNComponent.text(" = ").beginGroup();
                    tauDotNComponent.text(" - " + density).fraction(TransportDB.Var.u_tau.symbol(), TransportDB.Var.d_w_plus.symbol()).text(tangentialVelocity);
                    tauDotNComponent.endGroup();

                    wallBoundaryEquations.add(tauDotNComponent);

                    // ======== tangential velocity ========

                    Equation tangetialVelocityEquation = new Equation();
                    tangetialVelocityEquation.text(tangentialVelocity + " = ").append(projectionEquation(velocity));

                    wallBoundaryEquations.add(tangetialVelocityEquation);

                    // ============= Turbulence variables equations ========

                    Equation zeroDerivativeHeatEquation = new Equation();

                    zeroDerivativeHeatEquation.append(zeroDerivativeEquation(kineticEnergy)).newLine();
                    zeroDerivativeHeatEquation.beginGroup();

                    if (turbModel == TurbModelEnum.RANSModel.keps) {

                        zeroDerivativeHeatEquation.text(epsilonSymbol + " = - " + density).fraction(TransportDB.Var.C_mu.symbol() + " " + kineticEnergy + "^2",
                                TransportDB.Var.kappav.symbol() + TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");

                    } else {

                        zeroDerivativeHeatEquation.text(omegaSymbol + " = - " + density).fraction(kineticEnergy, TransportDB.Var.kappav.symbol() +
                                TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");
                    }

                    zeroDerivativeHeatEquation.endGroup();

                    wallBoundaryEquations.add(zeroDerivativeHeatEquation);

                    break;

                }
                default:

                    break;
            }

        } else if (boundaryCondition.equals(TransportDB.Res.SlidingWall.name())) {

            // "0" remains the wall velocity when the model is neither 2D, axisymmetric nor 3D. In
            // that case the shared equation gets only its endEquation call.
            String uWall = "0";

            if (in2D || isAxisymmetric) {
                // In 2D and axisymmetric models, the wall velocity is a scalar along the tangent:
                // zero normal velocity, and tangential velocity equal to the uvw symbol.
                uWall = TransportDB.Var.uvw.symbol();
                continuityEquation.text(velocity + " \\cdot{} " + normalSymbol + " = 0").newLine();
                continuityEquation.text(velocity + " \\cdot{} " + tangentialSymbol + " = " + uWall);
            } else {
                if (in3D) {

                    // In 3D, the wall-velocity symbol is relabelled by replacing each "w" with
                    // "w,proj". For example, "u_w" would become "u_w,proj". The velocity is then
                    // set to the wall velocity projected onto the wall plane and rescaled to the
                    // original speed.
                    uWall = TransportDB.Var.uwall.symbol().replace("w", "w,proj");
                    continuityEquation.text(velocity + " = " + uWall + " = ").append(wallProjectionEquation());

                }
            }

            continuityEquation.endEquation();
            // The sliding-wall velocity condition is added only without wall functions. With wall
            // functions, the relative-velocity conditions below take its place.
            if (!wallFunctions)
                wallBoundaryEquations.add(continuityEquation);

            // Turbulent conditions
            Equation stressEquations = new Equation();
            switch (turbModel) {

                case keps: {

                    // With wall functions, the traction uses the velocity relative to the moving
                    // wall, and its tangential part, instead of the absolute velocity.
                    String relativeVelocity = appendSubscript(velocity, "rel");
                    String tangentialRelativeVelocity = appendSubscript(velocity, "rel, tang");

                    // Normal velocity
                    stressEquations.text(relativeVelocity + " \\cdot{} " + normalSymbol + " = 0 ").endEquation();
                    wallBoundaryEquations.add(stressEquations);

                    // ==== Tangential component of <tau dot n> ======

                    Equation tauDotNComponent = new Equation();

                    tauDotNComponent.text(buildStressTensor(
                            false,
                            compressible,
                            addKineticTurbulenceEquation,
                            wallFunctions,
                            liquid,
                            velocity,
                            pressure,
                            kineticEnergy) + normalSymbol);
                    tauDotNComponent.text(" = ").beginGroup();
                    tauDotNComponent.text(" - " + density).fraction(TransportDB.Var.u_tau.symbol(), TransportDB.Var.d_w_plus.symbol());
                    // Same traction form as the no-slip wall, applied to the tangential relative
                    // velocity.
                    tauDotNComponent.text(tangentialRelativeVelocity).endGroup();

                    wallBoundaryEquations.add(tauDotNComponent);

                    // ======== tangential relative velocity ========

                    Equation tangetialVelocityEquation = new Equation();
                    // Defines the relative velocity as velocity minus wall velocity, then gives
                    // the wall velocity from wallProjectionEquation.
                    tangetialVelocityEquation.text(relativeVelocity + " = " + velocity + " - " + uWall).newLine();
                    tangetialVelocityEquation.text(uWall + " = ").append(wallProjectionEquation());

                    wallBoundaryEquations.add(tangetialVelocityEquation);

                    Equation tangentialEquation = new Equation();
                    // The tangential relative velocity is the relative velocity with its normal
                    // component removed.
                    tangentialEquation.text(tangentialRelativeVelocity + " = ").append(projectionEquation(relativeVelocity));

                    wallBoundaryEquations.add(tangentialEquation);

                    // ============= Turbulence variables equations ========

                    Equation zeroDerivativeHeatEquation = new Equation();

                    zeroDerivativeHeatEquation.append(zeroDerivativeEquation(kineticEnergy)).newLine();
                    zeroDerivativeHeatEquation.beginGroup();

                    if (turbModel == TurbModelEnum.RANSModel.keps) {

                        zeroDerivativeHeatEquation.text(epsilonSymbol + " = - " + density).fraction(TransportDB.Var.C_mu.symbol() + " " + kineticEnergy + "^2",
                                TransportDB.Var.kappav.symbol() + TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");

                    } else {

                        zeroDerivativeHeatEquation.text(omegaSymbol + " = - " + density).fraction(kineticEnergy, TransportDB.Var.kappav.symbol() +
                                TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");
                    }

                    zeroDerivativeHeatEquation.endGroup();

                    wallBoundaryEquations.add(zeroDerivativeHeatEquation);

                    break;
                }
                case lowRekeps: {

                    // A low-Reynolds model writes the same wall conditions for sliding and fixed
                    // walls, because its equations involve no velocity.
                    Equation lowReKeps = lowReEquations(context, kineticEnergy, epsilonSymbol, density, viscosity);
                    wallBoundaryEquations.add(lowReKeps);

                    break;
                }
                case SA: {

                    Equation zeroDerivativeNuEquation = nutildeWallEquation(context);
                    wallBoundaryEquations.add(zeroDerivativeNuEquation);

                    break;
                }
                case komega: {

                    // komega repeats the keps sliding-wall conditions and switches to the omega
                    // line in the shared turbulence block.
                    String relativeVelocity = appendSubscript(velocity, "rel");
                    String tangentialRelativeVelocity = appendSubscript(velocity, "rel, tang");
                    // Normal velocity
                    stressEquations.text(relativeVelocity + " \\cdot{} " + normalSymbol + " = 0 ").endEquation();
                    wallBoundaryEquations.add(stressEquations);

                    // ==== Tangential component of <tau dot n> ======

                    Equation tauDotNComponent = new Equation();

                    tauDotNComponent.text(buildStressTensor(
                            false,
                            compressible,
                            addKineticTurbulenceEquation,
                            wallFunctions,
                            liquid,
                            velocity,
                            pressure,
                            kineticEnergy) + normalSymbol);
                    tauDotNComponent.text(" = ").beginGroup();
                    tauDotNComponent.text(" - " + density).fraction(TransportDB.Var.u_tau.symbol(), TransportDB.Var.d_w_plus.symbol());
                    tauDotNComponent.text(tangentialRelativeVelocity).endGroup();

                    wallBoundaryEquations.add(tauDotNComponent);

                    // ======== tangential velocity ========

                    Equation tangetialVelocityEquation = new Equation();
                    tangetialVelocityEquation.text(relativeVelocity + " = " + velocity + " - " + uWall).newLine();
                    tangetialVelocityEquation.text(uWall + " = ").append(wallProjectionEquation());

                    wallBoundaryEquations.add(tangetialVelocityEquation);

                    Equation tangentialEquation = new Equation();
                    tangentialEquation.text(tangentialRelativeVelocity + " = ").append(projectionEquation(relativeVelocity));

                    wallBoundaryEquations.add(tangentialEquation);

                    // ============= Turbulence variables equations ========

                    Equation zeroDerivativeHeatEquation = new Equation();

                    zeroDerivativeHeatEquation.append(zeroDerivativeEquation(kineticEnergy)).newLine();
                    zeroDerivativeHeatEquation.beginGroup();

                    if (turbModel == TurbModelEnum.RANSModel.keps) {

                        zeroDerivativeHeatEquation.text(epsilonSymbol + " = - " + density).fraction(TransportDB.Var.C_mu.symbol() + " " + kineticEnergy + "^2",
                                TransportDB.Var.kappav.symbol() + TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");

                    } else {

                        zeroDerivativeHeatEquation.text(omegaSymbol + " = - " + density).fraction(kineticEnergy, TransportDB.Var.kappav.symbol() +
                                TransportDB.Var.d_w_plus.symbol() + " { " + viscosity + "}");
                    }

                    zeroDerivativeHeatEquation.endGroup();

                    wallBoundaryEquations.add(zeroDerivativeHeatEquation);

                    break;
                }
                default:
                    break;
            }

        } else if (boundaryCondition.equals(TransportDB.Res.MovingWall.name())) {

            // ========== Add moving wall boundary equations  ======
            wallBoundaryEquations.addAll(new WallTurbulenceEquations(context, compressible, false, viscosity, density, ""));


        } else if (boundaryCondition.equals(TransportDB.Res.LeakingWall.name())) {

            Equation velocityEquation = new Equation();
            // A leaking wall prescribes the whole velocity vector as the leakage velocity.
            velocityEquation.text(velocity + " = " + TransportDB.Var.uleak.symbol()).endEquation();

            wallBoundaryEquations.add(velocityEquation);

        } else if (boundaryCondition.equals(TransportDB.Res.ElectroosmoticVelocity.name())) {

            // ---------  FULLY DEVELOPED ELECTROOSMOTIC VELOCITY  ---------
            Equation velocityEquation = new Equation();
            // Electroosmotic slip: velocity equals the mobility times the tangential electric
            // field.
            velocityEquation.text(velocity + " = " + TransportDB.Var.mueo.symbol() + TransportDB.Var.E.symbol() +
                    "_{\\textrm{t}}").endEquation().newLine();

            // The mobility line appears only when zeta is active. It gives minus relative
            // permittivity times vacuum permittivity times zeta, divided by the viscosity.
            if (feature.isActive(TransportDB.Var.zeta.name()))
                velocityEquation.text(TransportDB.Var.mueo.symbol() + " = - \\;").fraction(TransportDB.Var.epsilonr.symbol() + "\\epsilon_{\\textrm{0}}" + TransportDB.Var.zeta.symbol(), viscosity).newLine();

            // The tangential field is the field with its normal component removed.
            velocityEquation.text(TransportDB.Var.E.symbol() + "_{\\textrm{t}}" + " = ").append(projectionEquation(TransportDB.Var.E.symbol()));

            wallBoundaryEquations.add(velocityEquation);

        } else if (boundaryCondition.equals(TransportDB.Res.SlipVelocity.name())) {

            // ---------  SLIP VELOCITY  ---------
            Equation velocityEquation = new Equation();
            // The left side is velocity minus the tangential wall velocity. The wall-velocity
            // symbol gets "w,t" in place of each "w".
            velocityEquation.text(velocity + " -  " + TransportDB.Var.uwall.symbol().replace("w", "w,t") + " = ");

            // Check for viscous slip option
            if (feature.getParamValue(TransportDB.Res.UseViscousSlip.name()).getString().equals("1"))
                velocityEquation.fraction(TransportDB.Var.Ls.symbol(), viscosity).text("\\tau_{\\textrm{n,t}} ");
            // Check for thermal creep option
            if (feature.getParamValue(TransportDB.Res.UseThermalCreep.name()).getString().equals("1")) {
                // Add a plus sign if the viscous slip is also added.
                if (feature.getParamValue(TransportDB.Res.UseViscousSlip.name()).getString().equals("1"))
                    velocityEquation.text(" + ");
                // Thermal creep term: sigmat times viscosity, divided by density times T, applied
                // to the tangential gradient of T. When viscous slip is on as well, a plus sign
                // joins it to the viscous-slip term.
                velocityEquation.fraction(TransportDB.Var.sigmat.symbol() + viscosity,
                        density + " " + TransportDB.Var.T.symbol()).nabla("", "\\textrm{t}");
                velocityEquation.text(TransportDB.Var.T.symbol());
            } else {
                // Set equal to zero if options are not added.
                if (!feature.getParamValue(TransportDB.Res.UseViscousSlip.name()).getString().equals("1") &&
                        !feature.getParamValue(TransportDB.Res.UseThermalCreep.name()).getString().equals("1"))
                    velocityEquation.text(zeroVector);
            }

            // Special option: Maxwell's model. Viscous slip must be added.
            if (feature.getParamValue(TransportDB.Res.UseViscousSlip.name()).getString().equals("1")) {
                // Maxwell's model defines the slip length as (2 − alphav)/alphav times lambda. For
                // example, alphav = 1 gives Ls = lambda.
                if (feature.getParamValue(TransportDB.Res.SlipLengthOption.name()).getString().equals(TransportDB.Res.Maxwellsmodel.name())) {
                    velocityEquation.newLine().text(TransportDB.Var.Ls.symbol() + " = ");
                    velocityEquation.text("\\left(").fraction("2 - " + TransportDB.Var.alphav.symbol(), TransportDB.Var.alphav.symbol()).text("\\right)").
                            text(TransportDB.Var.lambda.symbol());
                }
            }

            // The slip equation, including any slip-length line, is closed before the projection
            // equations are built.
            velocityEquation.endEquation();

            wallBoundaryEquations.add(velocityEquation);

            // Velocity projection
            Equation projectionEquation = new Equation();
            // The tangential wall velocity is the wall velocity minus its normal component.
            projectionEquation.text(TransportDB.Var.uwall.symbol().replace("w", "w,t") + " = ");
            projectionEquation.append(projectionEquation(TransportDB.Var.uwall.symbol()));

            // =============  THERMAL SLIP BOUNDARY CONDITIONS  =============
            if (feature.isActive(TransportDB.Var.sigmat.name())) { // Thermal slip is on
                // Thermal creep slip velocity
                projectionEquation.newLine();
                // When sigmat is active, a line defines the tangential temperature gradient as the
                // projected gradient of T.
                projectionEquation.nabla("", "\\textrm{t}").text(TransportDB.Var.T.symbol() + " = ");
                projectionEquation.append(projectionEquation(
                        "\\nabla " + TransportDB.Var.T.symbol()));
            }

            wallBoundaryEquations.add(projectionEquation);

        }

        return wallBoundaryEquations;
    }


    /**
     * Same structure as wallBoundaryEquations, but each condition is written once for the "u" side
     * and once for the "d" side. Only Slip, NoSlip and MovingWall are handled; any other option
     * returns an empty set.
     */
    public static EquationSet interiorWallEquations(AppContext context, PhysicsFeature feature,
                                                    boolean compressible, boolean liquid, boolean mixture) {

        EquationSet interiorWallEquations = new EquationSet();

        // Get the boundary condition type
        String boundaryCondition = feature.getString(boundaryConditionType(liquid, mixture).name());

        Equation continuityEquation = new Equation();
        String viscosity = viscositySymbol(liquid);

        // The turbulence equations for the interior wall boundary condition

        TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;

        boolean addKineticTurbulenceEquation = false;

        boolean wallFunctions = false;

        boolean useRoughness = false;

        // Always true here. It is passed to buildStressTensorWithTurbulence and
        // WallTurbulenceEquations so they render two-sided forms.
        boolean twoSidedWall = true;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

            TurbulenceProperty turbulent = (TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name());

            turbModel = turbulent.getRansModel(context);
            addKineticTurbulenceEquation = turbModel != RANSModel.none;
            wallFunctions = turbulent.usesWallFunctions(context);
            useRoughness = turbulent.usesWallFunctions(context);

        }

        String velocity = velocitySymbolFor(context, liquid);
        String pressure = Equation.quantitySymbol(context, PhysicalQuantityID.PRESSURE, false);

        // Side tags passed as the reference argument. They end up in subscripts such as the
        // reciprocal length with a "u" subscript.
        String u = "u";
        String d = "d";

        // Side-specific kinetic energies, empty unless wall functions are on or the model is
        // lowRekeps, as on a one-sided wall.
        String kineticEnergyUp = "";
        String kineticEnergyDown = "";
        if (wallFunctions || turbModel == TurbModelEnum.RANSModel.lowRekeps) {

            kineticEnergyUp = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false)
                    + "_\\textrm{u}";
            kineticEnergyDown = Equation.quantitySymbol(context, PhysicalQuantityID.TURBULENTKINETICENERGY, false)
                    + "_\\textrm{d}";
        }

        String velocityUp = velocity + "_\\textrm{u}";
        String velocityDown = velocity + "_\\textrm{d}";

        String nuT = "\\nu^{\\textrm{t}}";
        String nuTUp = nuT + "_\\textrm{u}";
        String nuTDown = nuT + "_\\textrm{d}";

        String density = densitySymbol(liquid);

        String densityUp = density + "_\\textrm{u}";
        String densityDown = density + "_\\textrm{d}";

        // Side-specific delta_w+ and u_tau symbols are written out literally instead of being
        // built with appendSubscript.
        String deltaPlusUp = "\\delta_{\\textrm{w,u}}^+";
        String deltaPlusDown = "\\delta_{\\textrm{w,d}}^+";

        String u_tauUp = "u_{\\tau,u}";
        String u_tauDown = "u_{\\tau,d}";

        String viscosityUp = viscosity + "_\\textrm{u}";
        String viscosityDown = viscosity + "_\\textrm{d}";

        String epsilonUp = "\\epsilon_\\textrm{u}";
        String epsilonDown = "\\epsilon_\\textrm{d}";

        String omegaUp = "\\omega_\\textrm{u}";
        String omegaDown = "\\omega_\\textrm{d}";

        // ---------  EQUATION FOR FLUID WALL  ---------
        if (boundaryCondition.equals(TransportDB.Res.Slip.name())) {

            // Add turbulent flags for velocity stress-tensor
            // Check if the turbulence mode is selected
            if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

                TurbulenceProperty turbulent = (TurbulenceProperty) context.getProp(TransportDB.Res.TurbulenceProperty.name());

                turbModel = turbulent.getRansModel(context);
                addKineticTurbulenceEquation = turbModel != RANSModel.none;
                wallFunctions = turbulent.usesWallFunctions(context);
            }

            interiorWallEquations = new EquationSet();

            // =====================  NORMAL VELOCITY EQUATION  ===================

            Equation interiorSideNormalVelocity = new Equation();
            interiorSideNormalVelocity.text(velocityUp + " \\cdot{} " + normalSymbol + " = 0").endEquation().newLine();
            interiorSideNormalVelocity.text("\\mathbf{K_\\textrm{u}} - ( \\mathbf{K_\\textrm{u}} \\cdot{} " + normalSymbol + ")"
                    + "\\," + normalSymbol);
            interiorSideNormalVelocity.text(" = " + zeroVector);

            interiorWallEquations.add(interiorSideNormalVelocity);

            // =======  NORMAL DERIVATIVE OF THE TANGENTIAL VELOCITY EQUATION  ======

            Equation interiorSideTangentialVelocity = new Equation();

            // The up side's traction uses the negated normal and the down side's uses the normal
            // itself. Each side's stress is therefore taken against its own face of the wall.
            interiorSideTangentialVelocity.text("\\mathbf{K_\\textrm{u}} = " + buildStressTensorWithTurbulence(
                    false,
                    false,
                    addKineticTurbulenceEquation,
                    wallFunctions,
                    liquid,
                    twoSidedWall,
                    velocityUp,
                    pressure,
                    kineticEnergyUp,
                    u) + "\\," + "(- " + normalSymbol + ")");

            interiorWallEquations.add(interiorSideTangentialVelocity);

            // =====================  TURBULENT VARIABLES EQUATIONS  ===================

            Equation turbulenceBcs = new Equation();

            // keps and lowRekeps fall through to one case, since both transport k and epsilon. The
            // reciprocal-length line is appended with the side tag after the Equation is placed in
            // the set.
            switch (turbModel) {

                case keps:
                case lowRekeps: {

                    turbulenceBcs.append(zeroDerivativeEquation(kineticEnergyUp)).newLine().append(zeroDerivativeEquation(epsilonUp));

                    interiorWallEquations.add(turbulenceBcs);

                    turbulenceBcs.append(reciprocalLengthEquationRef(context, false, u));

                    break;
                }
                case SA: {

                    turbulenceBcs.append(zeroDerivativeEquation(nuTUp));

                    interiorWallEquations.add(turbulenceBcs);

                    turbulenceBcs.append(reciprocalLengthEquationRef(context, false, u));

                    break;
                }
                case komega: {

                    turbulenceBcs.append(zeroDerivativeEquation(kineticEnergyUp)).newLine().append(zeroDerivativeEquation(omegaUp));

                    interiorWallEquations.add(turbulenceBcs);

                    break;
                }
                default: {

                    break;
                }

            }

            // =====================  DOWNSTREAM SIDE EQUATIONS  ===================

            interiorSideNormalVelocity = new Equation();
            interiorSideNormalVelocity.text(velocityDown + " \\cdot{} " + normalSymbol + " = 0").endEquation().newLine();
            interiorSideNormalVelocity.text("\\mathbf{K_\\textrm{d}} - ( \\mathbf{K_\\textrm{d}} \\cdot{} " + normalSymbol + ")"
                    + "\\," + normalSymbol);
            interiorSideNormalVelocity.text(" = " + zeroVector);

            interiorWallEquations.add(interiorSideNormalVelocity);

            // =======  NORMAL DERIVATIVE OF THE TANGENTIAL VELOCITY EQUATION  ======

            interiorSideTangentialVelocity = new Equation();

            // The down-side slip conditions mirror the up side, with "d" symbols and the normal
            // without a minus sign.
            interiorSideTangentialVelocity.text("\\mathbf{K_\\textrm{d}} =  " + buildStressTensorWithTurbulence(
                    false,
                    false,
                    addKineticTurbulenceEquation,
                    wallFunctions,
                    liquid,
                    twoSidedWall,
                    velocityDown,
                    pressure,
                    kineticEnergyDown,
                    d) + "\\," + normalSymbol);

            interiorWallEquations.add(interiorSideTangentialVelocity);

            // =====================  TURBULENT VARIABLES EQUATIONS  ===================

            turbulenceBcs = new Equation();

            switch (turbModel) {

                case keps:
                case lowRekeps: {

                    turbulenceBcs.append(zeroDerivativeEquation(kineticEnergyDown)).newLine().append(zeroDerivativeEquation(epsilonDown));

                    interiorWallEquations.add(turbulenceBcs);

                    turbulenceBcs.append(reciprocalLengthEquationRef(context, false, d));

                    break;
                }
                case SA: {

                    turbulenceBcs.append(zeroDerivativeEquation(nuTDown));

                    interiorWallEquations.add(turbulenceBcs);

                    turbulenceBcs.append(reciprocalLengthEquationRef(context, false, d));

                    break;
                }
                case komega: {

                    turbulenceBcs.append(zeroDerivativeEquation(kineticEnergyDown)).newLine().append(zeroDerivativeEquation(omegaDown));

                    interiorWallEquations.add(turbulenceBcs);

                    break;
                }
                default: {
                    break;
                }
            }
        } else if (boundaryCondition.equals(TransportDB.Res.NoSlip.name())) {

            // No-slip velocity on both sides of the wall
            if (!useRoughness) {

                // No-slip without wall functions sets both sides' velocities to zero, as two
                // separate entries.
                continuityEquation.text(velocityUp + " = " + zeroVector).endEquation();
                interiorWallEquations.add(continuityEquation);

                continuityEquation = new Equation();

                continuityEquation.text(velocityDown + " = " + zeroVector).endEquation();
                interiorWallEquations.add(continuityEquation);

            }

            // Turbulent conditions

            switch (turbModel) {

                // keps and komega share the wall-function block. The inner if picks the epsilon
                // line for keps and the omega line for komega.
                case keps:
                case komega: {

                    String tangentialVelocityUp = appendSubscript(velocity, "tang,u");
                    String tangentialVelocityDown = appendSubscript(velocity, "tang,d");

                    // Normal velocity
                    continuityEquation.text(velocityUp + " \\cdot{} " + normalSymbol + " = 0 ").endEquation();
                    interiorWallEquations.add(continuityEquation);

                    // ==== Tangential component of <tau dot n> ======

                    Equation tauDotNComponent = new Equation();

                    tauDotNComponent.text(buildStressTensorWithTurbulence(
                            false,
                            compressible,
                            addKineticTurbulenceEquation,
                            wallFunctions,
                            liquid,
                            twoSidedWall,
                            velocityUp,
                            pressure,
                            kineticEnergyUp,
                            u) + "(- " + normalSymbol + ")");
                    tauDotNComponent.text(" = ").beginGroup();
                    // Up-side wall-function traction, built from the up side's density, u_tau,
                    // delta_w+ and tangential velocity.
                    tauDotNComponent.text(" - " + densityUp).fraction(u_tauUp, deltaPlusUp).text(tangentialVelocityUp);
                    tauDotNComponent.endGroup();
                    interiorWallEquations.add(tauDotNComponent);

                    Equation tangentialUpComponentEquation = new Equation();
                    tangentialUpComponentEquation.text(tangentialVelocityUp + " = ").append(projectionEquation(velocityUp));

                    interiorWallEquations.add(tangentialUpComponentEquation);

                    // ============= Turbulence variables equations ========

                    Equation wallEpsilonEquation = new Equation();

                    wallEpsilonEquation.append(zeroDerivativeEquation(kineticEnergyUp)).newLine();
                    wallEpsilonEquation.beginGroup();

                    if (turbModel == RANSModel.keps) {

                        wallEpsilonEquation.text(epsilonUp + " = - " + densityUp).fraction(TransportDB.Var.C_mu.symbol() + " " + kineticEnergyUp + "^2",
                                TransportDB.Var.kappav.symbol() + deltaPlusUp + " { " + viscosityUp + "}");

                    } else {

                        wallEpsilonEquation.text(omegaUp + " = - " + densityUp).fraction(kineticEnergyUp, TransportDB.Var.kappav.symbol() +
                                deltaPlusUp + " { " + viscosityUp + "}");
                    }

                    wallEpsilonEquation.endGroup();

                    interiorWallEquations.add(wallEpsilonEquation);

                    // Normal velocity on the downstream side
                    Equation normalVelocityDown = new Equation();
                    // A fresh Equation for the down side, so its normal-velocity condition is a
                    // separate entry.
                    normalVelocityDown.text(velocityDown + " \\cdot{} " + normalSymbol + " = 0 ").endEquation();
                    interiorWallEquations.add(normalVelocityDown);

                    // ==== Tangential component of <tau dot n> ======

                    tauDotNComponent = new Equation();

                    tauDotNComponent.text(buildStressTensorWithTurbulence(
                            false,
                            compressible,
                            addKineticTurbulenceEquation,
                            wallFunctions,
                            liquid,
                            twoSidedWall,
                            velocityDown,
                            pressure,
                            kineticEnergyDown,
                            d) + normalSymbol);
                    tauDotNComponent.text(" = ").beginGroup();
                    tauDotNComponent.text(" - " + densityDown).fraction(u_tauDown, deltaPlusDown).text(tangentialVelocityDown);
                    tauDotNComponent.endGroup();

                    interiorWallEquations.add(tauDotNComponent);

                    Equation tangentialDownComponentEquation = new Equation();
                    tangentialDownComponentEquation.text(tangentialVelocityDown + " = ").append(projectionEquation(velocityDown));

                    interiorWallEquations.add(tangentialDownComponentEquation);

                    // ============= Turbulence variables equations ========

                    wallEpsilonEquation = new Equation();

                    wallEpsilonEquation.append(zeroDerivativeEquation(kineticEnergyDown)).newLine();
                    wallEpsilonEquation.beginGroup();

                    if (turbModel == RANSModel.keps) {

                        wallEpsilonEquation.text(epsilonDown + " = - " + densityDown).fraction(TransportDB.Var.C_mu.symbol() + " " + kineticEnergyDown + "^2",
                                TransportDB.Var.kappav.symbol() + deltaPlusDown + " { " + viscosityDown + "}");

                    } else {

                        wallEpsilonEquation.text(omegaDown + " = - " + densityDown).fraction(kineticEnergyDown, TransportDB.Var.kappav.symbol() +
                                deltaPlusDown + " { " + viscosityDown + "}");
                    }

                    wallEpsilonEquation.endGroup();

                    interiorWallEquations.add(wallEpsilonEquation);


                    break;
                }
                case lowRekeps: {

                    // Each side gets k = 0 and the epsilon wall limit with its own wall-distance
                    // symbol. For example, reference "u" gives l_{\textrm{w,u}}.
                    Equation wallUpEquations = lowReEquationsRef(context, kineticEnergyUp, epsilonUp, densityUp, viscosityUp, u);
                    interiorWallEquations.add(wallUpEquations);

                    Equation wallDownEquations = new Equation();
                    wallDownEquations = lowReEquationsRef(context, kineticEnergyDown, epsilonDown, densityDown, viscosityDown, d);
                    interiorWallEquations.add(wallDownEquations);

                    break;
                }
                case SA: {

                    // SA sets the turbulent viscosity to zero on each side and adds that side's
                    // reciprocal-length wall value.
                    Equation wallUpEquations = turbulentViscosityEquation(context, u);
                    interiorWallEquations.add(wallUpEquations);

                    Equation wallDownEquations = new Equation();
                    wallDownEquations = turbulentViscosityEquation(context, d);
                    interiorWallEquations.add(wallDownEquations);

                    break;
                }
                default:
                    break;
            }

        } else if (boundaryCondition.equals(TransportDB.Res.MovingWall.name())) {

            // Moving walls delegate to WallTurbulenceEquations, once per side, with the side's
            // viscosity, density and tag.
            interiorWallEquations.addAll(new WallTurbulenceEquations(context, compressible, twoSidedWall, viscosityUp, densityUp, "u"));

            continuityEquation = new Equation();
            interiorWallEquations.addAll(new WallTurbulenceEquations(context, compressible, twoSidedWall, viscosityDown, densityDown, "d"));

        }

        return interiorWallEquations;
    }


    /**
     * Builds the velocity, pressure or stress text for the boundary-condition option the feature
     * selects. The flag in is true for inlets and only changes signs (normal velocity, fan and
     * grill). Everything is gathered in one Equation, and the returned set holds only that
     * Equation.
     */
    protected EquationSet boundaryConditionEquations(AppContext context, PhysicsFeature feature,
                                                     boolean in, boolean compressible, boolean liquid, boolean mixture) {
        EquationSet allEquations = new EquationSet();

        // The option is read from the parameter whose name suits the phase: the plain, liquid or
        // mixture boundary-condition parameter.
        String boundaryCondition = feature.getString(boundaryConditionType(liquid, mixture).name());

        Equation equations = new Equation();

        String viscosity = viscositySymbol(liquid);
        String density = densitySymbol(liquid);

        final boolean isAxisymmetric = context.isAxisymmetric();
        final boolean in2D = context.getSDimMax() == 2 && !context.isAxisymmetric();

        boolean addKineticTurbulenceEquation = false;

        boolean wallFunctions = false;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
            TurbulenceProperty turbulent = (TurbulenceProperty) context.
                    getProp(TransportDB.Res.TurbulenceProperty.name());
            addKineticTurbulenceEquation = turbulent.getRansModel(context) != RANSModel.none;

            wallFunctions = turbulent.usesWallFunctions(context);
        }

        // ---------  VELOCITY EQUATION  ---------
        if (boundaryCondition.equals(TransportDB.Res.Velocity.name())) {

            // 1. Velocity vector equation
            if (feature.isActive(TransportDB.Var.u0.name()))
                equations.text(velocity + " = " + TransportDB.Var.u0.symbol());
            else {
                // Without a full velocity vector, the normal form velocity = ±U0 times the normal
                // is used. For example, U0 = 2 and n = (1, 0) give (−2, 0) at an inlet and (2, 0)
                // elsewhere.
                equations.text(velocity + " = ");

                // Scalar equation for the normal component of the velocity
                if (in) {
                    equations.text(" - ");
                }
                equations.text(TransportDB.Var.U0.symbol() + VariableDB.ApiVar.normal.symbol());

            }
            equations.endEquation();
        }

        // ---------  MASS FLOW EQUATIONS ---------
        else if (boundaryCondition.equals(TransportDB.Res.MassFlow.name())) {

            // The shallow-channel case is detected from the tags of the application-mode property.
            // It decides the out-of-plane depth used in 2D integrals.
            boolean shallowChannel = ArrayUtil.contains(context.getModelApplMode().prop().tags(),
                    TransportDB.Res.ShallowChannelProperty.name());


            String massFlowType = feature.getString(TransportDB.Res.MassFlowType.name());



            // Point wise mass flux
            if (massFlowType.equals(TransportDB.Res.PointWiseMassFlux.name())) {

                // Pointwise mass flux: velocity equals minus G over density along the normal, so a
                // positive G flows inward.
                equations.text(velocity + "= -\t").fraction(PhysicsDB.Var.G.symbol(), density).text(VariableDB.ApiVar.normal.symbol());
                equations.endEquation();
            }
            // Mass flow rate
            else if (massFlowType.equals(TransportDB.Res.MassFlowRate.name())) {
                // In plain 2D, the boundary integral is multiplied by an out-of-plane depth (dz
                // for a shallow channel, Dbnd otherwise). The leading minus makes inflow positive.
                // For example, density 1, u·n = −3 on a unit-length edge and depth 0.5 give a flow
                // rate of 1.5.
                if (in2D && !isAxisymmetric) {
                    String intDom = shallowChannel ? TransportDB.Var.dz.symbol() : TransportDB.Var.Dbnd.symbol();
                    equations.text("- ").text(intDom).text("\\int_{\\partial \\Omega}").text(density).text("(").dot(velocity,
                            VariableDB.ApiVar.normal.symbol()).text(")").text(" \\textrm{dS} ").text(" = ").text(TransportDB.Var.mfr.symbol());
                } else {
                    equations.text("- ").text("\\int_{\\partial \\Omega}").text(density).text("(").dot(velocity,
                            VariableDB.ApiVar.normal.symbol()).text(")").text(" \\textrm{dS} ").text(" = ").text(TransportDB.Var.mfr.symbol());
                }
                equations.endEquation();


            }
            // Standard volume flow rate
            else if (massFlowType.equals(TransportDB.Res.StandardFlowRate.name())) {

                // The standard flow rate divides density by the standard density rho_st, turning
                // mass flow into standard volume flow.
                if (in2D && !isAxisymmetric) {
                    String intDom = shallowChannel ? TransportDB.Var.dz.symbol() : TransportDB.Var.Dbnd.symbol();
                    equations.text("- ").text(intDom).text("\\int_{\\partial \\Omega}").fraction(density,
                            TransportDB.Var.rhost.symbol()).text("(").dot(velocity, VariableDB.ApiVar.normal.symbol()).text(")").
                            text(" \\textrm{dS} ").text(" = ").text(TransportDB.Var.stdmfr.symbol());
                } else {
                    equations.text("- ").text("\\int_{\\partial \\Omega}").fraction(density, TransportDB.Var.rhost.symbol()).text("(").dot(velocity,
                            VariableDB.ApiVar.normal.symbol()).text(")").text(" \\textrm{dS} ").text(" = ").text(TransportDB.Var.stdmfr.symbol());
                }

                // A second line defines rho_st, either from mnst or from Pst, the gas constant and
                // Tst, depending on StandardFlowRateDefinedBy.
                equations.endEquation().newLine();

                String defined = feature.getString(TransportDB.Res.StandardFlowRateDefinedBy.name());

                if (defined.equals(TransportDB.Res.StandardRho.name())) {

                    equations.text(TransportDB.Var.rhost.symbol()).text(" = ").fraction(PhysicsDB.Var.F.symbol(), TransportDB.Var.mnst.symbol());
                } else {
                    equations.text(TransportDB.Var.rhost.symbol()).text(" = ").fraction(TransportDB.Var.Pst.symbol() +
                            PhysicsDB.Var.F.symbol(), PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.symbol() +
                            TransportDB.Var.Tst.symbol());
                }
            }
            // Standard volume flow rate in SCCM
            else if (massFlowType.equals(TransportDB.Res.StandardFlowRateSCCM.name())) {

                // The SCCM option has the same form as the standard volume flow rate; only the
                // right-hand symbol differs.
                if (in2D && !isAxisymmetric) {
                    String intDom = shallowChannel ? TransportDB.Var.dz.symbol() : TransportDB.Var.Dbnd.symbol();
                    equations.text("- ").text(intDom).text("\\int_{\\partial \\Omega}").fraction(density,
                            TransportDB.Var.rhost.symbol()).text("(").dot(velocity, VariableDB.ApiVar.normal.symbol()).text(")").
                            text(" \\textrm{dS} ").text(" = ").text(TransportDB.Var.sccmmfr.symbol());
                } else {
                    equations.text("- ").text("\\int_{\\partial \\Omega}").fraction(density, TransportDB.Var.rhost.symbol()).text("(").dot(velocity,
                            VariableDB.ApiVar.normal.symbol()).text(")").text(" \\textrm{dS} ").text(" = ").text(TransportDB.Var.sccmmfr.symbol());
                }

                equations.endEquation().newLine();

                String defined = feature.getString(TransportDB.Res.StandardFlowRateDefinedBy.name());

                if (defined.equals(TransportDB.Res.StandardRho.name())) {

                    equations.text(TransportDB.Var.rhost.symbol()).text(" = ").fraction(PhysicsDB.Var.F.symbol(), TransportDB.Var.mnst.symbol());
                } else {
                    equations.text(TransportDB.Var.rhost.symbol()).text(" = ").fraction(TransportDB.Var.Pst.symbol() +
                            PhysicsDB.Var.F.symbol(), PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.symbol() +
                            TransportDB.Var.Tst.symbol());
                }

            }

        } // Zero pressure
        else if (boundaryCondition.equals(TransportDB.Res.Pressure.name())) {

            // scalar equation
            equations.text(pressure + " = " + TransportDB.Var.p0.symbol());
            // The pressure condition is the scalar equation p = p0.
            equations.endEquation();
        } // No viscous stress
        else if (boundaryCondition.equals(TransportDB.Res.NoViscousStress.name())) {

            // Stress times normal is set to the zero vector.
            equations.text(buildStressTensor(
                    false,
                    compressible,
                    addKineticTurbulenceEquation,
                    wallFunctions,
                    liquid,
                    velocity,
                    pressure,
                    turbulentKineticEnergy) + normalSymbol);
            equations.text(" = " + zeroVector);
        } // Pressure with no viscous stress
        else if (boundaryCondition.equals(TransportDB.Res.PressureNoViscousStress.name())) {
            // scalar equation
            equations.text(pressure + " = " + TransportDB.Var.p0.symbol());

            // vector equation
            equations.endEquation().newLine();

            // Pressure and the stress condition share one Equation on two lines.
            equations.text(buildStressTensor(
                    false,
                    compressible,
                    addKineticTurbulenceEquation,
                    wallFunctions,
                    liquid,
                    velocity,
                    pressure,
                    turbulentKineticEnergy) + normalSymbol);
            equations.text(" = 0 ");

        } // Laminar inflow or outflow
        else if (boundaryCondition.equals(TransportDB.Res.LaminarInflow.name()) ||
                boundaryCondition.equals(TransportDB.Res.LaminarOutflow.name())) {

            // 1. Vector Equation for the Laminar Inlet or Outlet

            // scalar factor, L0, for the laminar outlet
            String scalarCoeff = boundaryCondition.equals(TransportDB.Res.LaminarInflow.name()) ?
                    TransportDB.Var.Lentr.symbol() : TransportDB.Var.Lexit.symbol();

            // Static pressure on the entrance or exit boundaries
            String staticPressure = boundaryCondition.equals(TransportDB.Res.LaminarInflow.name()) ?
                    TransportDB.Var.p0_entr.symbol() : TransportDB.Var.p0_exit.symbol();


            // projTerm is the tangential gradient of the velocity. projTermTrans is the tangential
            // divergence operator placed in front of a bracket.
            Equation projTerm = new Equation().nabla(velocity, "\\mathrm{t}");
            Equation projTermTrans = new Equation().nabla("", "\\mathrm{t}").text(" \\cdot{} ");

            // 1. Partial equation
            equations.text(scalarCoeff).append(projTermTrans);

            // 2. Partial equation
            equations.text(" \\left[ ");

            // Inside the bracket: minus the static pressure times the identity, plus viscosity
            // times the tangential velocity gradient and its transpose. Lentr or Lexit scales the
            // whole term.
            equations.text(" - " + staticPressure + identityMatrix + " + ");
            equations.text(viscosity + "\\left( " + projTerm + " + " + " ( " + projTerm + ")^T" + "\\right)");

            equations.text(" \\right] = - " + staticPressure + normalSymbol);

            // 1. Vector equation
            equations.newLine().append(projTermTrans).text(velocity + " = 0");
            equations.endEquation();

        } else if (boundaryCondition.equals(TransportDB.Res.Fan.name())) {

            // The fan pressure is the input pressure plus the jump at an inlet, or the exit
            // pressure minus the jump elsewhere.
            if (in)
                equations.text(pressure + " = " + TransportDB.Var.pinput.symbol() + " + ");
            else
                equations.text(pressure + " = " + TransportDB.Var.pexit.symbol() + " - ");

            equations.text("\\mathrm{\\Delta } p_{\\textrm{pc}}").endEquation();
            if (feature.getParamValue(TransportDB.Res.StaticPressureCurve.name()).getString().equals(TransportDB.Res.Linear.name())) {

                equations.newLine().text("p_{\\textrm{pc}} = ");

                equations.text(" f ( " + TransportDB.Var.pnf.symbol() + ", " + TransportDB.Var.V0fd.symbol() + " ) ");

            }
            // This stress equation goes into this object through add, while the pressure text goes
            // into the returned set. The grill and vacuum pump do the same.
            add(new Equation(buildStressTensor(false, compressible, addKineticTurbulenceEquation, wallFunctions, false,
                    velocity, pressure, turbulentKineticEnergy) + normalSymbol).text(" = 0 "));
        } else if (boundaryCondition.equals(TransportDB.Res.Grill.name())) {

            // The grill's signs are the reverse of the fan's: an inlet subtracts the loss and an
            // outlet adds it.
            if (in)
                equations.text(pressure + " = " + TransportDB.Var.pinput.symbol() + " - ");
            else
                equations.text(pressure + " = " + TransportDB.Var.pexit.symbol() + " + ");

            equations.text("\\mathrm{\\Delta } p_{\\textrm{pc}}").endEquation();
            // The grill's curve parameter name is the StaticPressureCurve name with "Grill"
            // appended. The vacuum pump's uses "vp" instead.
            if (feature.getParamValue(TransportDB.Res.StaticPressureCurve.name() + "Grill").getString().equals(TransportDB.Res.LinearLoss.name())) {

                equations.newLine().text("p_{\\textrm{pc}} = ");

                equations.text(" f ( " + TransportDB.Var.llc.symbol() + " ) ");
            } else if (feature.getParamValue(TransportDB.Res.StaticPressureCurve.name() + "Grill").getString().equals(TransportDB.Res.QuadraticLoss.name())) {

                equations.newLine().text("p_{\\textrm{pc}} = ");

                equations.text(" f ( " + TransportDB.Var.qlc.symbol() + " ) ");

            }
            add(new Equation(buildStressTensor(false, compressible, addKineticTurbulenceEquation, wallFunctions, false,
                    velocity, pressure, turbulentKineticEnergy) + normalSymbol).text(" = 0 "));
        } else if (boundaryCondition.equals(TransportDB.Res.VacuumPump.name())) {

            // A vacuum pump sets the pressure directly to the curve pressure, with no base
            // pressure.
            equations.text(pressure + " = ").text("\\mathrm{\\Delta } p_{\\textrm{pc}}").endEquation();
            if (feature.getParamValue(TransportDB.Res.StaticPressureCurve.name() + "vp").getString().equals(TransportDB.Res.Linear.name())) {

                equations.newLine().text("p_{\\textrm{pc}} = ");

                equations.text(" f ( " + TransportDB.Var.pnf.symbol() + ", " + TransportDB.Var.V0fd.symbol() + " ) ");

            }
            add(new Equation(buildStressTensor(false, compressible, addKineticTurbulenceEquation, wallFunctions, false,
                    velocity, pressure, turbulentKineticEnergy) + normalSymbol).text(" = 0 "));

        } // NORMAL STRESS
        else if (boundaryCondition.equals(TransportDB.Res.NormalStress.name())) {
            // The first flag true selects the stress form used for normal-stress conditions. Its
            // right side is minus f0 along the normal.
            equations.text(buildStressTensor(true, compressible, addKineticTurbulenceEquation, wallFunctions, liquid,
                    velocity, pressure, turbulentKineticEnergy) + normalSymbol);
            equations.text(" = ").rightHandSide(" - " + TransportDB.Var.f0.symbol() + normalSymbol);

        } // NORMAL FLOW AND NORMAL STRESS
        else if (boundaryCondition.equals(TransportDB.Res.NormalStressNormalFlow.name())) {
            equations.text(buildStressTensor(true, compressible, addKineticTurbulenceEquation, wallFunctions, liquid,
                    velocity, pressure, turbulentKineticEnergy) + normalSymbol);
            equations.text(" = ").rightHandSide(" -" + TransportDB.Var.f0.symbol() + normalSymbol);

            equations.newLine();
            equations.beginGroup();
            // The grouped line adds zero tangential velocity, so the flow is forced to be normal
            // to the boundary.
            equations.text(velocity + " \\cdot{}" + tangentialSymbol).text(" = 0 ");
            equations.endGroup();

        } // GENERAL STRESS
        else if (boundaryCondition.equals(TransportDB.Res.GeneralStress.name())) {
            equations.text(buildStressTensor(true, compressible, addKineticTurbulenceEquation, wallFunctions, liquid,
                    velocity, pressure, turbulentKineticEnergy) + normalSymbol);
            // General stress sets stress times normal equal to an arbitrary boundary force vector
            // Fbnd.
            equations.text(" = ").rightHandSide(TransportDB.Var.Fbnd.symbol());


        }

        // An option not matched above still adds this empty Equation, so the set always has one
        // entry.
        allEquations.add(equations);

        return allEquations;
    }


    /**
     * k-epsilon inflow values, either from turbulence intensity and length scale or as direct k0
     * and ep0 values.
     */
    private Equation ransVariableEquations(PhysicsFeature feature) {

        //  --------  K-EPS EQUATION  ----------
        Equation turbulenceEq = new Equation();

        final boolean turbInten = feature.getParamValue(TransportDB.Res.RANSVarOption.name()).getString().equals(TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name());
        // The velocity scale comes from whichever inflow-velocity variable is active. See
        // inflowVelocityScale.
        final String U0OrUm = inflowVelocityScale(feature);

        // Turbulence Intensity
        if (turbInten) {

            // k = 3/2 (U I_T)². For example, U = 10 and I_T = 0.05 give k = 1.5 × 0.25 = 0.375.
            turbulenceEq.text(turbulentKineticEnergy + " = ").fraction("3", "2").text(" ( " + U0OrUm + TransportDB.Var.IT.symbol() + " )^{2} ");
            turbulenceEq.newLine();
            // epsilon = C_mu^(3/4) k^(3/2) / L_T, written with the k symbol rather than its value.
            turbulenceEq.text(epsilonSymbol + " = " + TransportDB.Var.C_mu.symbol() + "^{3\\/4}").fraction(turbulentKineticEnergy + "^{3\\/2}", TransportDB.Var.LT.symbol());

        } else {
            turbulenceEq.text(turbulentKineticEnergy + " = " + TransportDB.Var.k0.symbol());
            turbulenceEq.newLine();
            turbulenceEq.text(epsilonSymbol + " = " + TransportDB.Var.ep0.symbol());
        }

        turbulenceEq.endEquation();

        return turbulenceEq;
    }

    /**
     * Same structure as ransVariableEquations, but the second variable is omega instead of
     * epsilon.
     */
    private Equation omegaVariableEquations(PhysicsFeature feature) {

        //  --------  K-OMEGA EQUATION  ----------
        Equation turbulenceEq = new Equation();

        final boolean turbInten = feature.getParamValue(TransportDB.Res.RANSVarOption.name()).getString().
                equals(TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name());
        final String U0OrUm = inflowVelocityScale(feature);

        // Turbulence Intensity
        if (turbInten) {
            turbulenceEq.text(turbulentKineticEnergy + " = ").fraction("3", "2").text(" ( " + U0OrUm + TransportDB.Var.IT.symbol() + " )^{2} ");
            turbulenceEq.newLine();
            // omega = k^(1/2) / ((beta0s)^(1/4) L_T), so larger length scales give smaller omega.
            turbulenceEq.text(omegaSymbol + " = ").fraction(turbulentKineticEnergy + "^{1\\/2}", "(" + TransportDB.Var.beta0s.symbol() + ")" + "^{1\\/4}" + TransportDB.Var.LT.symbol());
        } else {
            turbulenceEq.text(turbulentKineticEnergy + " = " + TransportDB.Var.k0.symbol());
            turbulenceEq.newLine();
            turbulenceEq.text(omegaSymbol + " = " + TransportDB.Var.om0.symbol());
        }
        turbulenceEq.endEquation();

        return turbulenceEq;
    }


    /**
     * Returns the first active symbol in the order U0in, the norm of u0, Uref. If none is active,
     * only a thin space is returned. A trailing thin space is always added, so the symbol is set
     * off from IT in "U IT".
     */
    private String inflowVelocityScale(PhysicsFeature feature) {

        String inflowVelocity = "\\; ";

        if (feature.isActive(TransportDB.Var.U0in.name())
        ) {
            inflowVelocity = TransportDB.Var.U0in.symbol();
        } else if (feature.isActive(TransportDB.Var.u0.name())
                ) {
            inflowVelocity = "\\| " + TransportDB.Var.u0.symbol() + "\\|";
        } else if (feature.isActive(TransportDB.Var.Uref.name())
                ) {
            inflowVelocity = TransportDB.Var.Uref.symbol();

        }

        inflowVelocity += " \\;";

        return inflowVelocity;

    }


    /**
     * SA inflow prescribes the turbulent viscosity as nutilde0.
     */
    private Equation nutildeEquation() {
        Equation equation = new Equation();
        equation.text(this.nuTSymbol + " = " + TransportDB.Var.nutilde0.symbol());
        equation.endEquation();
        return equation;
    }


    /**
     * Low-Reynolds wall: k = 0, and epsilon is the limit as the wall distance goes to 0 of 2 μ k /
     * (ρ l_w²). It is followed by the wall form of the reciprocal length.
     */
    public static Equation lowReEquations(AppContext context, String kineticEnergy,
                                          String dissipationRate, String density, String dynamicVis) {
        Equation equation = new Equation();
        equation.text(kineticEnergy + " = 0").newLine();
        equation.text(dissipationRate + " = \\lim_{" + TransportDB.Var.l_w.symbol() + " \\to 0} \\;").
                fraction("2" + dynamicVis + " " + kineticEnergy, density + " "
                        + TransportDB.Var.l_w.symbol() + "^2");

        equation.append(reciprocalLengthEquation(context, true));
        equation.endEquation();
        return equation;
    }


    /**
     * Same as lowReEquations, with a wall-distance symbol and reciprocal length carrying the side
     * reference. For example, "d" gives l_{\textrm{w,d}}.
     */
    public static Equation lowReEquationsRef(AppContext context, String kineticEnergy, String dissipationRate,
                                             String density, String dynamicVis, String reference) {

        Equation turbEquations = new Equation();

        String wallReference = "l_{\\textrm{w," + reference + "}}";

        turbEquations.text(kineticEnergy + " = 0").newLine();
        turbEquations.text(dissipationRate + " = \\lim_{" + wallReference + " \\to 0} \\;").
                fraction("2" + dynamicVis + " " + kineticEnergy, density + " "
                        + wallReference + "^2");

        turbEquations.append(reciprocalLengthEquationRef(context, true, reference));
        turbEquations.endEquation();

        return turbEquations;
    }


    /**
     * Static, so it uses the inherited static nuTSymbol. It sets it to zero and adds the wall
     * reciprocal length G = 2 / l_ref for lowRekeps and SA.
     */
    public static Equation nutildeWallEquation(AppContext context) {
        Equation equation = new Equation();
        equation.text(nuTSymbol + " = 0");
        equation.append(reciprocalLengthEquation(context, true));
        equation.endEquation();
        return equation;
    }


    /**
     * The side suffix is inserted into the turbulent-viscosity symbol. For example, "u" gives nu^t
     * with a "u" subscript, despite the local name nuTDown.
     */
    public static Equation turbulentViscosityEquation(AppContext context, String reference) {

        Equation equation = new Equation();
        String nuTDown = "\\nu^{\\textrm{t}}_\\textrm{" + reference + "}";

        equation.text(nuTDown + " = 0");
        equation.append(reciprocalLengthEquationRef(context, true, reference));
        equation.endEquation();

        return equation;
    }


    /**
     * Returns an empty Equation unless the model is lowRekeps or SA. Those models start a new
     * line, so appending always separates the text from what precedes it. A wall gives G = 2 /
     * l_ref; other boundaries give a zero normal gradient of G.
     */
    public static Equation reciprocalLengthEquation(AppContext context, boolean wallEquation) {

        Equation equation = new Equation();

        // Set turbulence flag
        RANSModel turbModel = RANSModel.none;
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
            turbModel = ((TurbulenceProperty) context
                    .getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);

        switch (turbModel) {

            case lowRekeps: {
                String reciprocalLength = Equation.quantitySymbol(context, PhysicalQuantityID.RECIPROCALLENGTH, false);
                equation.newLine();
                if (wallEquation) {
                    equation.text(reciprocalLength + " = ").fraction("2", TransportDB.Var.lref.symbol());
                } else {
                    equation.append(zeroDerivativeEquation(reciprocalLength));
                }

                break;
            }
            case SA: {
                String reciprocalLength = Equation.quantitySymbol(context, PhysicalQuantityID.RECIPROCALLENGTH, false);
                equation.newLine();
                if (wallEquation) {
                    equation.text(reciprocalLength + " = ").fraction("2", TransportDB.Var.lref.symbol());
                } else {
                    equation.append(zeroDerivativeEquation(reciprocalLength));
                }

                break;
            }

        }

        return equation;
    }


    /**
     * Side-tagged version of reciprocalLengthEquation. For example, side "u" gives G with a "u"
     * subscript equal to 2 over l_{\textrm{ref,u}}.
     */
    public static Equation reciprocalLengthEquationRef(AppContext context, boolean wallEquation, String referenceSide) {

        Equation equation = new Equation();

        // Set turbulence flag
        RANSModel turbModel = RANSModel.none;
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
            turbModel = ((TurbulenceProperty) context
                    .getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(context);

        switch (turbModel) {


            case lowRekeps: {

                String reciprocalLength = Equation.quantitySymbol(context, PhysicalQuantityID.RECIPROCALLENGTH, false);
                reciprocalLength += "_\\textrm{" + referenceSide + "}";

                equation.newLine();
                if (wallEquation) {
                    equation.text(reciprocalLength + " = ").fraction("2", "l_{\\textrm{ref," + referenceSide + "}}");
                } else {

                    equation.append(zeroDerivativeEquation(reciprocalLength));
                }

                break;
            }
            case SA: {

                String reciprocalLength = Equation.quantitySymbol(context, PhysicalQuantityID.RECIPROCALLENGTH, false);
                reciprocalLength += "_\\textrm{" + referenceSide + "}";

                equation.newLine();
                if (wallEquation) {
                    equation.text(reciprocalLength + " = ").fraction("2", "l_{\\textrm{ref," + referenceSide + "}}");
                } else {

                    equation.append(zeroDerivativeEquation(reciprocalLength));
                }

                break;
            }
        }

        return equation;
    }




    /**
     * Writes the gradient of the symbol dotted with the normal, set to zero. It returns an open
     * Equation, so callers can chain further lines onto it.
     */
    public static Equation zeroDerivativeEquation(String symbol) {
        Equation zeroDerivative = new Equation();
        zeroDerivative.gradient(symbol).text("\\cdot{}" + normalSymbol + " = 0");
        return zeroDerivative;
    }


    /**
     * Writes v − (v·n) n, the part of v tangential to the boundary. For example, v = (1, 2, 3) and
     * n = (0, 0, 1) give (1, 2, 0).
     */
    public static Equation projectionEquation(String velocity) {
        Equation projectionEq = new Equation();
        projectionEq.text(velocity + " - (" + velocity + " \\cdot{}"
                + normalSymbol + " ) " + normalSymbol);
        return projectionEq;
    }


    /**
     * Normalises the projected wall velocity and scales it by the full wall-velocity norm, keeping
     * the in-plane direction and the original speed. For example, u_wall = (3, 0, 4) with n = (0,
     * 0, 1) gives (5, 0, 0).
     */
    private static Equation wallProjectionEquation() {
        Equation projectionEq = new Equation();
        String uProj = TransportDB.Var.uwall.symbol() + " - ( "
                + TransportDB.Var.uwall.symbol() + " \\cdot{} " + normalSymbol + " ) " + normalSymbol;
        projectionEq.fraction(uProj, "\\|" + uProj + "\\|").text(" \\cdot{}" + "\\|" + TransportDB.Var.uwall.symbol() + "\\|");
        return projectionEq;
    }


    /**
     * Mixture is tested last, so it wins when both flags are true. When neither flag is set, the
     * plain BoundaryCondition parameter is used.
     */
    private static TransportDB.Res boundaryConditionType(boolean liquid, boolean mixture) {
        TransportDB.Res boundaryConditionType = TransportDB.Res.BoundaryCondition;
        if (liquid)
            boundaryConditionType = TransportDB.Res.LiquidBoundaryCondition;
        if (mixture)
            boundaryConditionType = TransportDB.Res.MixtureBoundaryCondition;
        return boundaryConditionType;
    }


    /**
     * Liquid adds an "l" subscript. That subscript ends in "}}", which later lets appendSubscript
     * merge "tang" into it.
     */
    private static String velocitySymbolFor(AppContext context, boolean liquid) {
        String velocitySymbol = Equation.quantitySymbolWithArgs(context, PhysicalQuantityID.VELOCITY, true, new String[0]);
        if (liquid)
            velocitySymbol += "_{\\textrm{l}}";
        return velocitySymbol;
    }


    /**
     * When the label already ends in a textrm subscript, the new subscript is merged in. For
     * example, u_{\textrm{l}} becomes u_{\textrm{l, tang}}, while a plain "u" becomes
     * u_{\textrm{tang}}. replace affects every "}}" in the label.
     */
    public static String appendSubscript(String label, String subscript) {
        if (label.indexOf("}}") != -1)
            return label.replace("}}", ", " + subscript + "}}");
        else
            return label + "_{\\textrm{" + subscript + "}}";
    }


    /**
     * Writes the isentropic relation p0tot/p0stat = (1 + (γ−1)/2 Ma0²)^(γ/(γ−1)). For γ = 1.4 the
     * exponent is 3.5.
     */
    private static Equation totalPressureEquation() {

        Equation pressureEquation = new Equation();

        pressureEquation.fraction(TransportDB.Var.p0tot.symbol(), TransportDB.Var.p0stat.symbol()).
                text("  = \\left( " + machCorrectionTerm());
        pressureEquation.text("\\right)^{").fraction(TransportDB.Var.gamma.symbol(),
                "(" + TransportDB.Var.gamma.symbol() + " - 1)").text("}");

        return pressureEquation;

    }


    /**
     * Writes T0tot/T0stat = 1 + (γ−1)/2 Ma0². For example, γ = 1.4 and Ma0 = 1 give 1.2.
     */
    private static Equation totalTemperatureEquation() {
        Equation temperatureEquation = new Equation();
        temperatureEquation.fraction(TransportDB.Var.T0tot.symbol(), TransportDB.Var.T0stat.symbol()).
                text(" = " + machCorrectionTerm());
        return temperatureEquation;

    }


    /**
     * The shared factor 1 + (γ−1)/2 Ma0², used by both the total pressure and total temperature
     * relations.
     */
    private static Equation machCorrectionTerm() {

        Equation pressureEquation = new Equation();
        pressureEquation.text(" 1+ ");
        pressureEquation.fraction(TransportDB.Var.gamma.symbol() + " - 1", "2").
                text(TransportDB.Var.Ma0.symbol() + "^2");

        return pressureEquation;

    }


    /**
     * Names the five characteristic eigenvalues that the velocity, pressure and temperature depend
     * on in the characteristics-based inlet.
     */
    private static Equation eigenvalueLabel() {
        return new Equation().text("\\lambda_{1}, \\: \\ldots \\: , \\lambda_{5}");
    }


    /**
     * States that each eigenvalue depends on Ma0, p0stat and T0stat, the quantities the high-Mach
     * inlet prescribes.
     */
    private static Equation lambdaDependenceEquation() {

        return new Equation().text("\\lambda_{i} = \\lambda_{i} (").text(TransportDB.Var.Ma0.symbol() + ", ").
                text("\\:" + TransportDB.Var.p0stat.symbol() + ", ").
                text("\\:" + TransportDB.Var.T0stat.symbol()).text(")");

    }


    /**
     * Piecewise hybrid outlet: static pressure p = p0stat when Ma0 < 0, and zero viscous stress
     * when Ma0 ≥ 0. The turbulence flags are re-read from the context.
     */
    private Equation hybridOutletEquation(AppContext context, PhysicsFeature feature) {

        RANSModel turbModel = RANSModel.none;

        boolean addKineticTurbulenceEquation = false;

        boolean wallFunctions = false;

        // Set turbulence flag
        if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {

            TurbulenceProperty turbulent = (TurbulenceProperty) context
                    .getProp(TransportDB.Res.TurbulenceProperty.name());

            turbModel = turbulent.getRansModel(context);
            addKineticTurbulenceEquation = turbModel != RANSModel.none;
            wallFunctions = turbulent.usesWallFunctions(context);
        }

        // ==================================
        // Continuity equation for the pressure,
        // "p = p_stat" in case "Ma0 < 0"
        // ==================================

        Equation outletEquation = new Equation();

        Equation normalOutletBoundaryEquations = new Equation();
        Equation tangentialOutletBoundaryEquations = new Equation();

        // The pressure branch is closed with endEquation before being placed in the first table
        // row.
        normalOutletBoundaryEquations.text(pressure + " = " + TransportDB.Var.p0stat.symbol()).
                endEquation();

        // The stress is built with the compressible flag true and the liquid flag false, whatever
        // the constructor found for this model.
        tangentialOutletBoundaryEquations.text(buildStressTensor(
                false,
                true,
                addKineticTurbulenceEquation,
                wallFunctions,
                false,
                velocity,
                pressure,
                turbulentKineticEnergy) + normalSymbol);
        tangentialOutletBoundaryEquations.text(" = 0 ");


        // =========================================
        // Same equations but in this case given as a piecewise function
        // =========================================

        outletEquation.text(" \\left\\{");
        // Same cases-block layout as openBoundaryEquation, with the two rows separated by a
        // double-backslash row break.
        outletEquation.text("\\begin{array}{cl} ");
        outletEquation.text(" \\quad ").append(normalOutletBoundaryEquations).text(" \\quad ").text(" & ");
        outletEquation.text("\\mathrm{if} \\quad " + TransportDB.Var.Ma0.symbol() + " < 0").text(" \\\\ ");
        outletEquation.text(" \\quad ").append(tangentialOutletBoundaryEquations).text(" \\quad ");
        outletEquation.text(" & ");
        outletEquation.text("\\mathrm{if} \\quad " + TransportDB.Var.Ma0.symbol() + " \\geq 0");
        outletEquation.text("\\end{array} \\right. ");

        return outletEquation;

    }

}
