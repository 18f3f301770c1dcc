/*
 * Geometry and variable helpers for transport features. They split target boundaries by their
 * orientation toward selected domains, build spatial and normal vector expressions, define the
 * hdevb and hdevw variables, and locate the pressure variable. Several of them branch on whether
 * the EquationType property is present.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.methods.ArrayUtil;

public class TransportVarUtil {
  /**
   * Returns two selections: index 0 for boundaries with orientation +1 toward their first adjacent
   * selected domain, and index 1 for those with −1. An entry is null when it has no boundaries.
   * Boundaries with any other orientation, or with no adjacent selected domain, appear in neither.
   */
  public static Selection[] splitByOrientation(Appl2Model appl, AppContext ctx, Selection copySelection, Selection targetSelection)
  {
    Selection[] retval = new Selection[2];
    Model model = appl.getModel();
    String tag = copySelection.geom();
    // dbAdj[ibnd][j] is an adjacent domain, and dbOrient[ibnd][j] at the same j is the boundary's
    // orientation toward it.
    int[][] dbAdj = model.geom(tag).getAdj(ctx.getSDimMax() - 1, ctx.getSDimMax());
    int[][] dbOrient = model.geom(tag).getAdjOrient(ctx.getSDimMax() - 1, ctx.getSDimMax());
    int[] paramArray = copySelection.entities(ctx.getSDimMax());
    int[] listBnd = targetSelection.entities(ctx.getSDimMax() - 1);
    IntList listTmp1 = new IntList();
    IntList listTmp2 = new IntList();
    IntList listTmp3 = new IntList();
    // Sort each boundary by its orientation towards the first adjacent selected domain
    int[] arr$ = listBnd; int len$ = arr$.length; for (int i$ = 0; i$ < len$; i$++) { int ibnd = arr$[i$];
      int[] ent = dbAdj[ibnd];
      for (int j = 0; j < ent.length; j++) {
        int otherEnt = ent[j];
        if (ArrayUtil.find(paramArray, otherEnt).length > 0) {
          int isoi = dbOrient[ibnd][j];
          if (isoi == 1)
            listTmp1.add(ibnd);
          else if (isoi == -1)
            listTmp2.add(ibnd);
          else
            listTmp3.add(ibnd);
          // The break makes only the first adjacent domain found in copySelection decide the
          // boundary's group.
          break;
        }
      }
    }

    Selection sel1 = null;
    if (listTmp1.size() > 0) {
      // A cleared copy of copySelection, with its filter removed, receives the selected domains. A
      // copy of that then receives the +1 boundaries at one dimension lower.
      sel1 = (Selection)copySelection.copy();
      sel1.clear();
      sel1.setSelectionFilter(null);
      sel1.geom(tag, ctx.getSDimMax()).set(paramArray);
      sel1 = (Selection)sel1.copy();
      sel1.geom(tag, ctx.getSDimMax() - 1).set(listTmp1.toArray());
    }
    Selection sel2 = null;
    if (listTmp2.size() > 0) {
      sel2 = (Selection)copySelection.copy();
      sel2.clear();
      sel2.setSelectionFilter(null);
      sel2.geom(tag, ctx.getSDimMax()).set(paramArray);
      sel2 = (Selection)sel2.copy();
      sel2.geom(tag, ctx.getSDimMax() - 1).set(listTmp2.toArray());
    }
    retval[0] = sel1;
    retval[1] = sel2;
    return retval;
  }

  public static Expression createSpatialVariable(AppContext ctx, String name)
  {
    // The expression is a 3-by-1 vector over the spatial frame, reduced when the context has two
    // space dimensions.
    Expression retval = new Expression(ctx.getSDim(FrameType.spatial), null, name, new int[] { 3, 1 });
    if (ctx.getNSDims() == 2)
      ExprUtil.reduceTo2D(retval);
    return retval;
  }

  public static Expression createNormalVariable(AppContext ctx) {
    return createSpatialVariable(ctx, "n");
  }

  /**
   * Both references are always returned with the variable prefix. Only when isSource is true are
   * they defined on the feature selection and flagged as solved for.
   */
  public static VariableRef[] createHdevVariables(Appl2Model appl, AppContext ctx, PhysicsFeature feat, boolean isSource) {
    String varNameHdevb = ReDB.Var.hdevb.name();
    String varNameHdevw = ReDB.Var.hdevw.name();
    VariableRef retval_0 = new VariableRef(ctx.getFrame(appl.getFrameType()), varNameHdevb);
    VariableRef retval_1 = new VariableRef(ctx.getFrame(appl.getFrameType()), varNameHdevw);
    String physIdPrefix = appl.getVarPrefix();
    retval_0.setPrefix(physIdPrefix);
    retval_1.setPrefix(physIdPrefix);
    if (isSource) {
      VariableInfo vinfo = appl.variableInfo(appl.getDimension()).description(ReDB.Var.hdevb.descr()).id(ReDB.Var.hdevb.id()).announce(false).doPlot(true);
      appl.defineVariable(retval_0, feat.selection(), vinfo);
      PhysicalQuantityNames.get(ctx, PhysicalQuantityNames.resolve(ctx, physIdPrefix + varNameHdevb)).setSolveFor(true);
      vinfo = appl.variableInfo(appl.getDimension()).description(ReDB.Var.hdevw.descr()).id(ReDB.Var.hdevw.id()).announce(false).doPlot(true);
      appl.defineVariable(retval_1, feat.selection(), vinfo);
      PhysicalQuantityNames.get(ctx, PhysicalQuantityNames.resolve(ctx, physIdPrefix + varNameHdevw)).setSolveFor(true);
    }
    return new VariableRef[] { retval_0, retval_1 };
  }

  public static VariableRef createPressureVariable(Appl2Model appl, AppContext ctx, PhysicsFeature feat) {
    VariableRef retval = null;
    // When EquationType is present, the pressure dependent variable is used. Otherwise the
    // scope-prefixed pf variable is looked up in the registry for this feature.
    if (ctx.hasProp(ReDB.Res.EquationType.name())) {
      retval = appl.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    } else {
      retval = appl.getVariableRegistry().lookupVariable(appl.getScopePrefix() + ReDB.Var.pf.name(), feat);
    }
    return retval;
  }

  /**
   * Returns true when EquationType is absent or equals ModifiedReynoldsEquation, and false for any
   * other value.
   */
  public static boolean isModifiedReynolds(AppContext ctx) {
    boolean retval = true;
    if (ctx.hasProp(ReDB.Res.EquationType.name())) {
      if (!ctx.getModelApplProp(ReDB.Res.EquationType.name()).getString(ReDB.Res.EquationType.name()).equals(ReDB.Res.ModifiedReynoldsEquation.name()))
        retval = false;
    }
    else {
      retval = true;
    }
    return retval;
  }

  public static boolean hasNoEquationType(AppContext ctx) {
    return !ctx.hasProp(ReDB.Res.EquationType.name());
  }
}
