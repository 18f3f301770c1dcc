/*
 * Adds two element-integration elements for turbulence models, both derived from the turbulence
 * property. One uses the geometry order as its Gauss-point order, and the other uses four times
 * that order. Each one's operator name comes from TransportExpressions with the root scope
 * removed.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportExpressions;

public class TurbulenceElements implements ModelHook
{

	@Override
	public void finish(Appl2Model m, AppContext ctx, PhysicsFeature pf) 
	{
	}

	@Override
	public void defineEquations(Appl2Model m, AppContext ctx, PhysicsFeature pf) 
	{
        int geomOrder = m.getGeomOrder();
        String order = Integer.toString(geomOrder);
        Model mod = m.getModel();
        // A unique tag is requested before each create, so the second element gets a tag distinct
        // from the first.
        String tagString = mod.elem().uniquetag("elementint");
        mod.elem().create(tagString, "elintelem");
        mod.elem(tagString).setDerivedFrom(ctx.getModelApplProp(Res.TurbulenceProperty.name()));
        mod.elem(tagString).set("gporder", new String[] { order });

        String opname = TransportExpressions.getElemIntName(m);
        // The name is stripped of the root scope before being stored as opname. The fine element
        // below does the same.
        opname = m.getNameScope().checkRemoveRoot(opname);
        mod.elem(tagString).set("opname",new String[] { opname });
        
        String fineTagString = mod.elem().uniquetag("elementint");
        // For geometry order 2 the two elements use gporder "2" and "8".
        int fineOrder = geomOrder * 4;
        String fineOrderStr = Integer.toString(fineOrder);
        mod.elem().create(fineTagString, "elintelem");
        mod.elem(fineTagString).setDerivedFrom(ctx.getModelApplProp(Res.TurbulenceProperty.name()));
        mod.elem(fineTagString).set("gporder", new String[] { fineOrderStr });

        String fineName = TransportExpressions.getElemIntHighName(m);
        fineName = m.getNameScope().checkRemoveRoot(fineName);
        mod.elem(fineTagString).set("opname",new String[] { fineName });

	}
	
	
	
}
