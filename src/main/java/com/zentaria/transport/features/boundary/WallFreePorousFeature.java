/*
 * Wall feature for walls along free and porous flow regions, with no license requirement. Its
 * auto-mesh suggestion splits the feature's boundaries into those filtered by porous matrix
 * properties and the rest. It picks a CFD table size for each part from the Stokes and Brinkman
 * settings and adds a boundary layer. A slip wall gets an empty suggestion.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.FeatureSelectionFilter;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.ModelFactory;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class WallFreePorousFeature extends WallBoundary
{
  public WallFreePorousFeature(MultiphysicsMode p)
  {
    super(p, TransportDB.Res.WallFreePorous);
  }

  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }

  @Override
  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature p, IApplMode m)
  {
    AutoMeshSuggestion suggestion = new AutoMeshSuggestion();

    // Slip walls skip everything below and return the suggestion with nothing added.
    if (!p.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Slip.name()))
    {
      // The cast requires that the mode passed in is also an AppContext.
      AppContext a = (AppContext)m;

      boolean useBrinkman = false;
      boolean useStokes = false;

      // When the Stokes flow property is absent, both flags stay false. That gives FINE tables for
      // both parts and the second boundary-layer setting.
      if (a.getProp(TransportDB.Res.StokesFlowProp.name()) != null)
      {
        // A flag is true only when the parameter string is exactly "1".
        useBrinkman = a.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesBrinkmanProp.name()).getString().equals("1");

        useStokes = a.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesFlowProp.name()).getString().equals("1");
      }
      
      // Boundaries adjacent to porous domains
      LocalSelection porousSelection = ModelFactory.eINSTANCE.createLocalSelection();
      porousSelection.setModelRef(a.getModel());
      SelectionUtil.copySelection(p.selection(), porousSelection);
      // The porous part is a copy of the feature selection, narrowed by a filter on the
      // PorousMatrixProperties feature.
      porousSelection.setSelectionFilter(new FeatureSelectionFilter(a.getModelApplMode(), p, new String[] { TransportDB.Res.PorousMatrixProperties.name() }, false));

      LocalSelection freeSelection = ModelFactory.eINSTANCE.createLocalSelection();
      freeSelection.setModelRef(a.getModel());
      SelectionUtil.copySelection(p.selection(), freeSelection);
      // The free part is whatever remains of the feature selection after removing the porous part.
      freeSelection = (LocalSelection)freeSelection.difference(porousSelection);

      if (!freeSelection.isEmpty())
      {
        // The Brinkman flag sets the free part's size, while the Stokes flag sets the porous
        // part's size. Each gives NORMAL when set and FINE otherwise.
        if (useBrinkman) {
          suggestion.addPreferredTable(freeSelection, HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
        }
        else
          suggestion.addPreferredTable(freeSelection, HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
      }

      if (!porousSelection.isEmpty()) {
        if (useStokes) {
          suggestion.addPreferredTable(porousSelection, HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
        }
        else {
          suggestion.addPreferredTable(porousSelection, HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
        }
      }
      // The boundary-layer call uses 2, 1.2, 5.0 only when both flags are set, and 3, 1.2, 4.0 in
      // every other case. It always applies to the whole feature selection within the mode's
      // selection.
      if ((useStokes) && (useBrinkman))
        suggestion.addBoundaryLayer(p.getApplmode().selection(), p.selection(), 2, 1.2, 5.0D);
      else {
        suggestion.addBoundaryLayer(p.getApplmode().selection(), p.selection(), 3, 1.2, 4.0D);
      }
    }

    return suggestion;
  }
}
