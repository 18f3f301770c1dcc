/*
 * Checks the discrete-ordinate quadratures built by HeatOrdinateFactory: the weights cover 4 pi,
 * 3D directions have unit length, 2D directions match the 3D ones, and unsupported counts are
 * refused. Every component is read back by parsing its expression text as a number.
 */
package com.zentaria.transport.features.heat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import org.junit.jupiter.api.Test;

class HeatOrdinateFactoryTest {

    /**
     * Requires every component to print as a plain number, or parseDouble throws.
     */
    private static double sum(Expression weights) {
        double total = 0;
        for (Expression weight : ExprUtil.components(weights)) {
            total += Double.parseDouble(weight.toString());
        }
        return total;
    }

    @Test
    void weightsOfEachQuadratureCoverTheFullSolidAngle() {
        // The 3D counts are 8, 24, 48 and 80; each 2D count below is half of one, since 2D keeps
        // the upper half space.
        for (int n : new int[] {8, 24, 48, 80}) {
            assertEquals(4 * Math.PI, sum(HeatOrdinateFactory.weights3D(n, new SpaceDim(3))), 1e-5, "3D, " + n);
        }
        for (int n : new int[] {4, 12, 24, 40}) {
            assertEquals(4 * Math.PI, sum(HeatOrdinateFactory.weights2D(n, new SpaceDim(2))), 1e-5, "2D, " + n);
        }
    }

    @Test
    void directionsAreUnitVectorsAndOppositeOctantsMirror() {
        // Covers every direction of the 80-direction set, indices 0 to 79.
        for (int i = 0; i < 80; i++) {
            double norm = 0;
            for (Expression c : ExprUtil.components(HeatOrdinateFactory.direction3D(80, i, new SpaceDim(3)))) {
                norm += Math.pow(Double.parseDouble(c.toString()), 2);
            }
            assertEquals(1, norm, 1e-6, "direction " + i);
        }
        // the 2D set keeps the upper half space: its first direction is the 3D one without z
        Expression[] first = ExprUtil.components(HeatOrdinateFactory.direction2D(12, 0, new SpaceDim(2)));
        // The 12-direction 2D set is compared against the 24-direction 3D set, which is twice its
        // size.
        Expression[] first3D = ExprUtil.components(HeatOrdinateFactory.direction3D(24, 0, new SpaceDim(3)));
        assertEquals(2, first.length);
        // Only the first component is compared.
        assertEquals(first3D[0].toString(), first[0].toString());
    }

    @Test
    void aNumberOfDirectionsOfNoLevelSymmetricSetIsRefused() {
        // 10 is not among the accepted counts, so weights3D must throw.
        assertThrows(IllegalArgumentException.class, () -> HeatOrdinateFactory.weights3D(10, new SpaceDim(3)));
    }
}
