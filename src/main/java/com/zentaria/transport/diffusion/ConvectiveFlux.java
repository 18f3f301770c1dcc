/*
 * Builds the convective part of a species transport model for one physical quantity.
 * defineVariables runs first in each active space dimension: it defines the velocity vector, then
 * for each component a convective flux, its magnitude, a normal flux, a total-flux contribution
 * and a zero boundary placeholder. defineEquations then adds weak convection terms, in
 * conservative or non-conservative form, for each component whose first entry is non-zero. When
 * synchronization is on and the linked physics has slave species, those terms are mixed through a
 * matrix computed from that physics' reactions. Both methods index variable references and
 * component labels in parallel, so the two arrays must line up.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DependencyProvider;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.QuantityDependency;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.VectorVariable;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

public class ConvectiveFlux implements ModelHook, DependencyProvider, PhysicsHook{
	
	/**
	 * The quantity whose components are convected; it is used to fetch both the variable
	 * references and their labels, so both come from the same source.
	 */
	private final IPhysicalQuantity quantity;
	
	public ConvectiveFlux(IPhysicalQuantity quantity){		
		this.quantity = quantity;		
	}

    /**
     * Adds the convective source terms to the equations.
     * @param ap2
     * @param appmode
     * @param feature
     */
    public void defineEquations(Appl2Model ap2, AppContext appmode, PhysicsFeature feature) {
        // refs and lbls are parallel by component index; lbls keeps the full order even after refs
        // is narrowed in the synchronized branch.
        VariableRef[] refs = ap2.getVariables(this.quantity);
        String[] lbls = PhysicalQuantityNames.componentNames(appmode ,this.quantity);
        //Velocity vector
        Expression imm_vel = new VectorVariable(appmode.getSDim(ap2.getGeometry()),
            new ModelScope(ap2),
            MassTransportDB.Var.u.name(),
            MassTransportDB.Var.u.size());        
        // Synchronization counts as on only when the property is present and its string value is
        // anything other than "0".
        boolean synchronize = appmode.getProp(RelDB.Res.synchronize.name()) != null && 
            !feature.getApplmode().prop(RelDB.Res.synchronize.name()).
            getString(RelDB.Res.synchronize.name()).equals("0");
        for (SpaceDim dim: ap2.getSpaceDims()) {            
            if (dim.isActive()) {
            	PhysicsFeature[] sp = null;
            	// refs is reloaded in every dimension because the synchronized branch replaces it
            	// with the non-slave subset; without this, a second dimension would start from the
            	// narrowed array.
            	refs = ap2.getVariables(this.quantity);
            	boolean syncSpecies = false;
            	if(synchronize) {
            	    Physics ph = null;
                    String[] syncNames = null;
                    sp = null;
                    // The linked physics is found by the name stored in the syncName property, and
                    // its Species features supply the slave names.
                    ph = appmode.getModel().physics(feature.getApplmode().
                    prop(RelDB.Res.syncName.name()).getString(RelDB.Res.syncName.name()));
                    sp = ReactionUtil.findFeatures(ph, RelDB.Res.Species.name());            	
                    String[] exp = SpeciesUtil.getSlaveNames(sp);
                    for (int j = 0; j < exp.length; j++) {
                        // Each slave name gets a "c" prefix so it can be compared with the
                        // component labels; for example, slave "A" matches label "cA".
                        exp[j] = "c" + exp[j];
                    }
                    // With no slave species this stays false, and the plain per-component path
                    // below runs instead.
                    syncSpecies = (exp.length > 0);
                    if(syncSpecies) {                        
                        int[] typeN = null;
                        int[] typeE = null;
                        PhysicsFeature[] reaction = null;
                        typeN = null;
                        typeE = null;
                        reaction = ReactionUtil.findFeatures(ph, RelDB.Res.Reaction.name());                        
                        // Active and equilibrium reaction indices are the inputs that
                        // computeSlaveMatrices needs alongside the species features.
                        typeN = ReactionUtil2.getActiveIndices(reaction);
                        typeE = ReactionUtil2.getEquilibriumIndices(reaction);
                        ArrayUtil.copy(ph.prop(RelDB.Res.simprop.name()).getDblStringArray(
                				RelDB.Var.stoich.name()));                                
                        double[][][] M = ReactionUtil.computeSlaveMatrices(ph, reaction, sp, 
                        		typeN, typeE);
                        // Only the second computed matrix is used: row i is a non-slave component,
                        // and column j is a position in arefs.
                        double[][] nyttM = M[1];
                        String[][] job = new String[nyttM.length][nyttM[0].length];
                        for(int i = 0; i < nyttM.length; i++) {
                            for (int j1 = 0; j1 < nyttM[0].length; j1++) {
                                job[i][j1] = Double.toString(nyttM[i][j1]);
                            }
                        }
                        Vector<VariableRef> s1 = new Vector<VariableRef>();
                        Vector<VariableRef> s2 = new Vector<VariableRef>();
                        Vector<String> names = new Vector<String>();
                        // Splits components into non-slave (s1, with labels) and slave (s2). For
                        // labels [cA, cB, cC] with slave cB, s1 holds cA and cC, s2 holds cB,
                        // arefs is [cA, cC, cB] and labnames is [cA, cC].
                        for (int j = 0; j < refs.length; j++) {
                            if(ArrayUtil.contains(exp, lbls[j]))                    
                                s2.add(refs[j]);
                            else {
                                s1.add(refs[j]);
                                names.add(lbls[j]);
                            }
                        }                
                        // refs now holds only non-slave components, so index i agrees with
                        // arefs[i] and labnames[i] because s1 was placed first in arefs.
                        refs = s1.toArray(new VariableRef[0]);
                        Vector<VariableRef> v3 = new Vector<VariableRef>();
                        v3.addAll(s1); v3.addAll(s2);
                        VariableRef[] arefs = v3.toArray(new VariableRef[0]);
                        String[] labnames = names.toArray(new String[0]);
                        for(int i = 0; i < refs.length; i++) {
                            // A component whose first entry is identically zero gets no convection
                            // term and no boundary placeholder contribution.
                            if(!refs[i].component(new int[]{0}).isZero()) {
                            	Expression r1 = new Expression("0");
                            	boolean conservative = appmode.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name()).
                            		getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).
                            		get().
                            		equals(MassTransportDB.Var.cons.name());
                            	// The conservative form sums M[i][j]·c_j·u dotted with the
                            	// gradient of c_i's test function. The non-conservative form sums
                            	// −u·∇c_j·M[i][j] times c_i's test function. For a row [1, 0.5],
                            	// c_j of the second column enters at half weight.
                            	if (conservative) {
                                    // The column count of row i must not exceed arefs.length, or
                                    // arefs[j] goes out of range.
                                    for (int j = 0; j < nyttM[i].length; j++)
                                        r1 = r1.plus(arefs[j].timesValue(
                                            Double.toString(nyttM[i][j])).times(imm_vel).
                                        dot(arefs[i].diff(dim).test()));
                            	}
                                else {
                                    for (int j = 0; j < nyttM[i].length; j++)
                                        r1 = r1.plus(imm_vel.negate().dot(arefs[j].diff(dim)).
                                        timesValue(Double.toString(nyttM[i][j])).
                                        times(arefs[i].test()));                                    
                                }
                                ap2.addContribution(r1, feature.selection(), dim);
                                // The boundary selection is one dimension below the maximum space
                                // dimension; there the zero cbf variable from defineVariables is
                                // added, suffixed with the non-slave label so the names match.
                                Selection sel = SelectionUtil.toDimension(feature.selection(),  
                                    appmode.getSDimMax() - 1);
                                ap2.addContribution(
                                ap2.getSuffixedVariable(MassTransportDB.Var.cbf, "_" + 
                                labnames[i], sel), sel, dim);
                            }
                        }
                    }
            	}
                // This path runs when synchronization is off or no slave species exist; here each
                // component is convected only by its own concentration.
                if (!(synchronize && syncSpecies)) {
                	
                    for(int i=0; i < refs.length; i++) {
                        if(!refs[i].component(new int[]{0}).isZero()) {
                            Expression r = null;     
                            // The form is chosen per component from the model-level ConvectiveTerm
                            // property; any value other than the cons name gives the
                            // non-conservative form.
                            boolean conservative = appmode.getModelApplProp(MassTransportDB.Res.ConvectiveTerm.name()).
                        		getParamValue(MassTransportDB.Res.ConvectiveTerm.name()).
                        		get().
                        		equals(MassTransportDB.Var.cons.name());
                        	if (conservative)                                                              
                                r = refs[i].times(imm_vel).dot(refs[i].diff(dim).test());                                
                            else                                
                                r = imm_vel.negate().dot(refs[i].diff(dim)).
                                        times(refs[i].test());
                            ap2.addContribution(r, feature.selection(), dim);
                            Selection sel = SelectionUtil.toDimension(feature.selection(), appmode.getSDimMax() - 1);
                            // The suffix "_" + label must match the cbf variable defined in
                            // defineVariables on the same lower-dimension selection.
                            Expression fake = ap2.getSuffixedVariable(MassTransportDB.Var.cbf, "_" + lbls[i], sel);
                            ap2.addContribution(fake, sel , dim);
                        }
                    }
                }                             
            }};
    }
    
    /**
     * No work is needed after equations and variables are defined.
     */
    public void finish(Appl2Model model, AppContext app, PhysicsFeature feature){
    }
    
    /**
     * Defines the velocity field and sets up the expression for the convective flux and fluxes
     * in the physics interfaces.
     * @param ap2
     * @param app
     * @param feature
     */
    public void defineVariables(Appl2Model ap2, AppContext app, PhysicsFeature feature){              
        // The velocity comes from the feature's u parameter and is used both for the published u
        // vector and in every convective flux below.
        Expression vel_mat = ap2.getParameterExpression(ApplFeatureUtil.specForVariable((ParameterContainer) feature,
            (VariableDataBase) MassTransportDB.Var.u), feature);
        // Its dot product with each flux gives the ncflux variable on the boundary selection.
        Expression negate = ap2.getApiVariable(VariableDB.ApiVar.a);
        // Built through the overridable createVariableInfo, then given a per-component plot group
        // in the loop.
        VariableInfo info = this.createVariableInfo(ap2);
        for (SpaceDim dim: ap2.getSpaceDims()) {
            if (dim.isActive()) {                
                ap2.defineVectorVariable(MassTransportDB.Var.u, new VectorVariable(vel_mat),
                        feature.getSelection(), dim, info); 
                Selection sel = SelectionUtil.toDimension(feature.selection(), app.getNSDims() - 1);
                VariableRef[] refs = ap2.getVariables(this.quantity);
                String[] lbl = PhysicalQuantityNames.componentNames(app, this.quantity);
                PhysicalQuantityID id = null;
                // MASSFLUX for mass concentration, MOLARFLUX for concentration, and null for any
                // other quantity; the id is attached to every flux variable below.
                if(PhysicalQuantityID.MASSCONCENTRATION.hasSameID(quantity))
                	id = PhysicalQuantityID.MASSFLUX;
                else if(PhysicalQuantityID.CONCENTRATION.hasSameID(quantity))
                	id = PhysicalQuantityID.MOLARFLUX;
                for (int i = 0; i < refs.length; i++) {
                	info = info.group(MassTransportDB.Res.Plotgroup.descr() + "#" + lbl[i]);
                    // A zero component is replaced by a plain named variable expression with its
                    // label, so a flux is still defined for every component.
                    Expression r = ((Expression) refs[i]).component(new int[]{0}).isZero() ? 
                        new Expression(dim, null, lbl[i], Expression.VARIABLE) : (Expression) refs[i];
                    // fl = c·u is defined once and reused for the magnitude, the normal flux and
                    // the total flux.
                    Expression fl = ap2.defineSuffixedIn(MassTransportDB.Var.cflux, "_" + lbl[i], 
                        r.times(vel_mat), feature.selection(), dim,
                            info.copy().id(id));
                    ap2.defineSuffixedIn(MassTransportDB.Var.cfluxMag, "_" + lbl[i], 
                        fl.norm(), feature.selection(), dim,
                            info.copy().id(id));
                    ap2.defineSuffixedIn(MassTransportDB.Var.ncflux, "_" + lbl[i], 
                        negate.dot(fl), sel, dim,
                            info.copy().id(id));
                    ap2.defineSuffixedIn(MassTransportDB.Var.tflux, "_" + lbl[i], 
                        fl, feature.selection(), dim,
                            info.copy().add(true).id(id));                   
                    // The zero placeholder is defined only for non-zero components, which are
                    // exactly those that defineEquations adds cbf contributions for; it is hidden
                    // from plots.
                    if(!((Expression) refs[i]).component(new int[]{0}).isZero()) {
                        Expression bcflux = new Expression("0");
                        ap2.defineSuffixedIn(MassTransportDB.Var.cbf, "_" + lbl[i],
                                bcflux, SelectionUtil.toDimension(feature.selection(), app.getSDimMax() - 1), 
                                dim, ap2.newVariableInfo().add(false).doPlot(false).id(id));
                    }                  
                }}};
    }
    
    public QuantityDependency[] getDependencies(){
        // A single velocity dependency with one "0" entry in each of three rows.
        QuantityDependency quant = new QuantityDependency(PhysicalQuantityID.VELOCITY,
        new String[][]{new String[]{"0"}, new String[]{"0"}, new String[]{"0"}});
        return new QuantityDependency[]{quant};
    }
    
    /**
     * Subclasses can override this to change the base info copied for every variable defined here.
     */
    protected VariableInfo createVariableInfo(Appl2Model model){
        return model.newVariableInfo();
    }	
}
