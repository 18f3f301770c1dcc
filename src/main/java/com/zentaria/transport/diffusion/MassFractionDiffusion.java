/*
 * Builds a mass-fraction diffusion feature. defineVariables first obtains an effective diffusion
 * matrix from the binary diffusivities Dik. It then defines per-species diffusive, mass diffusion,
 * migration and thermal diffusion flux components for each space dimension. setDefaults and
 * defineParameters declare Dik as an n-by-n matrix, where n is the number of mass-fraction
 * species. computeEffectiveDiffusion uses closed forms for two or three species. For more species
 * it builds a symmetric matrix N and registers an "elinv" element through addSymmetricMatrix,
 * whose result entries are then read back by the names "N" plus row and column index.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.EquationHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelScope;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicsSetup;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.IndexSet;
import com.zentaria.applapi.util.Prerequisite;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IVariableData;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ElemFeature;
import com.zentaria.model.internal.ElemList;
import com.zentaria.model.internal.Element;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.MatrixSpec;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.MassTransportDB;

import java.util.Arrays;
import java.util.Vector;

/**
 * Several hook methods below have empty bodies or return an empty array, so this class contributes
 * only parameters, defaults and variables.
 */
public class MassFractionDiffusion implements PhysicsSetup, FeatureHook,
		PhysicsHook, EquationHook {
	/**
	 * Order matters here: the diffusion matrix is computed first, then T and V are defined, then
	 * E, then the per-species fluxes. Each flux expression refers to these earlier definitions.
	 */
	public void defineVariables(Appl2Model baseModelApi, AppContext ac,
			PhysicsFeature phyF) {
		// Compute the diffusion coefficient
		Expression diffCoeffs[] = ExprUtil.toRows(computeEffectiveDiffusion(ac,
				baseModelApi, phyF));

		// The order of these names fixes the species index k that is shared by singleSpecs,
		// diffCoeffs, RatetFk and the rows of the flux matrices.
		String[] specNames = com.zentaria.applapi.PhysicalQuantityNames
				.names(ac, PhysicalQuantityID.MASSFRACTION);
		VariableRef[] singleSpecs = baseModelApi
				.quantityVariables(PhysicalQuantityID.MASSFRACTION);
		// The property holds a 1-based species number, so subtracting 1 gives the array index; a
		// value of 3 selects index 2. The entry at that index is then swapped for a reference
		// built from the species name in the geometry's frame.
		int constrainedSpecIndex = ac
				.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name())
				.getParamValue(MassTransportDB.Res.FromMassConstraint.name())
				.getInt() - 1;
		/*
		 * Replace the mass fraction variable of the constrained species
		 */
		singleSpecs[constrainedSpecIndex] = new VariableRef(ac.getFrame(baseModelApi
				.geom()), specNames[constrainedSpecIndex]);

		// Fetch physical quantities
		Expression rho = baseModelApi.variable(MassTransportDB.Var.rho);
		// Pressure and temperature come from the feature's quantity inputs, not from variables
		// owned by this feature.
		Expression p = baseModelApi.featureVariable(ApplFeatureUtil.quantityInput(phyF,
				PhysicalQuantityID.PRESSURE), phyF);
		Expression T = baseModelApi.featureVariable(ApplFeatureUtil.quantityInput(phyF,
				PhysicalQuantityID.TEMPERATURE), phyF);
		baseModelApi.define(MassTransportDB.Var.T, T, phyF.selection(), baseModelApi
				.varInfo());

		Expression V = baseModelApi.featureVariable(ApplFeatureUtil.quantityInput(phyF,
				PhysicalQuantityID.ELECTRICPOTENTIAL), phyF);
		baseModelApi.define(MassTransportDB.Var.V, V, phyF.selection(),
				baseModelApi.varInfo());
		Expression F = baseModelApi
				.constant(PhysicalConstantID.FARADAY_CONSTANT);
		// The electric field is assigned as minus the gradient of V over the geometry's space
		// dimension.
		Expression E = baseModelApi
				.assign(MassTransportDB.Var.E, V.grad(ac
						.getSDim(baseModelApi.geom())).negate(), phyF.selection(),
						new VarAssign[] { VarAssign.f });

		// Starts as a three-component zero vector. When charge numbers are active it accumulates
		// the sum over k of rho * w_k * RatetFk[k].
		Expression zFk = new Expression(ac.getSDim(baseModelApi.geom()), null, new String[] { "0", "0", "0" });
		// Entries stay null unless the z parameter is active; every later read of RatetFk is
		// guarded by the same isActive check.
		Expression[] RatetFk = new Expression[specNames.length];
		// Both flux tables have shape [species count, 3], so there are always three columns
		// whatever the space dimension; row k holds species k.
		Expression GenericDiffFlux = new Expression(ac.getSDim(baseModelApi.geom()),
				null, null, new int[] { specNames.length, 3 });
		Expression GenericMigrFlux = new Expression(ac.getSDim(baseModelApi.geom()),
				null, null, new int[] { specNames.length, 3 });

		if (phyF.isActive(MassTransportDB.Var.z.name())) {
			/*
			 * Migration terms per species
			 */
			for (int k = 0; k < specNames.length; k++) {
				String plotgroup = MassTransportDB.Res.Plotgroup.descr()
						+ "#" + specNames[k];
				VariableInfo globInfo = baseModelApi.varInfo().group(
						plotgroup).doPlot(false);
				Expression zFk_ = baseModelApi.paramComponent(MassTransportDB.Var.z.name(),
						k, "_" + specNames[k], phyF,
						new VariableInfo[] { globInfo });
				Expression MFk = baseModelApi.speciesVariable(MassTransportDB.Var.M,
						"_" + specNames[k], phyF.selection());
				// Migration rate factor for species k: z_k * F / M_k times the field E.
				RatetFk[k] = zFk_.times(F).div(MFk).times(E);
				zFk = zFk.plus(rho.times(singleSpecs[k]).times(RatetFk[k]));
			}
		}

		// Compute fluxes for all convection-diffusion-migration equations.
		for (int k = 0; k < specNames.length; ++k) {
			// The diffusive driving force is Jk = grad x_k + (x_k - w_k) * grad p / p, which
			// combines the species gradient with a pressure-gradient correction.
			Expression xk = baseModelApi.speciesVariable(MassTransportDB.Var.x,
					"_" + specNames[k], phyF.selection());
			/*
			 * Diffusive flux
			 */
			Expression Jk = xk.grad(ac.getSDim(baseModelApi.geom())).plus(
					p.pow("-1").times(
							xk.minus(singleSpecs[k]).times(
									p.grad(ac.getSDim(baseModelApi.geom())))));
			/*
			 * Migrational flux
			 */
			Expression MFk_ = new Expression("0");
			if (phyF.isActive(MassTransportDB.Var.z.name())) {
				// Migration correction: (w_k * zFk - rho * w_k * RatetFk[k]) / p, the species'
				// share of the total migration term minus its own contribution. It is folded into
				// Jk and also kept separately in MFk_.
				MFk_ = p.pow("-1").times(
						rho.times(singleSpecs[k]).times(RatetFk[k]).negate().plus(singleSpecs[k].times(zFk)));
				Jk = Jk.plus(MFk_);
			}

			/*
			 * Add components to global flux expression
			 */
			for (int i = 0; i < 3; ++i) {
				// Copies the three components of Jk into row k. Rows of GenericMigrFlux are filled
				// only when z is active, and that table is read only under the same condition.
				GenericDiffFlux
						.component(new int[] { k, i }).assign(
								Jk.component(new int[] { i }));

				if (phyF.isActive(MassTransportDB.Var.z.name())) {
					GenericMigrFlux.component(new int[] { k, i }).assign(
							MFk_.component(new int[] { i }));
				}
			}
		}
		/*
		 * The general diffusion flux
		 */
		Expression dF = baseModelApi
				.assign(MassTransportDB.Var.df, GenericDiffFlux,
						phyF.selection(), new VarAssign[] { VarAssign.f });
		// Auxiliary for nmFlux
		Expression zero = baseModelApi.apiVariable(VariableDB.ApiVar.a);
		// Entities one dimension below the space dimension that are adjacent to the feature
		// selection; only the normal migration flux is defined there.
		Selection edgeSel = SelectionUtil.adjacent(phyF
				.selection(), ac.getNSDims() - 1);

		/*
		 * Define fluxes
		 */
		for (SpaceDim xi : baseModelApi.spaceDims()) {
			// Every flux variable is defined per space dimension xi and per species, with names
			// suffixed by "_" plus the species name.
			for (int k = 0; k < singleSpecs.length; k++) {
				String plotgroup = MassTransportDB.Res.Plotgroup.descr()
						+ "#" + specNames[k];
				VariableInfo globInfo = baseModelApi.varInfo().group(
						plotgroup);
				/*
				 * Thermal diffusion coefficient
				 */
				Expression tGrad = baseModelApi.paramComponentAt(
						MassTransportDB.Var.DT.name(), k, "_" + specNames[k],
						phyF, xi,
						new VariableInfo[] { globInfo.copy().doPlot(false) });
				// Total flux component: -rho * w_k * (dF^T · D_k) - (DT_k / T) * dT/dxi, where D_k
				// is row k of the effective diffusion matrix. The same expression backs both j and
				// dflux.
				Expression Jk = rho.negate().times(singleSpecs[k]).times(
						dF.transpose().dot(diffCoeffs[k]))
						.minus(tGrad.div(T).times(T.diff(xi)));
				/*
				 * Mass diffusion flux
				 */
				Expression mFlux = rho.negate().times(singleSpecs[k]).times(
						dF.transpose().dot(diffCoeffs[k]));
				/*
				 * Define mass flux, auxiliary jk
				 */
				baseModelApi.defineComponent(MassTransportDB.Var.j,
						"_" + specNames[k], Jk, phyF.selection(), xi,
						new VariableInfo[] { globInfo.copy().add(true)
								.doPlot(false) });
				/*
				 * The diffusive flux and the mass diffusion flux.
				 */
				baseModelApi.defineComponent(MassTransportDB.Var.dflux, "_"
						+ specNames[k], Jk, phyF.selection(), xi,
						new VariableInfo[] { globInfo.copy()
								.id(PhysicalQuantityID.MASSFLUX) });
				// The mass diffusion flux is the total flux without the thermal diffusion term.
				baseModelApi.defineComponent(MassTransportDB.Var.mdflux, "_"
						+ specNames[k], mFlux, phyF.selection(), xi,
						new VariableInfo[] { globInfo.copy() });

				// The migration flux reuses row k of the diffusion matrix, dotted with the
				// migration table instead of the general diffusion flux.
				if (phyF.isActive(MassTransportDB.Var.z.name())) {
					//The migration flux
					Expression mFlux_ = rho.negate().times(singleSpecs[k]).times(GenericMigrFlux.transpose().dot(diffCoeffs[k]));
					
					// The nmflux defined just after this one lives on edgeSel rather than on the
					// feature selection.
					baseModelApi.defineComponent(MassTransportDB.Var.mflux, "_"
							+ specNames[k], mFlux_, phyF.selection(), xi,
							new VariableInfo[] { globInfo.copy() });

					/*
					 * Electric-migrational flux normal
					 */
					baseModelApi.defineComponent(MassTransportDB.Var.nmflux,
							"_" + specNames[k],
							zero.dot(mFlux_), edgeSel,
							xi, new VariableInfo[] { globInfo.copy() });
				}
				/*
				 * Thermo-diffusion flux
				 */
				baseModelApi.defineComponent(MassTransportDB.Var.Tflux_, "_"
						+ specNames[k], tGrad.div(T).times(T.diff(xi)), phyF.selection(),
						xi, new VariableInfo[] { globInfo.copy() });

			}
		}
	}

	public void defineDependencies(PropertyBuilder pb, AppContext ac) {
	}

	public void setDefaults(PropertyBuilder pb, AppContext ac) {
		String[] specNames = com.zentaria.applapi.PhysicalQuantityNames
				.names(ac, PhysicalQuantityID.MASSFRACTION);

		// The matrix is flattened row by row; with 3 species this gives 9 entries, all including
		// the diagonal set to 1e-5 m^2/s.
		String[] defaultD_ = new String[specNames.length * specNames.length];

		Arrays.fill(defaultD_, "1e-5[m^2/s]");
		pb.setDefault(MassTransportDB.Var.Dik.name(), defaultD_);
	}

	public void defineGroups(PropertyBuilder pb, AppContext ac) {
	}

	public void defineParameters(PropertyBuilder pb, AppContext ac) {
		String[] specNames = com.zentaria.applapi.PhysicalQuantityNames
				.names(ac, PhysicalQuantityID.MASSFRACTION);

		// Declared as species-count by species-count, which matches the flattened default length
		// set in setDefaults.
		ParamSpec param = pb.addParam(MassTransportDB.Var.Dik.name(),
				new MatrixSpec(specNames.length, specNames.length,
						MassTransportDB.Var.Dik.descr()));
		param.setDimension(MassTransportDB.Var.Dik.dimension());
		param.setSymbol(MassTransportDB.Var.Dik.symbol());
	}

	public void defineOptions(PropertyBuilder pb, AppContext ac) {
	}

	/**
	 * Returns an empty array, so this feature declares no prerequisites.
	 */
	public Prerequisite[] getPrerequisites() {
		return new Prerequisite[] {};
	}

	/**
	 * Build the effective diffusion matrix from the binary diffusivities.
	 * 
	 * @param ac
	 *            the application context
	 * @param baseModelApi
	 *            the base model instance
	 * @param phyF
	 *            the physics features
	 * @return an expression representing the diffusion matrix
	 */
	private Expression computeEffectiveDiffusion(AppContext ac, Appl2Model baseModelApi,
			PhysicsFeature phyF) {
		// Mirrors the constrained-species swap in defineVariables so the matrix uses the same
		// reference for that species.
		VariableRef[] massFractions = baseModelApi.quantityVariables(PhysicalQuantityID.MASSFRACTION);
		String[] specNames = com.zentaria.applapi.PhysicalQuantityNames
				.names(ac, PhysicalQuantityID.MASSFRACTION);
		int constrainedSpecIndex = ac
				.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name())
				.getParamValue(MassTransportDB.Res.FromMassConstraint.name())
				.getInt() - 1;
		massFractions[constrainedSpecIndex] = new VariableRef(ac.getSDim(baseModelApi
				.geom()), ac.getFrame(baseModelApi.geom()), new String[] {specNames[constrainedSpecIndex]});

		// Binary diffusivities are indexed [k][l]; the formulas below read only off-diagonal
		// entries.
		Expression[][] Dij = ExprUtil.toMatrix(baseModelApi.paramValue(
				MassTransportDB.Var.Dik.name(), phyF, baseModelApi.varInfo()));

		// Entries of the diffusion matrix.
		Expression[][] D = new Expression[massFractions.length][massFractions.length];
		Expression[] x = new Expression[massFractions.length];
		for (int k = 0; k < massFractions.length; ++k) {
			x[k] = baseModelApi.speciesVariable(MassTransportDB.Var.x, "_" + specNames[k], phyF
					.selection());
		}

		Expression diffMatrix;
		// With two species only Dij[0][1] is used: D00 = D01*w1^2/(x0*x1), D11 = D01*w0^2/(x0*x1),
		// and D01 = D10 = -D01*w0*w1/(x0*x1).
		if (massFractions.length == 2) {
			D[0][0] = Dij[0][1].times(massFractions[1]).times(massFractions[1]).div(
					x[0].times(x[1]));
			D[0][1] = Dij[0][1].times(massFractions[0]).times(massFractions[1]).div(
					x[0].times(x[1])).negate();
			D[1][0] = D[0][1];
			D[1][1] = Dij[0][1].times(massFractions[0]).times(massFractions[0]).div(
					x[0].times(x[1]));
			diffMatrix = ExprUtil.fromMatrix(new IndexSet(massFractions.length), D);
		} else if (massFractions.length == 3) {
			/*
			 * This section is for 3 species
			 */
			Expression q = new Expression("0");

			/*
			 * Build the diagonal and off-diagonal blocks and index
			 * them based on the component numbers.
			 */
			for (int k = 0; k < massFractions.length; ++k) {
				/*
				 * First term for Dij equals x_k.
				 */
				Expression tDij_ = x[k];
				for (int l = 0; l < massFractions.length; ++l) {
					// main diagonal
					if (k == l) {
						// Cyclic neighbours of k: k=0 gives 1,2; k=1 gives 2,0; k=2 gives 0,1.
						// Each diagonal entry therefore sees both other species exactly once.
						int k_1 = (k < massFractions.length - 1 ? k + 1 : 0);
						int k_2 = (k < massFractions.length - 2 ? k + 2
								: k - 1);

						D[k][k] = (Expression) massFractions[k_1].plus(massFractions[k_2]).pow(
								"2")
								.div(x[k].times(Dij[k_1][k_2]))
								.plus(
										((Expression) massFractions[k_1]).pow("2").div(
												x[k_1].times(Dij[k][k_2])))
								.plus(
										((Expression) massFractions[k_2]).pow("2").div(
												x[k_2].times(Dij[k][k_1])));
					} else {
						// Because the indices sum to 3, this gives the remaining species; for k=0
						// and l=2 it yields 1.
						int k_ = 3 - k - l;

						// After the loop, tDij_ equals x_k divided by both binary diffusivities of
						// species k. Summing these gives q, and the whole matrix is divided by q
						// at the end.
						D[k][l] = ((Expression) massFractions[k]).times(massFractions[l].plus(massFractions[k_]))
								.div(x[k].times(Dij[l][k_]))
								.plus(
										((Expression) massFractions[l]).times(massFractions[k]
												.plus(massFractions[k_]))
										.div(x[l].times(Dij[k][k_])))
								.minus(massFractions[k_].pow("2").div(x[k_].times(Dij[k][l])))
								.negate();

						// divide by each binary diffusivity of species k
						tDij_ = tDij_.div(Dij[k][l]);
					}
				}
				
				/*
				 * Accumulate all Dij_ contributions forming q
				 */
				q = q.plus(tDij_);
			}
			diffMatrix = ExprUtil.fromMatrix(new IndexSet(massFractions.length), D).div(q);
		} else {
			/*
			 * This section is for any other number of species
			 */
			Expression[][] N = new Expression[massFractions.length][massFractions.length];
			Expression qBinSum = new Expression("0");

			// Sums the upper-triangle diffusivities (l > k) only; 4 species give 6 terms. The sum
			// is assigned as variable q with no assignment flags.
			for (int k = 0; k < massFractions.length; ++k) {
				for (int l = k + 1; l < massFractions.length; ++l) {
					qBinSum = qBinSum.plus(Dij[k][l]);
				}
			}

			/*
			 * Numerical value of q.
			 */
			Expression q = baseModelApi.assign(MassTransportDB.Var.q, qBinSum, phyF.selection(),
					new VarAssign[] {});

			/*
			 * Assemble the matrix to be inverted.
			 */
			for (int k = 0; k < massFractions.length; ++k) {
				// P collects -x_k*x_l/D_kl over l != k. The diagonal then becomes w_k^2/q + sum of
				// x_k*x_l/D_kl, and each off-diagonal entry is w_k*w_l/q - x_k*x_l/D_kl.
				Expression P = new Expression("0");

				for (int l = 0; l < massFractions.length; ++l) {
					/*
					 * All elements; the off-diagonal ones get the
					 * binary term subtracted.
					 */
					N[k][l] = ((Expression) massFractions[k]).times(massFractions[l]).div(q);

					if (k != l) {
						N[k][l] = N[k][l].minus(x[k].times(x[l])
								.div(Dij[k][l]));
						P = P.minus(x[k].times(x[l]).div(Dij[k][l]));
					}
				}
				/*
				 * setup the main diagonal.
				 */
				N[k][k] = N[k][k].minus(P);
			}

			/*
			 * Invert the symmetric matrix N; the entries of the inverse
			 * are named N11, N12, ...
			 */
			addSymmetricMatrix(baseModelApi, phyF, massFractions.length, N);

			/*
			 * Build the diffusion matrix from the inverse entries.
			 */
			Expression[][] S = new Expression[massFractions.length][massFractions.length];

			for (int k = 0; k < massFractions.length; ++k) {
				for (int l = k; l < massFractions.length; ++l) {
					// Only l >= k is computed and the result is mirrored. Each entry is the named
					// inverse entry minus q; for k=0 and l=1 the name is "N12".
					S[k][l] = S[l][k] = new Expression(new ModelScope(baseModelApi), "N"
							+ (k + 1) + (l + 1)).minus(q);
				}
			}
			diffMatrix = ExprUtil.fromMatrix(new IndexSet(massFractions.length), S);
		}

		// The matrix is assigned as DE on the feature selection; defineVariables splits the
		// returned expression into rows.
		return baseModelApi.assign(MassTransportDB.Var.DE, diffMatrix, phyF.selection(),
				new VarAssign[] {});
	}

	/**
	 * Adds an inverse-matrix element for the given symmetric matrix, whose
	 * entries are taken from its lower triangle.
	 */
	private void addSymmetricMatrix(Appl2Model baseModelApi, PhysicsFeature phyF,
			int nc, Expression[][] entriesMatrix) {
		// With an empty selection no inverse element is created.
		if (phyF.selection().isEmpty()) {
			return;
		}

		Object pf = null;
		ElemList el = baseModelApi.model().elem();
		IVariableData vd = baseModelApi.variableData();
		String root = baseModelApi.rootName();

		/*
		 * Now figure out the entries part
		 */
		Vector<String> entries = new Vector<String>(nc * nc);
		// Walks j <= i, reading entriesMatrix[j][i] column by column. For nc=3 the order is
		// (0,0),(0,1),(1,1),(0,2),(1,2),(2,2), which is nc(nc+1)/2 entries; this matches a
		// symmetric matrix since N[j][i] equals N[i][j].
		for (int i = 0; i < nc; i++) {
			for (int j = 0; j < i + 1; j++) {
				// Component 0 is turned into text, its variable names are expanded with the root,
				// and the root prefix is then stripped again.
				Expression tX = entriesMatrix[j][i].component(new int[] { 0 });
				String dbFormExpr = tX.toString();
				String dbRepExpr = vd.replaceWithCompleteNames(dbFormExpr,
						root);
				String entry = vd.checkRemoveRoot(dbRepExpr);
				entries.add(entry);
			}
		}

		// "elinv"
		Element parentElem = el.create(el.uniquetag("elem"), "elinv");
		parentElem.setDerivedFrom(phyF);
		parentElem.set("format", "symmetric");
		String basename = baseModelApi.rootName() + "N";
		parentElem.set("basename", baseModelApi.variableData().checkRemoveRoot(basename));
		parentElem.set("matrixdim", String.valueOf(nc));
		// A child feature with a unique "ig" tag copies the physics selection and stores all
		// entries as a single row.
		String elemName = parentElem.geomdim().uniquetag("ig");
		ElemFeature elem = parentElem.geomdim().create(elemName);
		SelectionUtil.copy(phyF.selection(), elem.selection());

		elem.set("matrix", new String[][] { entries.toArray(new String[] {}) });
	}
}
