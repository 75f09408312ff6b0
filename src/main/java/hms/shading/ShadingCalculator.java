package hms.shading;

import hms.Bootstrap;
import hms.geo.Site;
import hms.grid.GridGeometry;
import hms.grid.FloatGrid;
import hms.grid.GridBlockBase;
import hms.grid.ShortBlockGrid;
import hms.geo.transform.CoordinateTransformer;
import hms.model.data.DataStore;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.SolarDeclinationMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

import tech.units.indriya.unit.Units;

/**
 * Builds a grid of shaded and unshaded values according to the parameters
 * provided.
 */
public class ShadingCalculator {
    private static final Logger logger = Logger.getLogger(ShadingCalculator.class.getName());

    static {
        // Runs once when the class loads, so Bootstrap setup is in place before any calculation.
        Bootstrap.initialize();
    }

    private final FloatGrid source;
    private final Site config;
    private final int julianDay;
    // The longest to check for horizon.
    private final Quantity<Length> radius;
    private final PropertyChangeSupport changes;

    /**
     * Construct an instance for the given properties.
     * @param builder the builder to use
     */
    public ShadingCalculator(ShadingCalculatorBuilder builder) {
        this.source = builder.source;
        this.config = builder.context;
        this.julianDay = builder.julianDay;
        this.radius = builder.radius;
        this.changes = new PropertyChangeSupport(this);
    }

    public static ShadingCalculatorBuilder builder() {
        return new ShadingCalculatorBuilder();
    }

    /**
     * Returns one band per hour from the start hour to the end hour, both included. A cell holds
     * the trace result times 10000: 10000 means unshaded, 0 shaded and -10000 a failed trace.
     * Cells that are not traced keep 0.
     */
    public GridBlockBase calculate() {
        ShortBlockGrid result;
        final double RADIANS_180_DEG = Math.PI;


        Unit<Length> originalUnit = (Unit<Length>) radius.getUnit();
        UnitConverter converter = originalUnit.getConverterTo(Units.METRE);
        // Metres per one unit of the radius. The default of 10000 US miles gives a scale of about
        // 1609.344, so aoi is about 16,093,440 m.
        final float scale = (float) converter.convert(1);
        // Convert our radius to meters
        double aoi = radius.getValue().doubleValue() * scale;

        Coordinate centroid = source.getEnvelope().centre();

        // initialize solar variables
        String projection = source.getCoverage().getProjection();
        GridGeometry cov = source.getCoverage();
        try (CoordinateTransformer t = CoordinateTransformer.builder().source(projection).toGeographic().build()) {
            // After this transform getY is latitude and getX is longitude, as used below.
            centroid = t.transformCoordinate(centroid);
            // Get centroid latitude
            double latitude = centroid.getY();
            double longitude = centroid.getX();
            int startTime = Sol.startHour(julianDay, latitude, longitude);
            int endTime = Sol.endHour(julianDay, latitude, longitude);

            // Both ends are inclusive. For example, start 6 and end 18 give 13 bands.
            int nHoursDay = endTime - startTime + 1;
            result = ShortBlockGrid.create(cov, nHoursDay);

            int nX = cov.getColumns();
            int nY = cov.getRows();
            float[][] baseTerrain = source.getData(1);

            int currentHour = startTime;

            // Trace results are stored scaled by this factor.
            short SHADED_VALUE = 10000;

            // Mask out the void areas.
            for (int yIdx = 0; yIdx < nY; yIdx++) {
                for (int xIdx = 0; xIdx < nX; xIdx++) {
                    // Float.compare matches a NaN no-data value, which == would never match.
                    if (Float.compare(baseTerrain[yIdx][xIdx], source.getNoDataValue()) == 0) {
                        // Void data will throw off our shade calculations. Use zero instead.
                        baseTerrain[yIdx][xIdx] = 0f;
                    }
                }
            }

            // Save the cellsize
            double cellWidthM = cov.getCellWidth();
            double cellHeightM = cov.getCellHeight();

            double slopeRatio = config.getSlopeRatio();

            // Loop through the transit of the sun for the day
            for (int hour = 1; hour <= nHoursDay; hour++, currentHour++) {
                // A fresh array each hour, so every band starts at zero.
                short[][] shadeData = new short[nY][nX];

                // Solar hour angle, where w = 0 at solar noon
                double w = ( RADIANS_180_DEG * (currentHour - 12)) / 12;

                // The hour angle above moves 15 degrees per hour. For example, hour 15 gives w =
                // π·3/12 = π/4. Declination depends only on julianDay, so it is the same every
                // hour.
                double delta = Sol.declination(SolarDeclinationMethod.HANDBOOK_OF_HYDROLOGY, julianDay);
                double solAlt = Sol.altitude(w, delta, latitude);
                double solAz = Sol.azimuth(w, delta, latitude);

                for (int xIdx = 0; xIdx < nX; xIdx++) {
                    for (int yIdx = 0; yIdx < nY; yIdx++) {
                        double shadeValue = 0.0;

                        // Cells whose scaled elevation is 0.1 or less are left at 0 without a
                        // trace. This includes former void cells, which are now 0. An altitude of
                        // π/2 or more is also not traced.
                        if (solAlt < (Math.PI / 2) && baseTerrain[yIdx][xIdx] * slopeRatio > 0.1) {
                            shadeValue = traceShadow(
                                    yIdx, xIdx, nX, nY, solAlt, solAz, cellWidthM,
                                    cellHeightM, baseTerrain, slopeRatio, aoi
                            );
                        }

                        // 1 becomes 10000, 0 stays 0 and -1 becomes -10000, all within short
                        // range.
                        shadeData[yIdx][xIdx] = (short) (int) (shadeValue * SHADED_VALUE);
                    }
                }

                // Bands are numbered from 1.
                result.writeRows(shadeData, hour);
            }
        } catch (Exception e) {
            // Any failure, including in the coordinate transform, discards the partial result and
            // is passed on to the caller.
            logger.warning(e::getMessage);
            throw new IllegalStateException("Shading calculation failed for Julian day " + julianDay, e);
        } finally {
            if (DataStore.isDebugEnabled()) {
                String julianInfo = "Finished Julian " + julianDay;
                System.out.println(julianInfo);
            }
            // Fired in finally, so listeners get "complete" even on failure. The old and new
            // values differ, so the event is always delivered.
            changes.firePropertyChange("complete", 0, 1);
        }
        return result;
    }

