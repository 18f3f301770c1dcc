/*
 * Builds a conductivity expression and a summed species flux vector, and adds a weak term for the
 * field variable of the given quantity. defineVariables loops over every concentration dependent
 * variable and forms its flux from diffusion and migration in the gradient of that field. It
 * defines F² Σ c·z²·u under the kappa name and stores Σ F·z·j_i in the database entry.
 * defineEquations reads that database entry back and tests it against the gradient of the field,
 * so it relies on the entry having been defined first.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Defines variables for electrical conductivity
 */
public class ConductivityVariables implements ModelHook, PhysicsHook
{
    /**
     * Quantity whose dependent variable e is both the potential in the migration term and the
     * unknown tested in the weak term.
     */
    private IPhysicalQuantity quantity;
    /**
     * Database entry written in defineVariables and read back in defineEquations.
     */
    private VariableDataBase dataBase;

    public ConductivityVariables(IPhysicalQuantity quantity, VariableDataBase dataBase)
    {
        this.quantity = quantity;
        this.dataBase = dataBase;
    }

    public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
       Expression e = model.getDependentVariable(quantity, new String[0]);
       // Test function of grad e in the spatial dimension of the model's frame, used to weight the
       // stored vector.
       Expression phi  = e.grad(context.getSDim(model.getFrameType())).test();
       Expression     j = model.getDatabaseVariable(dataBase);
       // Adds j·∇φ over the feature selection, so the stored vector acts as the flux in the weak
       // form for e.
       model.addWeak(j.dot(phi),feature.selection(),new boolean[]{true});
    }

    /**
     * No final step is needed; both contributions are already registered.
     */
    public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
        
    }

    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
    {
       Expression e = model.getDependentVariable(quantity, new String[0]);
       // tags[i] names concVars[i], so tags must have at least as many entries as there are
       // concentration variables.
       String[] tags = PhysicalQuantityNames.getNames(context, PhysicalQuantityID.CONCENTRATION);
       VariableRef[] concVars = model.getDependentVariables(PhysicalQuantityID.CONCENTRATION);

       Expression Fconst = model.getConstant(PhysicalConstantID.FARADAY_CONSTANT);
       // Vector accumulator that starts at zero in the selected frame's dimension; with no
       // concentration variables it stays zero.
       Expression kappa  = ExprUtil.zeroVector(context.getSDim(context.getSelectedFrameType()));
       Expression k    = new Expression("0");
       for (int i = 0; i < concVars.length; i++) {
           Expression c;
           // When component 0 of the reference is empty, c is built as a plain expression from the
           // tag instead of a frame-bound variable reference.
           if (concVars[i].component(new int[]{0}).isEmpty()) {
               c = new Expression(context.getSDim(model.getFrameType()),null, tags[i], Expression.DEFAULT_KIND);
           } else
               c = new VariableRef(context.getFrame(model.getFrameType()),tags[i]);

           Expression D = model.getSpeciesVariable(MassTransportDB.Var.D, '_' + tags[i], feature.selection());
           Expression z = model.getSpeciesVariable(MassTransportDB.Var.z, '_' + tags[i], feature.selection());
           Expression u = model.getSpeciesVariable(MassTransportDB.Var.um, '_' + tags[i], feature.selection());
           // j_i = -D∇c - z·u·F·c·∇e: a diffusive part plus a migration part driven by the
           // gradient of e.
           Expression j_i = D.times(c.grad(context.getSDim(model.getFrameType())))
                   .neg().minus(z.times(u).times(Fconst).times(c).times(e.grad(context.getSDim(model.getFrameType()))));
           // Sums F·z_i·j_i over species; this vector is what defineEquations tests against ∇φ.
           kappa  = kappa.plus(Fconst.times(z).times(j_i));
           // Sums c·z²·u. For species with z = 1 and z = -1, z² is 1 for both, so k = c1·u1 +
           // c2·u2.
           k = k.plus(c.times(z.pow("2")).times(u));
       }

       // The conductivity is F²·k, so doubling every concentration doubles it.
       Expression id     = k.times(Fconst.pow("2"));
       VariableInfo info = getVariableInfo(model);
       model.defineVariable(MassTransportDB.Var.kappa,id,feature.selection(),info);
       model.defineDatabaseVariable(dataBase,kappa,feature.selection(),info);
    }

    /**
     * Subclasses can override this to change the metadata shared by both defined variables; by
     * default it is model.defaultInfo().
     */
    protected VariableInfo getVariableInfo(Appl2Model model)
    {
        return model.defaultInfo();
    }
}
