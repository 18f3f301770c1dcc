/*
 * Builds the rate of an electron reaction feature from tabulated data, in one of two modes picked
 * by the feature's specification setting. With cross-section data it creates an interpolated cross
 * section, chooses an electron energy distribution (Maxwellian, Druyvesteyn, generalized or a user
 * interpolation function), and defines an approximation function that integrates eps times the
 * cross section times the distribution. kf is that function evaluated at log of the mean energy,
 * and sigt is the cross section at eps. With a lookup table it interpolates either alpha or kf
 * from rate data.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FunctionFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.MultiphysicsException;
import com.zentaria.transport.crosssection.ApproxFunction;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

/**
 * Setup reaction from cross section data.
 * 
 */
public class CrossSectionReaction implements PhysicsHook {
    
    /**
     * Create the cross section reaction expressions from cross section data.
     * 
     * @see com.zentaria.applapi.PhysicsHook#defineVariables(com.zentaria.applapi.Appl2Model, com.zentaria.applapi.AppContext, com.zentaria.model.internal.physics.PhysicsFeature)
     */
    public void defineVariables(Appl2Model appModel, AppContext appContext, PhysicsFeature feature) {
        // Create variable info for a separate plot group.
        String reactionPlotGroupTag = RelDB.Res.reactionplotgroup.descr() + "#" + 
                                      feature.getString(RelDB.Var.rSequenceNo.name());
        // The plot group tag ends in the sequence number, so each reaction plots its variables in
        // a separate group.
        VariableInfo varInfo = appModel.newVariableInfo().group(reactionPlotGroupTag).
                                                            doPlot(true);
        
        // Neither cross-section data nor a lookup table means nothing is defined.
        if (feature.getString(PlasmaDB.Res.SpecifyReactionUsing.name()).equals(
                                              PlasmaDB.Res.UseCrossSectionData.name())) {
                    
            String funcName, interpFuncName, interpFuncShortName,
                gammaName, gammaShortName, avogadroConstantName, 
                avogadroConstantShortName,kfxTydName, kfxTydShortName,
                modelTag = appModel.modelTag();
            
            ApproxFunction interpolationFunction;
        
            // Create the interpolation function
            funcName = PlasmaFunctions.createSigInterpFunc(appModel, appContext, feature, RelDB.Var.rSequenceNo);
            
            // Set up all name tags
            interpFuncName = modelTag + funcName;
            // Expression strings below refer to functions and variables by short names, so each
            // full tagged name is shortened once here.
            interpFuncShortName = ArrayUtil.toShortName(interpFuncName);
            
            gammaName = appModel.variable(PlasmaDB.Var.gamma).toString();
            gammaShortName = ArrayUtil.toShortName(gammaName);
            
            avogadroConstantName = appModel.constant(PhysicalConstantID.AVOGADRO_CONSTANT).toString();
            avogadroConstantShortName = ArrayUtil.toShortName(avogadroConstantName);
            
            kfxTydName = "kfx_";
            kfxTydShortName = ArrayUtil.toShortName(modelTag + kfxTydName);
            // The sequence number is appended after shortening, so reaction 4 gets the shortened
            // tagged kfx_ prefix followed by 4.
            kfxTydName = kfxTydShortName + feature.getParamValue(RelDB.Var.rSequenceNo.name()).getString();
            
            // Set up the rate expression approximation function
            interpolationFunction = new ApproxFunction(appModel, feature, kfxTydName);
            // philog is the function argument; the integral gets exp(philog), which recovers the
            // mean energy from the log passed in at kf.
            interpolationFunction.setParam("philog");
            
            
            String eff = "";
            // eedf holds the shape parameter g written into the integral: 1 for Maxwellian, 2 for
            // Druyvesteyn, the user's g for generalized, and still 1 for an interpolated
            // distribution.
            String eedf = "1";
            String ebarStr = "";
            
            String eedfParam = feature.getString(PlasmaDB.Res.eedf.name());
            
            // Handle the case of FromPhysicsInterfaceProperty by getting the actual EEDF selection
            // from the EEDF settings of the physics interface.
            if (eedfParam.equals(PlasmaDB.Res.FromPhysicsInterfaceProperty.name())) {
                eedfParam = appContext.getModelApplProp(PlasmaDB.Res.eedf.name()).getString(PlasmaDB.Res.eedf.name());
            }
            
            if (eedfParam.equals(PlasmaDB.Res.Maxwellian.name())) {
                eff = buildEedfFunction(appModel, appContext, feature, "1");
                eedf = "1";
            } else if (eedfParam.equals(PlasmaDB.Res.Druyvesteyn.name())) {
                eff = buildEedfFunction(appModel, appContext, feature, "2");
                eedf = "2";
            } else if (eedfParam.equals(PlasmaDB.Res.Generalized.name())) {
                // g is read from the feature when the feature itself selects Generalized;
                // otherwise it comes from the interface property that the inherited setting points
                // to.
                eedf = feature.getString(PlasmaDB.Res.eedf.name()).equals(PlasmaDB.Res.Generalized.name()) ?
                            feature.getString(PlasmaDB.Var.g.name()) :
                            appContext.getModelApplProp(PlasmaDB.Res.eedf.name()).
                            getParamValue(PlasmaDB.Var.g.name()).getString();
                eff = buildEedfFunction(appModel, appContext, feature, eedf);
            } else {
                // Any other value is taken as the name of a user interpolation function.
                eff = buildInterpolatedEedf(appModel, appContext, feature, eedfParam);
            }
            
            // Define the rate expression approximation function
            String expression = avogadroConstantShortName + "*" + gammaShortName;
            // These pieces follow the integrand inside integral(...) as extra arguments.
            String ef = ",exp(philog)";
            String gamma = "," + eedf;
            // num and den match beta1 and beta2 from buildEedfFunction:
            // gamma(5/(2g))^(3/2)*gamma(3/(2g))^(-5/2) and gamma(5/(2g))/gamma(3/(2g)).
            String num = ",(gamma(2.5/" + eedf + ")^1.5)/gamma(1.5/" + eedf + ")^2.5";
            String den = ",gamma(2.5/" + eedf + ")/gamma(1.5/" + eedf + ")";
            // The integral is prefixed with the interface's x-mesh scope and scaled by Avogadro's
            // constant times gamma.
            expression += "*" + appContext.getModelApplMode().xmeshScopeDot() + 
                            "integral(eps*" + interpFuncShortName + "(eps)*" + 
                            eff + ef + gamma + num + den + ")";
            
            interpolationFunction.setExpression(expression);
            
            // Set up kf expression
            Expression ebarExpr = appModel.variable(PlasmaDB.Var.ebar);
            Expression tempExpr = null;
            
            String seqNo = feature.getParamValue(RelDB.Var.rSequenceNo.name()).get();
            
            // The argument is the log of |ebar| offset by eps, which matches the philog parameter
            // of the approximation function.
            tempExpr = ebarExpr.apply("abs").offset("eps").apply("log");
            tempExpr = new Expression(tempExpr.apply(kfxTydName));
            appModel.defineSuffixed(RelDB.Var.kf, "_"+seqNo,tempExpr, feature.selection(), varInfo.copy().add(false));
            
            // Set up sigt expression
            tempExpr = new Expression("eps").apply(interpFuncShortName);
            // sigt carries no sequence suffix; it is the interpolated cross section at eps.
            appModel.defineWithInfo(PlasmaDB.Var.sigt, tempExpr, feature.selection(), appModel.newVariableInfo().add(true));
            
        } else if (feature.getString(PlasmaDB.Res.SpecifyReactionUsing.name()).equals(
                                              PlasmaDB.Res.UseLookupTable.name())) {
            // Rate coefficient, or Townsend coefficient, interpolated from the table over the mean electron energy
            String seqNo = feature.getParamValue(RelDB.Var.rSequenceNo.name()).get();
            // The Townsend form defines the suffixed alpha from the Townsend table columns;
            // otherwise kf comes from the rate table columns.
            if (feature.getString(PlasmaDB.Res.RateConstantForm.name()).equals(PlasmaDB.Res.UseTownsend.name())) {
                appModel.defineSuffixed(PlasmaDB.Var.alpha, "_"+seqNo, new Expression(PlasmaFunctions.createInterpFunc(appModel, appContext,
                        feature, PlasmaDB.Var.alpha, PlasmaDB.Var.xtownratedata, PlasmaDB.Var.ytownratedata)), feature.selection(), varInfo.copy().add(false));
            } else {
                appModel.defineSuffixed(RelDB.Var.kf, "_"+seqNo, new Expression(PlasmaFunctions.createInterpFunc(appModel, appContext,
                        feature, RelDB.Var.kf, PlasmaDB.Var.xratedata, PlasmaDB.Var.yratedata)), feature.selection(), varInfo.copy().add(false));
            }
        }
    }