    /**
     * Search for current cell containing obstruction
     *
     * @param row        The row of the cell to trace
     * @param col        The col of the cell to trace
     * @param xMax       The number of columns in the DEM
     * @param yMax       The number of rows in the DEM
     * @param solAlt     The altitude of the sun at the current hour/day
     * @param solAz      The azimuth of the sun at the current hour/day
     * @param cellWidthM The width of the cell
     * @param cellHeightM The height of the cell
     * @param baseTerrain The elevation DEM
     * @param slope       The factor applied to the elevations
     * @param aoi       The maximum distance to search for shadow.
     * @return 0 if an obstruction blocks the sun, 1 if none was found or the sun is at or below
     *         the horizon, -1 if tracing failed.
     */
    private double traceShadow(int row, int col, int xMax, int yMax, double solAlt, double solAz, double cellWidthM,
                               double cellHeightM, float[][] baseTerrain, double slope, double aoi) {
        // -1 means no answer yet. The loop runs while the status is below -0.1, so setting it to 0
        // or 1 ends the trace.
        double shadowStatus = -1;
        try {
            int adjR, adjC;
            int adjR2, adjC2;
            double npixDist = 0;
            double dist;
            double z;
            int isSolx = 0;
            double rowPos, colPos;
            double tThetaS;
            double sThetaS = 0;

            if (solAlt < 0.001) {
                // At/Below Horizon
                return 1;
            } else {
                // Equals 5π/2 - solAz. For example, solAz = π gives 3π/2. The single wrap in each
                // direction keeps the angle in [0, 2π] only if solAz is within one turn of that
                // range.
                sThetaS = 2 * Math.PI - (solAz - (Math.PI / 2));
                if (sThetaS < 0) {
                    sThetaS = sThetaS + 2 * Math.PI;
                }
                if (sThetaS > 2 * Math.PI) {
                    sThetaS = sThetaS - 2 * Math.PI;
                }
            }
            double SinsThetaS = Math.sin(sThetaS);
            double CossThetaS = Math.cos(sThetaS);
            // Steps along whichever axis the direction is closer to. The other coordinate then
            // moves at most one cell per step, and the division below never uses the smaller of
            // sin or cos.
            if (Math.abs(SinsThetaS) < Math.abs(CossThetaS)) {
                isSolx = 1;
            }

            // While we don't have an answer and all pixels are in the domain (of the DEM).
            while (shadowStatus < -0.1) {
                // Counts steps along the dominant axis. The range check multiplies steps by
                // cellWidthM for either axis. For example, 30 m cells with a 1000 m aoi allow 33
                // steps.
                ++npixDist;

                // Search distance exceeded, we're done here.
                if (npixDist * cellWidthM > aoi) {
                    return 1;
                }
                if (isSolx == 0) {
                    // Step along the rows
                    if (sThetaS > Math.PI) {
                        adjR = row + (int) npixDist;
                    } else {
                        adjR = row - (int) npixDist;
                    }
                    adjR2 = adjR;
                    rowPos = adjR;
                    // Figure out x-index pair
                    colPos = col + npixDist / Math.abs(Math.sin(sThetaS)) * Math.cos(sThetaS);
                    // colPos = col + n·cos/|sin|. For example, with n = 1 and a direction whose
                    // |cos| is half its |sin|, colPos moves 0.5 column.
                    adjC = (int) Math.round(colPos);
                    adjC2 = adjC - 1;
                    // Ensure we end up bracketing the shadow path.
                    if (Math.abs(colPos - adjC2) > 1) {
                        adjC2 = adjC + 1;
                    }
                } else {
                    // Step along the columns
                    if (sThetaS < Math.PI * 0.5 || sThetaS > Math.PI * 1.5) {
                        adjC = col + (int) npixDist;
                    } else {
                        adjC = col - (int) npixDist;
                    }
                    adjC2 = adjC;
                    colPos = adjC;
                    // Figure out y-index pair
                    rowPos = row - npixDist / Math.abs(Math.cos(sThetaS)) * Math.sin(sThetaS);
                    // Rows move opposite to the sine, hence the minus.
                    adjR = (int) Math.round(rowPos);
                    adjR2 = adjR - 1;
                    // Ensure we end up bracketing the shadow path.
                    if (Math.abs(rowPos - adjR2) > 1) {
                        adjR2 = adjR + 1;
                    }
                }

                // Don't go outside the model domain. Assume unshaded once we get there.
                if ((adjR < 0) || (adjR >= yMax) || (adjC < 0) || (adjC >= xMax)) {
                    // Leaving the grid ends the trace as unshaded.
                    shadowStatus = 1;
                    continue;
                }
                // Ensure the second sample is in range, falling back to the first one if needed.
                if (adjR2 < 0 || adjR2 >= yMax) {
                    // An off-grid neighbour falls back to the first sample, so both samples use
                    // the same cell.
                    adjR2 = adjR;
                }
                if (adjC2 < 0 || adjC2 >= xMax) {
                    adjC2 = adjC;
                }

                // Get two closest line elevations to straddle the shadow path. We need to know both
                // because we may need to interpolate between them.
                double dem1 = baseTerrain[adjR][adjC] * slope;
                double dem2 = baseTerrain[adjR2][adjC2] * slope;

                // If both are null, assume unobstructed.
                if (dem1 < 0.1 && dem2 < 0.1) {
                    // Scaled elevations below 0.1 count as void. Two void samples end the whole
                    // trace as unshaded, even if higher terrain lies further on.
                    shadowStatus = 1;
                    continue;
                }
                // Use one value or the other when only one of them is valid
                if (dem1 < 0.1) {
                    dem1 = dem2;
                }
                if (dem2 < 0.1) {
                    dem2 = dem1;
                }

                // Our stride distance is different for each direction. We need to divide then
                // recombine.
                double dist1 = Math.sqrt(Math.pow((colPos - adjC) * cellWidthM, 2) + Math.pow((rowPos - adjR) * cellHeightM, 2));
                // Distances in metres from the path point to each sample. The third distance is
                // from the traced cell to the path point.
                double dist2 = Math.sqrt(Math.pow((colPos - adjC2) * cellWidthM, 2) + Math.pow((rowPos - adjR2) * cellHeightM, 2));
                dist = Math.sqrt(Math.pow((colPos - col) * cellWidthM, 2) + Math.pow((rowPos - row) * cellHeightM, 2));
                // Interpolate an altitude between the two samples.
                z = dem1 + dist1 * (dem2 - dem1) / (dist2 + dist1);
                // Compare the elevation to the elevation plus the altitude
                // Basically, is there something tall enough in the way to block the sunlight.
                // The sun's ray rises by the tangent of its altitude for each metre it runs.
                tThetaS = z - (baseTerrain[row][col] * slope + dist * Math.tan(solAlt));
                // Interpolation weights the nearer sample more: z = (dem1·dist2 +
                // dem2·dist1)/(dist1 + dist2). For example, dist1 0.3, dist2 0.7, dem1 100 and
                // dem2 200 give 130. A positive difference marks the cell shaded; otherwise the
                // next step is tried.
                if (tThetaS > 0) {
                    shadowStatus = 0;
                }
            }
        } catch (Exception e) {
            // An exception leaves -1, which calculate stores as -10000.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return shadowStatus;
    }


    public int getJulianDay() {
        return julianDay;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changes.addPropertyChangeListener(listener);
    }
}
