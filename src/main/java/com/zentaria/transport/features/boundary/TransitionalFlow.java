/*
 * Builds a kinetic model of rarefied gas flow in which each discrete velocity carries its own
 * number-density dependent variable. The class registers itself as its own physics handler, model
 * hook, physics hook, feature hook and study hook, so the framework calls back into these same
 * methods. defineVariables turns the number densities into derived fields: mass density, total
 * number density, bulk velocity, relaxation time and mean free path. defineEquations reads some of
 * those fields back by name (tau, n, e, feqn) and adds one weak equation per velocity, plus one
 * combined up/down boundary term.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHandler;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.feature.BaseFeature;
import com.zentaria.applapi.quantity.QuantityHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.ModelSetup;
import com.zentaria.applapi.util.ParameterDefault;
import com.zentaria.applapi.util.PropertyDefinition;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.DiscreteVelocityEquations;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Iterator;
import java.util.Vector;

/**
 * Adds kinetic (BGK) equations for a rarefied gas, solved for a set of
 * discrete velocity number densities.
 */
public class TransitionalFlow extends BaseFeature implements ModelHook, PhysicsHandler, StudyHook, FeatureHook, PhysicsHook {

    /**
     * Passes the TransitionalFlowProperties resource to BaseFeature, which ties the feature to
     * that property group.
     */
    public TransitionalFlow(AppContext ctx) throws FlException {
        super(MflDB.Res.TransitionalFlowProperties, ctx);
    }

    @Override
    public ApplFeatureImpl[] getSubFeatures(AppContext ctx) {
        // Returns an empty array rather than null, so callers can iterate it without a check.
        return new ApplFeatureImpl[]{};
    }

    /**
     * This physics handler will be called to set up the system of
     * equations.
     */
    public PhysicsHandler[] getPhysicsHandlers() {
        return new PhysicsHandler[]{this};
    }

    /**
     * Get the definitions for the quantities solved for.
     */
    @Override
    public ModelHook[] getModelHooks(PhysicsFeature ff, AppContext ctx)  {
        // The quantity hook supplies the NUMBERDENSITY dependent variables that defineEquations
        // later reads through dependentVariables.
        return new ModelHook[]{
                new QuantityHook( PhysicalQuantityID.NUMBERDENSITY, ctx ),
                this
        };
    }

