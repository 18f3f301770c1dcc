// Stand-in for the Zentaria host API: the host's base of a boundary flux between the two sides of a boundary: for each
// of its quantities it takes the flux that the subclass gives and adds flux*(test(down)-test(up)) as a weak term.
package com.zentaria.physics.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;

public abstract class FluxBoundaryFeature extends ApplFeatureImpl implements ModelHook {
    private final IPhysicalQuantity[] quantities;

    public FluxBoundaryFeature(ResourceDataBase resource, AppContext context, IPhysicalQuantity[] quantities) {
        super(resource, context);
        this.quantities = quantities.clone();
    }

    /** The flux from the up side to the down side of the quantity. */
    protected abstract Expression getFluxExpression(Appl2Model model, AppContext context, PhysicsFeature feature,
                                                    IPhysicalQuantity quantity);

    public int[] getDimensions(AppContext context, int dim) {
        return new int[] {context.getSDimMax() - 1};
    }

    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
        return new ModelHook[] {this};
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
        for (IPhysicalQuantity quantity : quantities) {
            VariableRef variable = model.dependentVariable(quantity, new String[0]);
            Expression flux = getFluxExpression(model, context, feature, quantity);
            model.addWeak(flux.times(variable.side("down").test().minus(variable.side("up").test())), feature.selection());
        }
    }

    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
    }
}
