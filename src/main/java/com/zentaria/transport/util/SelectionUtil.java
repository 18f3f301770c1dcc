package com.zentaria.transport.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.SimpleSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.MultiphysicsException;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection utilities for classifying boundaries by their adjacent domains.
 */
public class SelectionUtil {

    /**
     * Returns the entity set on the up (or down) side of the selection,
     * by looking at the adjacent entity in the geometry's up/down data.
     *
     * @param useFirst true for the up-side, false for the down-side
     */
    public static com.zentaria.util.classes.IntList sideEntities(AppContext appContext, PhysicsFeature physicsFeature, boolean useFirst) {
        // The up/down table has the up side in row 0 and the down side in row 1. It is indexed by
        // entity number minus 1, so entity 5 reads column 4.
        String geom = appContext.getModelApplMode().geom();
        int[][] adjacency = appContext.getModel().geom(geom).getUpDown();
        int[] selEnts = physicsFeature.selection().entities(physicsFeature.getEdim());

        com.zentaria.util.classes.IntList upside = new com.zentaria.util.classes.IntList();
        com.zentaria.util.classes.IntList downside = new com.zentaria.util.classes.IntList();
        // The result has one entry per selected entity, in selection order. Callers rely on this
        // when indexing it in parallel with the selection.
        for (int i = 0; i < selEnts.length; i++) {
            upside.add(adjacency[0][selEnts[i] - 1]);
            downside.add(adjacency[1][selEnts[i] - 1]);
        }

        return useFirst ? upside : downside;
    }

    /**
     * Returns the entities, one dimension above the feature, of all active
     * features whose {@code getApplfeatureID()} is {@code "Opaque"}.
     *
     * @return the entities of all opaque features.
     */
    public static com.zentaria.util.classes.IntList opaqueEntities(AppContext appContext, PhysicsFeature physicsFeature) {
        List<Selection> allOpaqueSels = new ArrayList<>();  // contains the selections of all opaque features.

        for (PhysicsFeature feature : (List<PhysicsFeature>) (List) appContext.getModelApplMode().feature().getActiveList()) {
            // Check the features themselves or, otherwise, their child features
            if (appContext.getNSDims() - 1 == appContext.getSDimMax()) {
                if (feature.getApplfeatureID().equals(HeatDB.Res.Opaque.name())) {
                    allOpaqueSels.add(feature.selection());
                }
            } else {
                for (PhysicsFeature child
                        : (List<PhysicsFeature>) (List) feature.feature().getActiveList()) {
                    if (child.getApplfeatureID().equals(HeatDB.Res.Opaque.name())) {
                        allOpaqueSels.add(child.selection());
                    }
                }
            }
        }

        com.zentaria.util.classes.IntList toReturn = new com.zentaria.util.classes.IntList();
        for (int i = 0; i < allOpaqueSels.size(); i++) {
            // Entities are taken one dimension above the feature. Overlapping opaque selections
            // yield duplicate entries.
            toReturn.addAll(allOpaqueSels.get(i).entities(physicsFeature.getEdim() + 1));
        }

        return toReturn;
    }

    /**
     * Selects surfaces adjacent to exactly one opaque domain (for
     * radiation). Returns either the surfaces whose side A domain is not
     * opaque or those whose side A domain is opaque, based on {@code useFirst}.
     *
     * @param useFirst true to select surfaces whose side A domain is not opaque
     * @throws MultiphysicsException unless a surface has exactly one opaque adjacent domain
     */
    public static Selection selectRadiationSurfaces(AppContext context, PhysicsFeature physicsFeature,
            com.zentaria.util.classes.IntList sideA, com.zentaria.util.classes.IntList sideB,
            com.zentaria.util.classes.IntList opaqueEnts, boolean useFirst) {
        Selection noOpaqueneigh = new SimpleSelection(context.getModel(),
                physicsFeature.selection().geom(), physicsFeature.getEdim());
        Selection opaqueNeigh = new SimpleSelection(context.getModel(),
                physicsFeature.selection().geom(), physicsFeature.getEdim());

        int[] selEnts = physicsFeature.selection().entities(physicsFeature.getEdim());
        // sideA, sideB and the selection's entities are matched by index. sideA drives the loop,
        // so sideB and selEnts must be at least as long.
        for (int i = 0; i < sideA.size(); i++) {
            boolean opaqueA = opaqueEnts.contains(sideA.toArray()[i]);
            // Throws when both adjacent domains are opaque or neither is. Each surface must have
            // exactly one opaque side.
            if (opaqueEnts.contains(sideB.toArray()[i]) == opaqueA) {
                throw new MultiphysicsException("Radiation_requires_one_opaque_adjacent_domain");
            } else if (opaqueA) {
                opaqueNeigh = opaqueNeigh.add(new int[]{selEnts[i]});
            } else {
                noOpaqueneigh = noOpaqueneigh.add(new int[]{selEnts[i]});
            }
        }

        // Both selections are always built, but only one is returned, chosen by useFirst.
        return useFirst ? noOpaqueneigh : opaqueNeigh;
    }

    /**
     * Splits a selection into flagged / unflagged portions based on a
     * set of side flags.
     *
     * @param useFirst if true, return the selection of flagged elements; else unflagged
     */
    public static Selection selectBySideFlag(AppContext context, PhysicsFeature physicsFeature,
            com.zentaria.util.classes.IntList side, com.zentaria.util.classes.IntList sideFlag,
            boolean useFirst) {
        Selection noFlag = new SimpleSelection(context.getModel(),
                physicsFeature.selection().geom(), physicsFeature.getEdim());
        Selection flag = new SimpleSelection(context.getModel(),
                physicsFeature.selection().geom(), physicsFeature.getEdim());

        int[] selEnts = physicsFeature.selection().entities(physicsFeature.getEdim());
        // The flags are matched by index to the selection's entities. A zero flag means unflagged
        // and any nonzero value means flagged.
        for (int i = 0; i < sideFlag.size(); i++) {
            if (sideFlag.get(i) == 0) {
                noFlag = noFlag.add(new int[]{selEnts[i]});
            } else {
                flag = flag.add(new int[]{selEnts[i]});
            }
        }

        return useFirst ? flag : noFlag;
    }
}