    /**
     * Returns the handlers for the "TransitionalFlow" feature.
     */
    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature ff, AppContext ctx) {
        // The hook list is this feature followed by a ModeVariables instance, converted to an
        // array for the framework.
        Vector<PhysicsHook> v = new Vector<PhysicsHook>();
        v.add(this);
        v.add(new ModeVariables());

        return v.toArray(new PhysicsHook[0]);
    }

    @Override
    public int[] getDimensions(AppContext ctx, int ctrl) {
        // Only the max space dimension is used.
        return new int[]{ ctx.getSDimMax() };
    }

    /**
     * Define the available properties for quantities that occur in the
     * equations but are not solved for.
     */
    public PropertyDefinition[] getPropertyDefinitions() {
        // Dynamic viscosity has no resource entries here; defineVariables reads its value as dmu
        // to compute tau.
        PropertyDefinition pd = new PropertyDefinition(
                PhysicalQuantityID.DYNAMICVISCOSITY, new ResourceDataBase[]{});
        return new PropertyDefinition[]{pd};
    }

    public ParameterDefault[] getDefaultParameters() {
        // The molar mass default is 0.028 kg/mol; defineVariables reads it as Mm for csbgk and the
        // molecular mass.
        return new ParameterDefault[]{
                new ParameterDefault(PhysicalQuantityID.MOLARMASS, new String[][]{{"0.028[kg/mol]"}})
        };
    }

    protected StudyHook[] getStudyHandlers() {
        return new StudyHook[]{this};
    }

    @Override
    public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature ff, IApplMode mode) {
        AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
        // Asks for the predefined default mesh table at FINE size over the feature's selection.
        suggestion.addPreferredTable(ff.selection(), HAutoTable.PredefinedTables.DEFAULT, HAutoTable.Size.FINE);
        return suggestion;
    }

    public FeatureHook[] getFeatureHooks() {
        // Only the first ModelSetup found has temperature disabled; if none is found, nothing
        // changes and the hook array is still returned.
        Iterator i = findComponents(ModelSetup.class, true).iterator();
        if ( i.hasNext() ) {
            ModelSetup msu = (ModelSetup) i.next();
            msu.setQuantityEnabled( PhysicalQuantityID.TEMPERATURE, false );
        }
        return new FeatureHook[]{ this };
    }

    @Override
	public LicenseType[] licenseRequirements() {
    	// Using this feature requires a MOLECULAR_FLOW license.
    	return new LicenseType[] {LicenseType.MOLECULAR_FLOW};
    }


    @Override
    public void defineVariables(Appl2Model m,
                                AppContext ctx,
                                PhysicsFeature pf)
    {
        // Nothing to define for a feature without a selection.
        if ( pf.selection() == null ) {
            return;
        }

        // Yields one variable per discrete velocity, so weightCount is the number of distributions
        // summed in the loop below.
        VariableRef[] rvarList = CubatureRules.numberDensityVariables(m, ctx, pf);

        int weightCount = rvarList.length;

        // Get the temperature.
        Expression T = m.parameterExpression(ApplFeatureUtil.modelInputFor(pf, PhysicalQuantityID.TEMPERATURE), pf);
        // T is registered as an input variable; it is used again in the csbgk formula.
        m.defineVariable(TransportDB.Var.T, T, pf.selection(), Appl2Model.VarAssign.INPUT);
        // Get the molar mass.
        Expression Mm = m.parameterExpression(ApplFeatureUtil.variableFor(pf, PhysicalQuantityID.MOLARMASS), pf);
        // The molar mass is stored under PhysicsDB.Var.F, the same name that defineGroups places
        // in the property section.
        m.defineVariable(PhysicsDB.Var.F, Mm, pf.selection(), Appl2Model.VarAssign.INPUT);

        // Universal gas constant and Avogadro constant.
        Expression rhoR = m.constant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
        Expression alphaA = m.constant(PhysicalConstantID.AVOGADRO_CONSTANT);

        // mu is declared as a property variable hidden from plots; its value comes from the
        // viscosity parameter read as dmu.
        m.declarePropertyVariable(TransportDB.Var.mu.name(),
            pf,
            m.variableOptions().doPlot(false)
            );

        // This is the density.
        Expression rm0 = new Expression("0");
        // This is sum(e_i * f_i).
        Expression rEquillibriumt0 = new Expression("0");
        Expression velSqr = new Expression("0");

        Expression dmu = m.parameterVariable(ApplFeatureUtil.variableFor(pf, PhysicalQuantityID.DYNAMICVISCOSITY), pf, m.variableOptions());

        // Reference velocity sqrt(R*T/M).
        Expression csbgk = rhoR.times(T).divide(Mm).applyFunction("sqrt");
        // Example: R = 8.314 J/(mol K), T = 300 K and M = 0.028 kg/mol give sqrt(2494.2 / 0.028),
        // which is about 298.5 m/s.
        csbgk = m.defineVariable(MflDB.Var.csbgk, csbgk, pf.selection());

        // Mass of a single molecule.
        Expression mm = Mm.divide(alphaA);
        // Example: 0.028 / 6.022e23 is about 4.65e-26 kg per molecule.
        m.defineVariableWithOptions(MflDB.Var.mm, mm, pf.selection(), m.variableOptions().doPlot(false));

        // Gives n a zero placeholder; it is redefined with the full sum through VarAssign.REPLACE
        // after the loop.
        m.defineVariable(TransportDB.Var.n, new Expression("0"), pf.selection());

        // This is the total number density.
        Expression ru0 = new Expression("0");
        // Mean free path: sum(|e_i| * tau * f_i) / sum(f_i).
        Expression rSlambda = new Expression("0");
        Expression rSlambdaDen = new Expression("0");

        // tau starts as zero so that the loop can refer to the tau variable in the mean free path;
        // its real formula is set later through OVERRIDE.
        Expression vtau = m.defineVariable(MflDB.Var.tau, new Expression("0"), pf.selection());

        // With no distributions, every sum stays "0", so rho, u and lambda are built from zeros.
        for (int i = 0 ; i < weightCount ; ++i)
        {
            rm0 = rm0.plus(rvarList[i].times(mm));
            ru0 = ru0.plus(rvarList[i]);

            // Velocity indices are 1-based, so distribution i is paired with e_(i+1).
            String represistribution = Integer.toString(i + 1);
            Expression oldEi =  m.indexedVariable(MflDB.Var.e, represistribution, pf.selection());

            // Each velocity adds |e_i| * tau * f_i to the numerator of the mean free path.
            Expression rSlambdaSingle = oldEi.norm().times(vtau).times(rvarList[i]);
            rSlambda = rSlambda.plus(rSlambdaSingle);
            rSlambdaDen = rSlambdaDen.plus(rvarList[i]);

            rEquillibriumt0 = rEquillibriumt0.plus(oldEi.times(rvarList[i]));
        }
        Expression vneq = m.defineVariable(TransportDB.Var.n, ru0, pf.selection(), Appl2Model.VarAssign.REPLACE);

        // rho = mm * sum(f_i), the mass density.
        Expression vRho = m.defineVariable(TransportDB.Var.rho, rm0, pf.selection());
        // Relaxation time tau = mu / (rho * csbgk^2).
        Expression tau = dmu.divide( vRho.times( csbgk.pow("2") ) );
        m.defineVariable(MflDB.Var.tau, tau, pf.selection(), Appl2Model.VarAssign.OVERRIDE);

        // neq is defined as the same total number density as n.
        m.defineVariable(MflDB.Var.neq, vneq, pf.selection());

        // Since rho = mm * sum(f_i), u = mm * sum(e_i f_i) / rho simplifies to sum(e_i f_i) /
        // sum(f_i), the density-weighted mean velocity.
        Expression vU = m.defineVariableWithOptions(TransportDB.Var.u, rEquillibriumt0.times( mm ).divide( vRho ), pf.selection(),
                   m.variableOptions().description(MflDB.Res.BulkVelocity.descr()).doPlot(true) );
        // U is the bulk speed, sqrt(u . u).
        m.defineVariable(TransportDB.Var.U, vU.dot(vU).applyFunction("sqrt"), pf.selection());

        m.defineVariable(MflDB.Var.ueq, vU, pf.selection());

        // The denominator is sum(f_i), so lambda is the density-weighted mean of |e_i| * tau; it
        // is 0/0 when all f_i are zero.
        m.defineVariable(TransportDB.Var.lambda, rSlambda.divide(rSlambdaDen), pf.selection());

    } // End public void defineVariables(...)..

    @Override
    public void defineDependencies(PropertyBuilder b, AppContext ctx) {
    }


    @Override
    public void setDefaults(PropertyBuilder b, AppContext ctx) {
    }


    @Override
    public void defineGroups(PropertyBuilder b, AppContext ctx) {
        // Groups the viscosity source and value, and the molar mass value and variable, under one
        // section titled by the feature resource.
        b.addSection(MflDB.Res.TransitionalFlowProperties.descr(),
                     new String[]{TransportDB.Var.mu.name() + VariableDB.ApiRes.SOURCE_SUFFIX, TransportDB.Var.mu.name(),
                                  PhysicsDB.Var.F.name() + VariableDB.ApiRes.VALUE_SUFFIX, PhysicsDB.Var.F.name()
                     }).build();
    }

    @Override
    public void defineParameters(PropertyBuilder b, AppContext ctx) {
    }

    @Override
    public void defineOptions(PropertyBuilder b, AppContext ctx) {
    }


    /**
     * Defines the discrete velocity equations on the feature selection and
     * the contributions of the up and down sides of boundaries.
     */
    @Override
    public void defineEquations(Appl2Model ad, AppContext ctx, PhysicsFeature pf)
    {
        // These must be the same number-density variables used in defineVariables, so that n, rho
        // and tau agree with the equations.
        VariableRef[] rvarList = ad.dependentVariables(PhysicalQuantityID.NUMBERDENSITY);
        final int weightcount = rvarList.length;

        // Normal vector on the up side.
        Expression vminu = buildVariable(VariableDB.ApiVar.NORMAL_UP, ad, ctx);
        // Normal vector on the down side.
        Expression vmaxu = buildVariable(VariableDB.ApiVar.NORMAL_DOWN, ad, ctx);

        Expression vtau = ad.variable(MflDB.Var.tau);

        // Only the first space dimension of the feature is used for the gradients and time
        // derivatives.
        SpaceDim space = spaceDimensions(pf)[0];

        Expression vG = new Expression("0");

        Expression vL = new Expression("0");

        Expression vlambda = new Expression("0");

        Expression vB = new Expression("0");

        Expression vP = new Expression("0");

        Expression vSumfEdotVRref = new Expression("0");

        // Accumulated up/down side contributions.
        Expression vTemp = new Expression("0");

        VariableInfo vi = ad.variableInfo(4, ctx.getSelectedFrameType());

        // Loop over distributions.
        for (int i = 0 ; i < weightcount ; ++i)
        {
            // up and down give the values of f_i on the two sides of an interior boundary.
            Expression voverNorm = rvarList[i].applyFunction("up");
            Expression voverNormDown = rvarList[i].applyFunction("down");
            // The total number density n multiplies feq_i in the relaxation term.
            Expression ourfi = ad.variable(TransportDB.Var.n);
            String represistribution = Integer.toString(i + 1);
            Expression ei = ad.indexedVariable(MflDB.Var.e, represistribution, pf.selection() );
            // feqn is read per velocity by its 1-based index; it is defined outside this class.
            Expression Fi = ad.indexedVariable(MflDB.Var.feqn, represistribution, pf.selection() );

            // Only velocities with e_i . n < 0 contribute on each side.
            Expression voverUpar = ei.dot(vminu);
            // The comparison gives 1 or 0. Example: e_i . n_up = -2 keeps -2, while +3 becomes 0.
            Expression voverNormUpar = voverUpar.compare("<", new Expression("0"));
            voverUpar = voverNormUpar.times(voverUpar);

            Expression voverUpa = ei.dot(vmaxu);
            Expression voverNormUpa = voverUpa.compare("<", new Expression("0"));
            voverUpa = voverNormUpa.times(voverUpa);

            // Down-side factor: the test function on the down side times (down - up).
            Expression voverNormDownPar = voverNormDown.test().times(voverNormDown.minus(voverNorm));

            // Adds masked e.n_up * test(up) * (up - down) and masked e.n_down * test(down) * (down
            // - up); these are summed over all velocities into one boundary term.
            vTemp = vTemp.plus(voverUpar.times(voverNorm.test().times(voverNorm.minus(voverNormDown))).plus(voverUpa.times(voverNormDownPar)));

            // Streaming term e_i . grad(f_i).
            Expression voverL = ei.dot( rvarList[i].gradient( space ) );

            // Relaxation term (f_i - feq_i * n) / tau.
            Expression ouri = rvarList[i].minus(Fi.times(ourfi)).divide(vtau);

            // The scattering term is dropped only when the property group exists and
            // NeglectScatteringTerm equals "1". The check is repeated each iteration and gives the
            // same result every time.
            boolean noScatter = ctx.getProp(MflDB.Res.TransitionalFlowProperties.name()) != null
                    && ctx.getModelApplProp( MflDB.Res.TransitionalFlowProperties.name())
                    .getParamValue( MflDB.Res.NeglectScatteringTerm.name() ).getString().equals("1");

            if (noScatter)
                ouri = new Expression("0");

            Expression dfdt = rvarList[i].timeDerivative(space);

            // Adds one weak equation per velocity, (e_i . grad f_i + relaxation + df_i/dt) *
            // test(f_i), over the feature selection.
            ad.addEquation(voverL.plus(ouri).plus(dfdt).times(rvarList[i].test()).toEquation(), pf.getSelection(), new boolean[0]);
        }
        // The accumulated boundary term is added once, after the loop, using the variable info
        // read above.
        ad.addWeakContribution( vTemp, pf.getSelection(), vi );
    }


    @Override
    public void finish(Appl2Model ad, AppContext ctx, PhysicsFeature pf) {
    }


    /**
     * Builds a 3x1 vector variable, reduced for planar and axial geometries.
     */
    public static Expression buildVariable(VariableDB.ApiVar var,
                                                  Appl2Model ad,
                                                  AppContext ctx)
    {
        // Three dimensions use the full 3x1 vector and two use the planar form; any other count
        // falls through to the axial form.
        int nsDims = ctx.getNSDims();
        if ( nsDims == 3 )
            return new Expression(ctx.getSDim(ad.frame()), null, var.name(), new int[]{3,1});
        if ( nsDims == 2 )
            return ExprUtil.asPlanar(new Expression(ctx.getSDim(ad.frame()), null, var.name(), new int[]{3,1}));
        return ExprUtil.asAxial(new Expression(ctx.getSDim(ad.frame()), null, var.name(), new int[]{3,1}));
    }


    @Override
    public EquationDisplay createEquationDisplay(StudyFeature sf,
                                                 PhysicsFeature pf,
                                                 AppContext ctx) {
        // The equation display comes from DiscreteVelocityEquations, built from the study and
        // physics features.
        return new DiscreteVelocityEquations(ctx, sf, pf);
    }
}