    /**
     * Creates a call to an analytic EEDF function with the given shape parameter
     * and defines the beta1 and beta2 variables it uses.
     */
    private String buildEedfFunction(Appl2Model appModel, AppContext appContext, PhysicsFeature feature, String eedf) {
        // g stays symbolic; for the Maxwellian "1", beta1 is gamma(5/2)^(3/2)*gamma(3/2)^(-5/2)
        // and beta2 is gamma(5/2)/gamma(3/2).
        Expression g = new Expression(eedf);
        Expression fivetwohalves = new Expression("5").divide(g.scale("2"));
        Expression threetwohalves = new Expression("3").divide(g.scale("2"));
        
        // Calculate beta1
        Expression expr1 = new Expression(fivetwohalves.apply("gamma").raise("3/2"));
        Expression expr2 = threetwohalves.apply("gamma").raise("-5/2");
        Expression expr = expr1.times(expr2);

        appModel.define(PlasmaDB.Var.beta1, expr, feature.selection(), VarAssign.REDEFINE);
                
        // Calculate beta2
        expr1 = new Expression(fivetwohalves.apply("gamma"));
        expr2 = threetwohalves.apply("gamma").raise("-1");
        expr = expr1.times(expr2);
        
        appModel.define(PlasmaDB.Var.beta2, expr, feature.selection(), VarAssign.REDEFINE);
        
        // The returned call uses the argument names eps, phi, g, b1 and b2 and is inserted into
        // the integrand in defineVariables.
        String funcName = PlasmaFunctions.createAnalyticFunc(appModel, appContext, feature, RelDB.Var.rSequenceNo);
        funcName = ArrayUtil.toShortName(appModel.modelTag() + funcName);
        
        return funcName + "(eps,phi,g,b1,b2)";
    }

    /**
     * Create EEDF interpolation function call.
     */
    private String buildInterpolatedEedf(Appl2Model appModel, AppContext appContext, PhysicsFeature feature, String eedf) {
        // The EEDF setting holds the name of a user function, which is looked up here.
        FunctionFeature f = PhysicalQuantityNames.findFunction(appContext, eedf);
        String name = f.getString("funcname").trim();
        String tag = f.scopeDot() + name;
        tag = ArrayUtil.toShortName(tag);
        String shortTag = "";

        // Only an interpolation function with exactly two arguments is accepted; anything else
        // throws and aborts the reaction setup.
        if (f.getOperationID().equals("Interpolation")) {
            if (f.getInt("nargs") != 2) {
                throw new MultiphysicsException("EEDF_interpolation_function_must_have_exactly_2_arguments");
            }
        } else {
            throw new MultiphysicsException("EEDF_must_be_an_interpolation_function");
        }

        // The function is called with eps and phi, in that order.
        return tag + "(eps,phi)";
    }


}
