package com.zentaria.transport.features.heat;

import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Level-symmetric S_N quadrature of the discrete ordinates method: the directions s1, s2 ... of the radiative
 * intensities and their weights. S2, S4, S6 and S8 give 8, 24, 48 and 80 directions in 3D. In 2D only the
 * directions of the upper half space are kept (4, 12, 24 and 40), with twice their weight. The weights sum to 4*pi.
 */
public class HeatOrdinateFactory {

    // direction cosines of the LSn sets (N = 2, 4, 6, 8)
    private static final double[][] MU = {
        {0.5773503},
        {0.3500212, 0.8688903},
        {0.2666355, 0.6815076, 0.9261808},
        {0.2182179, 0.5773503, 0.7867958, 0.9511897}};

    // points of the first octant, as {index of mu_x, mu_y, mu_z, weight}; the weights of an octant sum to 1
    private static final double[][][] OCTANT = {
        {{0, 0, 0, 1.0}},
        {{1, 0, 0, 1.0 / 3}, {0, 1, 0, 1.0 / 3}, {0, 0, 1, 1.0 / 3}},
        {{2, 0, 0, 0.1761263}, {0, 2, 0, 0.1761263}, {0, 0, 2, 0.1761263},
         {0, 1, 1, 0.1572071}, {1, 0, 1, 0.1572071}, {1, 1, 0, 0.1572071}},
        {{3, 0, 0, 0.1209877}, {0, 3, 0, 0.1209877}, {0, 0, 3, 0.1209877},
         {0, 1, 2, 0.0907407}, {0, 2, 1, 0.0907407}, {1, 0, 2, 0.0907407},
         {1, 2, 0, 0.0907407}, {2, 0, 1, 0.0907407}, {2, 1, 0, 0.0907407},
         {1, 1, 1, 0.0925926}}};

    /** Unit direction of the i-th of n ordinates in 3D. */
    public static Expression direction3D(int n, int i, SpaceDim sdim) {
        double[] s = ordinates(n, 3).get(i);
        return new Expression(sdim, null, new String[] {Double.toString(s[0]), Double.toString(s[1]), Double.toString(s[2])});
    }

    /** Direction of the i-th of n ordinates in 2D (its x and y components). */
    public static Expression direction2D(int n, int i, SpaceDim sdim) {
        double[] s = ordinates(n, 2).get(i);
        return new Expression(sdim, null, new String[] {Double.toString(s[0]), Double.toString(s[1])});
    }

    /** Weights of the n ordinates in 3D, one per direction. */
    public static Expression weights3D(int n, SpaceDim sdim) {
        return weights(ordinates(n, 3), sdim);
    }

    /** Weights of the n ordinates in 2D, one per direction. */
    public static Expression weights2D(int n, SpaceDim sdim) {
        return weights(ordinates(n, 2), sdim);
    }

    private static Expression weights(List<double[]> ordinates, SpaceDim sdim) {
        String[] w = new String[ordinates.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = Double.toString(ordinates.get(i)[3]);
        }
        return new Expression(sdim, null, w);
    }

    // the n directions {sx, sy, sz, weight}, octant by octant; in 2D the octants with sz > 0 only
    private static List<double[]> ordinates(int n, int dims) {
        int octants = dims == 3 ? 8 : 4;
        for (int order = 0; order < OCTANT.length; order++) {
            if (OCTANT[order].length * octants != n)
                continue;
            List<double[]> list = new ArrayList<double[]>();
            for (int o = 0; o < octants; o++) {
                double sx = (o & 1) == 0 ? 1 : -1;
                double sy = (o & 2) == 0 ? 1 : -1;
                double sz = (o & 4) == 0 ? 1 : -1;
                for (double[] p : OCTANT[order]) {
                    list.add(new double[] {sx * MU[order][(int) p[0]], sy * MU[order][(int) p[1]],
                            sz * MU[order][(int) p[2]], p[3] * 4 * Math.PI / octants});
                }
            }
            return list;
        }
        throw new IllegalArgumentException("No S_N quadrature with " + n + " directions in " + dims + "D");
    }
}
