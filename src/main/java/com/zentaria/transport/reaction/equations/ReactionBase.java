/*
 * Gathers a physics interface's species and reaction features and builds symbolic net production
 * rates for the free species. The constructor works in a fixed order: first the feature arrays,
 * then the species index sets, then the stoichiometry matrix (free species by active reactions),
 * and last the rate strings, which are that matrix times the reaction rate variables. updateRates
 * and applyRateByTag write the strings into each species feature's R and oldR. oldR holds the last
 * written value, so a user edit to R can be detected. storeStoich copies the matrix into the
 * simprop property.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.LinearAlgebra;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionVariableName;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.ArrayUtil;

public class ReactionBase
{

  protected Physics physics;
  protected PhysicsFeature[] speciesFeatures;
  protected PhysicsFeature[] reactionFeatures;
  protected String[][] stoich;
  protected String[] rateStrings;
  protected String[] speciesNames;
  /**
   * Filled by getDefinedSpeciesIndices; the subclass uses its length as a species count when
   * looping over speciesNames.
   */
  protected int[] gasIndexes;
  /**
   * Free species positions in speciesFeatures. Entry idx of rateStrings belongs to
   * speciesFeatures[activeIndexes[idx]], because buildStoich orders its rows by the same
   * free-species list.
   */
  protected int[] activeIndexes;

  
  public ReactionBase(Physics physics)
  {
    this.physics = physics;
    speciesFeatures = ReactionUtil.findFeatures(physics, Res.Species.name());
    reactionFeatures = ReactionUtil.findFeatures(physics, 
                                                 Res.Reaction.name(),
                                                 Res.ElectronImpactReaction.name());
    speciesNames = SpeciesUtil.getDefinedSpeciesNames(speciesFeatures);
    gasIndexes = SpeciesUtil.getDefinedSpeciesIndices(speciesFeatures);
    activeIndexes = SpeciesUtil.getFreeSpeciesIndices(speciesFeatures);
 
    // Must follow the feature and index assignments above, since buildStoich reads
    // reactionFeatures and speciesFeatures.
    stoich = buildStoich(Var.stoichArray.name());
    
    // buildRates is private, so this calls this class's version even when a subclass is being
    // constructed. The result is null when there are no active reactions or no free species.
    rateStrings = buildRates(physics, stoich);
  }

 
  public String[] getRateStrings()
  {
    return rateStrings;
  }
  
  
  public void storeStoich()
  {
    physics.prop(Res.simprop.name()).set(Var.stoich.name(), stoich);
  }  


  public void updateRates()
  {
    if (speciesFeatures.length < 1 || reactionFeatures.length < 1)
    {
      return;
    }
    
    String[] currentRates;
    String[] previousRates;
    
    currentRates = SpeciesUtil.getSpeciesProperty(physics, Var.R);
    previousRates = SpeciesUtil.getSpeciesProperty(physics, Var.oldR);
    
    String[] recalculatedRates = getRateStrings();
    if (recalculatedRates != null)
    {
      // A rate is only replaced when it was not edited since the last update
      for (int idx = 0; idx < activeIndexes.length; ++idx)
      {
        // Example: if R and oldR both hold the last generated string, R is replaced. If the user
        // changed R so it differs from oldR, R is kept. In both cases oldR moves on to the new
        // generated rate.
        if (previousRates[activeIndexes[idx]].equals(currentRates[activeIndexes[idx]]))
        {
          speciesFeatures[activeIndexes[idx]].set(Var.R.name(), recalculatedRates[idx]);
        }
        speciesFeatures[activeIndexes[idx]].set(Var.oldR.name(), recalculatedRates[idx]);
      }
    }
    // Also set for the fixed species 
    int[] locked = SpeciesUtil.getLockedSpeciesIndices(this.speciesFeatures);
    for (int l = 0; l < locked.length; ++l)
    {
      if (speciesFeatures[locked[l]].getString(Var.R.name()).equals(speciesFeatures[locked[l]].getString(Var.oldR.name())))
      {
        speciesFeatures[locked[l]].set(Var.R.name(), "0"); 
      }
      speciesFeatures[locked[l]].set(Var.oldR.name(), "0");
    }
    
  }

  /**
   * Unlike updateRates, this overwrites R unconditionally, and only for the species whose tag
   * matches. Free species are searched first; a matching locked species gets 0 instead. Nothing
   * changes if no tag matches or the rates are null.
   */
  public void applyRateByTag(String speciesTag)
  {    
    String[] rates = getRateStrings();
    if (rates != null)
    {
    
      for (int i = 0; i < activeIndexes.length; ++i)
      {
        String tag = speciesFeatures[activeIndexes[i]].getTag();
        if (speciesTag.equals(tag))
        {
          speciesFeatures[activeIndexes[i]].set(Var.R.name(), rates[i]);
          speciesFeatures[activeIndexes[i]].set(Var.oldR.name(), rates[i]);
          return;
        }
      }
      int[] locked = SpeciesUtil.getLockedSpeciesIndices(this.speciesFeatures);
      for (int l = 0; l < locked.length; ++l)
      {
        if (speciesTag.equals(speciesFeatures[locked[l]].getTag()))
        {
          speciesFeatures[locked[l]].set(Var.R.name(), "0");
          speciesFeatures[locked[l]].set(Var.oldR.name(), "0");
          return;
        }
      }
      
    }
    
  }
  
  
  // Rows are free species, columns are active reactions
  public String[][] buildStoich(String varName)
  {
    int[] activeIndices = ReactionUtil2.getActiveIndices(reactionFeatures);
    int[] freeIndices = SpeciesUtil.getFreeSpeciesIndices(speciesFeatures);
    
    int nSteps = activeIndices.length;
    int nSpecies = speciesFeatures.length;
    int nActiveSpecies = freeIndices.length;
    
    String[][] stoich = new String[nActiveSpecies][nSteps];
    stoich = ArrayUtil.fill(stoich, "0");
    
    String[] padded = new String[nSpecies];
    
    for (int step = 0; step < nSteps; ++step) 
    {
      String[] stoichCol = reactionFeatures[activeIndices[step]].getStringArray(varName);
      java.util.Arrays.fill(padded, "0");
      // Columns shorter than the species count are padded with 0 and longer ones are cut off. With
      // 4 species, a column {-1,1} becomes {-1,1,0,0}, and then only the free-species rows are
      // picked.
      System.arraycopy(stoichCol, 0, padded, 0, Math.min(stoichCol.length, nSpecies));
      
      for (int j = 0; j < nActiveSpecies; ++j)
      {
        stoich[j][step] = padded[freeIndices[j]]; 
      }
    }

    
    return stoich;
  }


  /**
   * Multiplies stoich by the column of qualified r variables of the active reactions, then
   * simplifies each entry. Row i becomes the sum of stoich[i][k] times r of reaction k; for
   * example, row {-1,2} gives -r1+2*r2 before simplification.
   */
  private String[] buildRates(Physics physics, String[][] stoich)
  {
    int[] activeIndexes = ReactionUtil2.getActiveIndices(reactionFeatures);

    int nSteps = activeIndexes.length;
    // The field this.activeIndexes is the free-species list, while the local activeIndexes above
    // shadows it with active reaction positions.
    int nActiveSpecies = this.activeIndexes.length;
    
    String[] rates = (String[]) null;
    if (nSteps > 0 && nActiveSpecies > 0)
    {
      FlStringList rateList = new FlStringList(nSteps);
      for (int reactionIndex = 0; reactionIndex < nSteps; ++reactionIndex)
      {
        rateList.add(new ReactionVariableName(physics, 
        	                                reactionFeatures[activeIndexes[reactionIndex]]).qualifiedName(Var.r));
      }
      
      rates = LinearAlgebra.simplifyAll(ArrayUtil.multiply(stoich, rateList.toArray(), false));

    }
    
    return rates;
  }
  
}
