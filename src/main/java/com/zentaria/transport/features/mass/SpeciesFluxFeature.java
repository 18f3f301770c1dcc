package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationEntry;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.FieldVariable;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.DgFluxBuilder;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Feature class that couples the species fluxes between the source and destination sides of a pair.
 */
public class SpeciesFluxFeature extends OverwritingFeature {

    /**
     * Creates a species flux feature.
     *
     * @param ctx application context
     */
    public SpeciesFluxFeature(AppContext ctx) {
        super(ctx);
    }


    @Override
    protected String[] getFieldNames(Physics physics) {

        List<String> fields = new ArrayList<String>();

        // The first matching application mode picks the concentration field, and CONCENTRATION is
        // the fallback. defineVariables makes the same choice and must stay in step with this one.
        if (isSoluteTransport((AppContext)physics.getApp())) {
            fields.add(PhysicalQuantityID.MASSCONCENTRATION.fieldName());
        }
        else if (isSurfaceReaction((AppContext)physics.getApp())) {
            fields.add(PhysicalQuantityID.SURFACECONCENTRATION.fieldName());
        }
        else {
            fields.add(PhysicalQuantityID.CONCENTRATION.fieldName());
        }
        // The potential is added in addition to the concentration field, not instead of it.
        if (isNernstPlanck((AppContext)physics.getApp())) {
            fields.add(PhysicalQuantityID.ELECTRICPOTENTIAL.fieldName());
        }

        // Filter the field names so that only correct ones are returned.
        return PhysicalQuantityNames.resolveFieldNames(physics, scope,
                fields.toArray(new String[fields.size()]));
    }


