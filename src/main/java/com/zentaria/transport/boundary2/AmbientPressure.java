package com.zentaria.transport.boundary2;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.bf;
import com.zentaria.applapi.l;
import com.zentaria.applapi.v;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.ReDB;

public class AmbientPressure implements bf, l {

	@Override
	public void a(v pb, com.zentaria.applapi.e ac) {
		
	}

	@Override
	public void b(v pb, com.zentaria.applapi.e ac) {
		pb.c(ReDB.Var.pA.name(), "100[Pa]");
	}

	@Override
	public void c(v pb, com.zentaria.applapi.e ac) {
	}

	@Override
	public void d(v pb, com.zentaria.applapi.e ac) {
		
		pb.a(ReDB.Var.pA);
	}

	@Override
	public void e(v pb, com.zentaria.applapi.e ac) {
	}

	@Override
	public void a(Appl2Model am, com.zentaria.applapi.e ac, PhysicsFeature pf) {
				
		am.a(ReDB.Var.pA.name(), pf, am.f());
		
	}

	}
