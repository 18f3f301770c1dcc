/*
 * Boundary reaction feature whose "b" component is tied to a chosen variable, Vib by default. From
 * that variable it derives a per-frame output rate: Rb when the variable is Vib, Rdep otherwise.
 * It registers indexed variables for the unsuffixed and "b" components as hooks. It also lists
 * itself as a physics hook so that defineVariables is called. That method defines the output as
 * -geqt·iloc/(nm·F) on the feature selection.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.DefaultVariable;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.mass.BoundaryReactionCoefficients;
import com.zentaria.transport.features.mass.IndexedVariable;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class ElectrodeCurrentFeature extends BoundaryReactionCoefficients implements PhysicsHook {
    /**
     * variable is referenced for the "b" component; outputVar is the quantity defined from it for
     * each frame.
     */
    private Var variable, outputVar;
    
    public ElectrodeCurrentFeature(AppContext context) {
       // The names "" and "b" are the two components that getVariable maps to Vis and to variable.
       super(context, PhysicalQuantityID.SURFACECONCENTRATION, new String[] {"","b"});
       this.outputVar = Var.Rb;
       this.variable = Var.Vib;
    }
        
    public ElectrodeCurrentFeature(AppContext context, IPhysicalQuantity quantityID, Var var){
        super(context, quantityID, new String[] {"","b"});
        this.variable = var;
        // Only Vib maps to Rb; any other variable yields Rdep.
        if(var.equals(Var.Vib))
            this.outputVar = Var.Rb;
        else
            this.outputVar = Var.Rdep;
    }

    @Override
    public int[] getDimensions(AppContext context, int spaceDim) {
        // One dimension entry whose size equals the space dimension, e.g. 3 in a 3D model.
        return new int[] { spaceDim };
    }

    @Override
    public DomainType[] getDomainTypes(int spaceDim, AppContext context) {
        return new DomainType[] { DomainType.DOMAIN };
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) throws FlException {
        // Lists this feature between the indexed variables and the SurfaceVariables for outputVar,
        // so its defineVariables runs as part of this feature's physics hooks.
        return new PhysicsHook[] {
            new IndexedVariable(physicalQuantity, Var.Vis),
            new IndexedVariable(physicalQuantity,"b", variable),
            this,
            new SurfaceVariables(outputVar, physicalQuantity)
        };
    }

    @Override
    protected FeatureHook[] getFeatureHooks() {
        // The local current variable iloc gets the default expression "0".
        DefaultVariable iloc = new DefaultVariable(Var.iloc, new String[][] {{"0"}});
        return new FeatureHook[] { 
                iloc, 
                new IndexedVariable(physicalQuantity, Var.Vis),
                new IndexedVariable(physicalQuantity, "b", variable)
            };
    }

    @Override
    protected Var getVariable(IPhysicalQuantity physicalQuantity, String name) {
        // The empty name selects Vis; every other name, including "b", returns the configured
        // variable.
        if (name.equals("")) {
            return Var.Vis;
        }
        return variable;
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
        // Names and frame variables are fetched for the same quantity and "b" component. The loop
        // indexes both by i, so frameNames must have at least as many entries as frames.
        String[] frameNames = FeatureVariableHelper.getComponentNames(context, physicalQuantity, "b", feature);
        VariableRef[] frames = FeatureVariableHelper.getFrameVariables(context, physicalQuantity, "b", model, feature);
        // iloc here is the feature's current density parameter, not the iloc default variable, and
        // nm is a feature parameter.
        Expression iloc = model.parameterExpression(ApplFeatureUtil.getQuantityParam((ParameterContainer) feature, (IPhysicalQuantity) PhysicalQuantityID.CURRENTDENSITY, new String[0]), feature);
        Expression nm = model.featureParameter(Var.nm.name(), feature, model.defaultInfo());
        Expression F = model.constant(PhysicalConstantID.FARADAY_CONSTANT);
        for (int i = 0; i < frames.length; ++i) {
            // Each frame gets its own plot group, named by the resource description, "#" and the
            // frame name.
            VariableInfo unit = model.defaultInfo().group(Res.Plotgroup.descr() + "#" + frameNames[i]).add(true);
            Expression geqt = model.referenceVariable(variable, "_" + frameNames[i], feature.selection());
            // Example: geqt = 2 and iloc = 10 with nm = 2 give -(2·10)/(2·F) = -10/F for that
            // frame.
            model.defineVariable(new CombinedDataBase(context, outputVar), "_" + frameNames[i], geqt.times(iloc).div(nm.times(F)).negate(), feature.selection(), new VariableInfo[] { unit });
        }
    }
}
