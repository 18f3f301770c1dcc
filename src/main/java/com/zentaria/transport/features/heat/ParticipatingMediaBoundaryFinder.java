/*
 * Selection helper that finds boundaries shared by two or more domains belonging to active
 * radiation-in-participating-media features. It collects those features' domain entities and looks
 * up each domain's adjacent boundaries in the geometry. It then keeps each boundary listed for at
 * least two different domains. The entity level, set in the constructor, is the maximum space
 * dimension minus one.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.SelectionBase;
import com.zentaria.model.internal.GeomInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.classes.IntSet;
import com.zentaria.util.methods.ArrayUtil;

public class ParticipatingMediaBoundaryFinder extends SelectionBase {
    
    public ParticipatingMediaBoundaryFinder(Physics physics, PhysicsFeature feature) {
        super(physics, feature, physics.getApp().getSDimMax() - 1);
    }

    public int[] findSharedBoundaries(Selection dummy) {
      //find all shared boundaries
        // feature list of the physics
        PhysicsFeatureList feaList = physics.feature();
       
        //ask for interest applfeatureids
        String[] interestedIds = {HeatDB.Res.RadiationInParticipatingMedia.name()};

        GeomInfo gi = physics.getGeom().info();
        int sdim = gi.getSDim();
        IntSet sharedBnds = new IntSet();

        //fetch all entity ids of the matching active features
        //level + 1 is the domain level

        IntSet entities = new IntSet();

        // Only active features whose appl feature id is in interestedIds contribute. Their
        // selection is read one level above the entity level, which is the domain level. With no
        // such feature, d is empty and an empty array is returned.
        for (int i=0; i< feaList.getActiveList().size();i++){
            if (ArrayUtil.contains(interestedIds,((PhysicsFeature)feaList.getActiveList().get(i)).getApplfeatureID()))
            {
                entities.add ( ((PhysicsFeature)feaList.getActiveList().get(i)).selection().
                        entities(getEntityDim()+1) );
            }
        } // end of for
        
        //get bnd adj for all entities
        int[] d = entities.toArray();
        int[][] bndAdj = new int[d.length][];
        for (int i=0;i<d.length;i++)
        {
            // Row i holds the boundaries adjacent to domain d[i].
            bndAdj[i] = gi.getAdj(sdim, sdim-1, d[i]);
        }

        //find shared boundaries
        for (int id1=0;id1<bndAdj.length; id1++) {
            for (int eid=0;eid<bndAdj[id1].length; eid++){
                for (int id2=0;id2<bndAdj.length; id2++) {
                    // Skipping the same row keeps a boundary listed by only one domain from
                    // counting as shared. For example, domains with boundaries {4,5,6} and {6,7}
                    // share only boundary 6.
                    if (id2==id1) continue;
                    for (int b=0;b<bndAdj[id2].length; b++){
                        if (bndAdj[id2][b] == bndAdj[id1][eid])
                            sharedBnds.add(bndAdj[id1][eid]);
                    } //b
                } //id2
            }  //for eid
        }
        return sharedBnds.toArray();

    }
    
    protected int[] filterEntities(int dim, int[] bnds) {
        // Returns the boundaries unchanged, with no extra filtering.
        return bnds;
    }

}
