package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.e;
import com.zentaria.applapi.l;
import com.zentaria.applapi.util.ap;
import com.zentaria.applapi.util.n;
import com.zentaria.applapi.variables.k;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class MetricTensorAssign implements l{

	public void a(Appl2Model var, e pContext, PhysicsFeature pPhysFeature) {
		boolean is3D =  pContext.getSDimMax()==3 ? true:false;
		boolean axisSymmetry = pContext.isAxisymmetric();
		
		LocalSelection sel = (pPhysFeature == null) ?
	            pContext.getModelApplMode().selection() :
	            pPhysFeature.selection();

		ap sdim =  pContext.getSDim(var.i());
		
		 	
		//create Coordinates
		k coords = new k(pContext.getSDim(var.i()), null, pContext.getSDim(var.i()).getCoordNames());
		n.a(coords);
		
		String[] znames = coords.e();
		k i1 = new k(pContext.getSDim(var.i()),null, new String[]{znames[0],znames[0],znames[0]});
		k i2 = new k(pContext.getSDim(var.i()),null, new String[]{znames[1],znames[1],znames[1]});
		k i3 = new k(pContext.getSDim(var.i()),null, new String[]{znames[2],znames[2],znames[2]});
		n.a(i1);n.a(i2);n.a(i3);

		
		k rx;

		if (axisSymmetry) {
			rx = new k( pContext.getSDim(var.i()), null,
					new String[]{"xi1", "0", "xi2"});
		}else{
			rx = new k( pContext.getSDim(var.i()), null,
					new String[]{"xi1","xi2", is3D ? "xi3":"0" });

		}

		k g1 = n.a("d",new k[]{i1, rx});
		k g2 = n.a("d",new k[]{i2, rx});
		k g3= n.a("d", new k[]{i3, rx});


		// symmetric matrix of the pairwise products of g1, g2 and g3
		String[][]  mat = new String[3][3];
		mat[0][0]=g1.l(g1).toString();	
		mat[0][1]=g1.l(g2).toString();
		mat[1][0]=mat[0][1];
		mat[1][1]=g2.l(g2).toString();
		mat[0][2]=g1.l(g3).toString();
		mat[2][0]=mat[0][2];
		mat[1][2]=g2.l(g3).toString();
		mat[2][1]=mat[1][2];
		mat[2][2]=g3.l(g3).toString();
		k gij = new k(sdim,null,mat);
		
		var.a(TransportDB.Var.gij, 
				gij,
				sel, VarAssign.f, VarAssign.a);	
		k gijij = gij.f(gij);
		var.a(TransportDB.Var.gijij, 
				gijij,
				sel, VarAssign.f, VarAssign.a);	
	}

	
	
	

}
