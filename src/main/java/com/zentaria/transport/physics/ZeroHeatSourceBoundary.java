/*
 * Defines the heat source variable q0 as 0 on exterior boundaries. The boundaries come from the
 * feature selection, or from the model application mode's selection when the feature is null.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.DomainSelectionFilter;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;

public class ZeroHeatSourceBoundary implements PhysicsHook {
    
    public void defineVariables(Appl2Model api, AppContext context, PhysicsFeature feature) throws FlException {
        // q0 = 0 on the filtered boundaries of the selection
        
        Selection sel = SelectionUtil.toDimension((feature == null) ? context.getModelApplMode().selection()
                                                        : feature.selection(), context.getSDimMax()-1);
        
        // The filter is set after conversion to dimension sDimMax−1, so in a 3D model it keeps
        // only exterior faces of dimension 2.
        sel.setSelectionFilter(new DomainSelectionFilter(context, new DomainType[] {DomainType.EXTERIOR}));
        // q0 gets both the DEFAULT and INTERNAL assignments.
        api.defineVariable(HeatDB.Var.q0, new Expression("0"), sel, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT, Appl2Model.VarAssign.INTERNAL});
    }

}
