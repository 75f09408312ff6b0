package hms.geo.buffer;

import hms.geo.BufferUnit;
import hms.geo.crs.CrsUtils;
import hms.hydrology.geometry.SubbasinData;

import javax.measure.Unit;

/**
 * Buffering method to apply a buffer of a specified size to a {@link SubbasinData}.
 */
public final class BufferApplier {

    /**
     * Buffers the input object given a certain buffer distance of known units. The input object
     * must declare its own CRS, but the distance unit need not match the unit of that CRS.
     * Linear buffer distances are converted to the CRS unit as needed.
     *
     * @param basin      The {@link SubbasinData} to buffer.
     * @param distance The buffer distance.
     * @param bufferUnit        The units of the buffer distance.
     * @return A buffered {@link SubbasinData}.
     */
    public static SubbasinData buffer2(final SubbasinData basin, final double distance,
                                        final BufferUnit bufferUnit) {

        // A distance of zero or less returns the same SubbasinData instance unchanged, without
        // checking units or CRS.
        if (distance <= 0) {
            return basin;
        }

        final String crs1Wkt = basin.getCrs();

        // Angular units are accepted only for a geographic CRS and linear units only for a
        // projected one. A mismatch throws; it is never converted.
        if (bufferUnit.isDecimalDegrees()) {
            // Buffer in angular units
            if (!CrsUtils.isGeographic(crs1Wkt)) {
                throw new AngularBufferException();
            }
            // The angular distance goes to buffer unconverted, so it is taken in the CRS's own
            // angular unit.
            return new SubbasinData(basin.getGeometry().buffer(distance), crs1Wkt);
        } else {
            // Buffer in linear units
            if (CrsUtils.isGeographic(crs1Wkt)) {
                throw new LinearBufferException();
            } else  {
            	
            	// The linear distance is converted into the CRS unit, e.g. 1 km in a CRS measured
            	// in metres becomes 1000.
            	Unit unit = CrsUtils.getUnit(crs1Wkt);
            
            	// Convert buffer distance into the CRS unit
            	double bufferDistTransform = bufferUnit.getUnit().getConverterTo(unit).convert(distance);
            	
            	// Buffer now
            	return new SubbasinData(basin.getGeometry().buffer(bufferDistTransform), crs1Wkt);
            }
        }


    }
}