    @Override
    protected void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature feature) {

        // Prepare parameters for buildFluxExpression().
        String dst = getSideOperator(feature, true);
        String src = getSideOperator(feature, false);
        Selection dstSelection = getDstSelection(feature);
        Selection srcSelection = getSrcSelection(feature);
        // For example, a 2D model gives tDim = 6.
        int tDim = model.spaceDimension() * 3;
        // The destination side uses the src2dst form of the same variable info that the source
        // side uses unchanged.
        VariableInfo dstVarInfo = model.variableInfo(tDim, ctx.getSelectedFrameType()).src2dst(true);
        VariableInfo srcVarInfo = model.variableInfo(tDim, ctx.getSelectedFrameType());

        // Obtain spatial coordinates.
        Expression c = ctx.getSDim(model.geometry()).coordinates();
        SpaceDim sDim = model.spaceDim();

        LocalSelection ls = feature.selection();

        DgFluxBuilder.FluxParams fp = new DgFluxBuilder.FluxParams();

        // Concentration field.
        IPhysicalQuantity iPQ;
        if (isSoluteTransport(ctx))
            iPQ = PhysicalQuantityID.MASSCONCENTRATION;
        else if (isSurfaceReaction(ctx))
            iPQ = PhysicalQuantityID.SURFACECONCENTRATION;
        else
            iPQ = PhysicalQuantityID.CONCENTRATION;

        String [] pqName = {iPQ.fieldName()};
        fp.scaleFactor = new Expression(model.spaceDim(), new FieldScope(ctx, pqName).qualify("root."),
                GeomMeshVariables.GMVar.d.name(), GeomMeshVariables.GMVar.d.size());

        // True for the conservative form of the convective term.
        boolean type = MassTransportDB.Var.cons.name().equals(ctx.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name())
                .getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).get());

        VariableRef [] refs = model.variableRefs(iPQ);
        String[] names = PhysicalQuantityNames.fieldNames(ctx, iPQ);

        // The first test reads the property from ctx; the value tested is read from the feature's
        // application mode.
        boolean isScaledFieldFeature = (ctx.getProp(RelDB.Res.synchronize.name()) != null) &&
                !feature.getApplmode().prop(RelDB.Res.synchronize.name()).getString(RelDB.Res.synchronize.name()).equals("0");
        boolean secSpecies = ctx.getProp(MassTransportDB.Res.SpeciesProperties.name()) != null;
        // Dependent species are filtered out only when both synchronize and species properties are
        // present.
        if (isScaledFieldFeature && secSpecies) {
            // dependentSpecies array with "0"/"1" corresponding to indvidual species.
            String [] dep = feature.getApplmode().prop(MassTransportDB.Res.SpeciesProperties.name())
                    .getStringArray(MassTransportDB.Res.dependentSpecies.name());

            // Remove species that are marked as dependent.
            Vector<VariableRef> tmp1 = new Vector<VariableRef>();
            Vector<String> tmp2 = new Vector<String>();
            // dep is read index by index against refs and names, so the three arrays must line up
            // position by position.
            for (int i = 0; i < dep.length; i++) {
                // Only "0" keeps a species; any other value drops it.
                if (dep[i].equals("0")) {
                    tmp1.add(refs[i]);
                    tmp2.add(names[i]);
                }
            }
            // After filtering, refs and names are still parallel, and the Nernst-Planck block
            // below also works on the filtered arrays.
            refs = tmp1.toArray(new VariableRef[0]);
            names = tmp2.toArray(new String[0]);
        }

        // Add flux expression for each species in the set.
        for (int i = 0; i < refs.length; i++) {
            // Species whose first component is inert do not contribute.
            if (!refs[i].component(new int[]{0}).isInert()) {
                // This resets pressureVar, sideAFlux, penaltyA, upwindWeight and diffusionCoef.
                // The same fp is reused for every species and for both sides, so every side field
                // must be set again before each buildFluxExpression call.
                setupSpeciesVariables(model, ctx, feature, refs[i], names[i], fp, type);

                // Destination side.
                fp.meanName = dst;
                fp.selection = dstSelection;
                fp.pressureJump = fp.pressureVar.applyOperator(fp.meanName);
                // The flux goes through transformTensor on both sides, while the penalty, upwind
                // and gradient terms go through toDstSide or toSrcSide.
                fp.sideBFlux = transformTensor(ctx, feature, fp.sideAFlux).applyOperator(fp.meanName);
                fp.penaltyB = toDstSide(ctx, feature, fp.penaltyA).applyOperator(fp.meanName);
                fp.upwindAlt = toDstSide(ctx, feature, fp.upwindWeight).applyOperator(fp.meanName);
                fp.meshSize = toDstSide(ctx, feature, fp.pressureVar.gradient(sDim)).applyOperator(fp.meanName);
                model.addCouplingVariables(DgFluxBuilder.buildFluxExpression(model, ctx, feature, fp, new String("dst"), names[i], "",
                        iPQ), feature.selection(), dstVarInfo);

                // Source side.
                fp.meanName = src;
                // This mirrors the destination block step by step, using the source operator,
                // selection and mapping.
                fp.selection = srcSelection;
                fp.pressureJump = fp.pressureVar.applyOperator(fp.meanName);
                fp.sideBFlux = transformTensor(ctx, feature, fp.sideAFlux).applyOperator(fp.meanName);
                fp.penaltyB = toSrcSide(ctx, feature, fp.penaltyA).applyOperator(fp.meanName);
                fp.upwindAlt = toSrcSide(ctx, feature, fp.upwindWeight).applyOperator(fp.meanName);
                fp.meshSize = toSrcSide(ctx, feature, fp.pressureVar.gradient(sDim)).applyOperator(fp.meanName);
                model.addCouplingVariables(DgFluxBuilder.buildFluxExpression(model, ctx, feature, fp, new String("src"), names[i], "", iPQ),
                        feature.selection(), srcVarInfo);

            }
        }

        if (isNernstPlanck(ctx)) {
            // Same structure as the loop through the species set, but for the electric potential
            // with the charge-weighted sums over all species.
            PhysicalQuantityID potential = PhysicalQuantityID.ELECTRICPOTENTIAL;
            // Overwrites pressureVar, which still holds the last species, with the potential.
            fp.pressureVar = model.variableRef(potential, new String[0]);
            String[] potentialNames = PhysicalQuantityNames.fieldNames(ctx, potential);
            Expression defF = model.constant(PhysicalConstantID.FARADAY_CONSTANT);
            fp.sideAFlux = new Expression("0");
            Expression velocity = new Expression("0");
            fp.sideAValue = new Expression("0");
            // Unlike the species loop, this loop includes inert species; those enter as a plain
            // scalar expression named after the species instead of the variable ref.
            for (int i = 0; i < refs.length; i++) {
                Expression cTmp;
                if (refs[i].component(new int[]{0}).isInert())
                    cTmp = new Expression(ctx.getSDim(model.geometry()), null, names[i], Expression.SCALAR);
                else
                    cTmp = refs[i];

                Expression z = model.speciesVariable(MassTransportDB.Var.z, "_" + names[i], ls);
                Expression u_m = model.speciesVariable(MassTransportDB.Var.um, "_" + names[i], ls);
                // Because z is squared, every charged species adds positively; for example, z = 1
                // and z = -1 contribute equally for the same u_m and c.
                fp.sideAFlux = fp.sideAFlux.plus(z.pow("2").times(u_m).times(defF.pow("2")).times(cTmp));
                Expression d = model.speciesVariable(MassTransportDB.Var.D, "_" + names[i], ls);
                fp.sideAValue = fp.sideAValue.plus(z.times(d).times(cTmp.gradient(sDim)));
            }
            // The sum of z*D*grad(c) is multiplied by F once here, not inside the loop.
            fp.sideAValue = defF.times(fp.sideAValue);
            fp.penaltyA = ExprUtil.zeroVector(sDim);
            fp.upwindWeight = c.copy();
            fp.diffusionCoef = fp.pressureVar.gradient(sDim);

            fp.meanName = getSideOperator(feature, true);
            fp.selection = dstSelection;
            fp.pressureJump = fp.pressureVar.applyOperator(fp.meanName);
            // Here the scalar flux sum gets the side operator directly, without transformTensor.
            fp.sideBFlux = fp.sideAFlux.applyOperator(fp.meanName);
            fp.penaltyB = toDstSide(ctx, feature, fp.penaltyA).applyOperator(fp.meanName);
            fp.upwindAlt = toDstSide(ctx, feature, fp.upwindWeight).applyOperator(fp.meanName);
            fp.meshSize = toDstSide(ctx, feature, fp.diffusionCoef).applyOperator(fp.meanName);
            // sideBValue is set only in this potential block.
            fp.sideBValue = toDstSide(ctx, feature, fp.sideAValue).applyOperator(fp.meanName);
            // Only the first potential field name is used, so at least one name must exist.
            model.addCouplingVariables(DgFluxBuilder.buildFluxExpression(model, ctx, feature, fp, new String("dst"), potentialNames[0], "", potential),
                    feature.selection(), dstVarInfo);

            fp.meanName = getSideOperator(feature, false);
            fp.selection = srcSelection;
            fp.pressureJump = fp.pressureVar.applyOperator(fp.meanName);
            fp.sideBFlux = fp.sideAFlux.applyOperator(fp.meanName);
            fp.penaltyB = toSrcSide(ctx, feature, fp.penaltyA).applyOperator(fp.meanName);
            fp.upwindAlt = toSrcSide(ctx, feature, fp.upwindWeight).applyOperator(fp.meanName);
            fp.meshSize = toSrcSide(ctx, feature, fp.diffusionCoef).applyOperator(fp.meanName);
            fp.sideBValue = toSrcSide(ctx, feature, fp.sideAValue).applyOperator(fp.meanName);
            model.addCouplingVariables(DgFluxBuilder.buildFluxExpression(model, ctx, feature, fp, new String("src"), potentialNames[0], "", potential),
                    feature.selection(), srcVarInfo);
        }

    }



    /**
     * Help method that fetches species parameters and sets them in the FluxParams class.
     */
    public static void setupSpeciesVariables(Appl2Model model, AppContext ctx, PhysicsFeature feature,
                                       VariableRef speciesRef, String speciesName, DgFluxBuilder.FluxParams fp, Boolean type) {
        // Obtain spatial coordinates.
        Expression c = ctx.getSDim(model.geometry()).coordinates();
        SpaceDim sDim = model.spaceDim();

        LocalSelection ls = feature.selection();

        // type = true means conservative convection, type = false is non-conservative convection.
        boolean convection = true;
        boolean migration = false;
        // Set bools for use below.
        if (isNernstPlanck(ctx)) {
            convection = true;
            migration = true;
        }
        else if (isDilutedSpecies(ctx)) {
            // Check the convection checkbox.
            convection = (!ctx.hasProp(MassTransportDB.Res.Convection.name()) ||
                    ctx.getModelApplProp(MassTransportDB.Res.Convection.name())
                            .getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1"));

            // The Migration property is read without a hasProp check, so it must exist in the
            // diluted modes.
            migration = ctx.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1");
        }

        // To set up convection velocity if needed in convection, type, migration.
        Expression U = null;
        if (convection)
            U = new FieldVariable(ctx.getSDim(model.geometry()), new ModelScope(model),
                    MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());
        else
            U = ExprUtil.zeroVector(sDim);

        Expression convectionE = ExprUtil.zeroVector(sDim);
        Expression miscTerm = ExprUtil.zeroVector(sDim);

        // Setup convectoin part of total expression with macros.
        if (convection) {
            // type is a Boolean, so a null value throws NullPointerException on unboxing when
            // convection is on.
            if (type) {
                // Make this terms already multiplied with c.
                convectionE = U;
                miscTerm = c.copy();
            }
            else {
                // Take defaul way and multiply with c outside.
                miscTerm = U;
            }
        }

        if (migration) {
            // Migration term z_i*u_m_i*F*grad(V) (i for species).
            Expression z = model.speciesVariable(MassTransportDB.Var.z, "_" + speciesName, ls);
            Expression u_m = model.speciesVariable(MassTransportDB.Var.um, "_" + speciesName, ls);
            Expression V = model.variable(MassTransportDB.Var.V);
            Expression F = model.constant(PhysicalConstantID.FARADAY_CONSTANT);

            // In the non-conservative form convectionE is still zero, so penaltyA ends up holding
            // only the migration term.
            convectionE = convectionE.plus(z.times(u_m).times(F).times(V.gradient(sDim)));
        }

        // Insert everything in FluxParams structure, only D depends on species name.
        fp.pressureVar = speciesRef;
        fp.sideAFlux = model.speciesVariable(MassTransportDB.Var.D, "_" + speciesName, ls);
        // Add constant zero diffusivity if needed.
        if (fp.sideAFlux.isEmpty()) {
            fp.sideAFlux = ExprUtil.zeroLike(fp.sideAFlux);
        }
        fp.penaltyA = convectionE;
        fp.upwindWeight = miscTerm;

        fp.diffusionCoef = fp.pressureVar.gradient(sDim);
    }


    /**
     * Help method to distinguish use of DilutedSpecies and ReactingFlowDS AM in "if" statements.
     *
     * @param ctx application context
     * @return True if DilutedSpecies or ReactingFlowDS application mode; false otherwise
     */
    public static boolean isDilutedSpecies(AppContext ctx) {
        // Application mode IDs are compared exactly, including case.
        return ctx.getModelApplMode().getApplmodeID().equals("DilutedSpecies") ||
                ctx.getModelApplMode().getApplmodeID().equals("ReactingFlowDS");
    }


    /**
     * Help method to distinguish use of SoluteTrasport AM in "if" statements.
     *
     * @param ctx application context
     * @return True if SoluteTransport application mode; false otherwise
     */
    public static boolean isSoluteTransport(AppContext ctx) {
        return ctx.getModelApplMode().getApplmodeID().equals("SoluteTransport");
    }


    /**
     * Help method to distinguish use of NernstPlanck AM in "if" statements.
     *
     * @param ctx application context
     * @return True if NernstPlanck application mode; false otherwise
     */
    public static boolean isNernstPlanck(AppContext ctx) {
        return ctx.getModelApplMode().getApplmodeID().equals("NernstPlanck");
    }


    /**
     * Help method to distinguish use of SurfaceReaction AM in "if" statements.
     *
     * @param ctx application context
     * @return True if SurfaceReaction application mode; false otherwise
     */
    public static boolean isSurfaceReaction(AppContext ctx) {
        return ctx.getModelApplMode().getApplmodeID().equals("SurfaceReaction");
    }


    /**
     * Creates the equations shown for the coupling of the source and destination pairs.
     *
     * @param studyFeature    the study feature
     * @param physics         the mass transport physics
     * @param ctx             application context
     * @return equation representing the coupling
     */
    public EquationList createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physics, AppContext ctx) {

        // Source and destination concentrations.
        String pfx = "c";
        EquationList eqn = new EquationList();

        EquationEntry eqnEntry = new EquationEntry();
        // The text is LaTeX, so the backslashes are escaped for Java.
        eqnEntry.setText(pfx + "_{i, \\textrm{source}}" +
                " = " +
                pfx + "_{i, \\textrm{dest}}");
        eqn.add(eqnEntry);

        if (isNernstPlanck(ctx)) {
            eqnEntry = new EquationEntry();
            String str = PhysicalQuantityNames.fieldName(ctx, PhysicalQuantityID.ELECTRICPOTENTIAL, new String[0]);
            eqnEntry.setText(str + "_{\\textrm{source}}" +
                    " = " +
                    str + "_{\\textrm{dest}}");
            eqn.add(eqnEntry);
        }

        return eqn;
    }

}
