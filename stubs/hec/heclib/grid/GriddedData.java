/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * reads and writes grid records in a record file.
 */
package hec.heclib.grid;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes grids under the current pathname, whose D and E parts are by custom the
 * grid's start and end times ("01JAN2000:0600").
 */
public class GriddedData extends HecDataManager {

    /** The version of the record layout, reported by {@link #getGridStructVersion()}. */
    private static final int FORMAT = 1;

    /**
     * A handle on the default file.
     */
    public GriddedData() {
    }

    /**
     * Writes a grid under the current pathname; its maximum, minimum and mean are computed
     * from the data and kept with the description.
     *
     * @param info the description
     * @param data the cell values
     * @return 0 on success, negative on failure (see {@link #getLastError()})
     */
    public int storeGriddedData(GridInfo info, float[] data) {
        GridInfo stored = info instanceof AlbersInfo ? new AlbersInfo(info) : new GridInfo(info);
        stored.computeStatistics(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(FORMAT);
            out.writeBoolean(stored instanceof AlbersInfo);
            out.writeInt(stored.getLowerLeftCellX());
            out.writeInt(stored.getLowerLeftCellY());
            out.writeInt(stored.getNumberOfCellsX());
            out.writeInt(stored.getNumberOfCellsY());
            out.writeFloat(stored.getCellSize());
            out.writeUTF(stored.getSpatialReferenceSystem());
            long[] times = stored.times();
            out.writeLong(times[0]);
            out.writeLong(times[1]);
            out.writeUTF(stored.getDataUnits());
            out.writeUTF(stored.getDataType().name());
            out.writeFloat(stored.getMaxValue());
            out.writeFloat(stored.getMinValue());
            out.writeFloat(stored.getMeanValue());
            out.writeInt(data.length);
            for (float v : data) {
                out.writeFloat(v);
            }
        } catch (IOException e) {
            return -1;
        }
        return writeRecord(pathname(), GRID, bytes.toByteArray());
    }

    /**
     * The layout version of the grid under the current pathname.
     *
     * @return the version, 0 when there is no readable grid
     */
    public int getGridStructVersion() {
        byte[] record = readRecord(pathname(), GRID);
        if (record == null) {
            return 0;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(record))) {
            return in.readInt();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The description of the grid under the current pathname.
     *
     * @return the description, null when there is no readable grid
     */
    public GridInfo retrieveGriddedData() {
        GridData grid = new GridData();
        int[] status = new int[1];
        retrieveGriddedData(false, grid, status);
        return status[0] == 0 ? grid.getGridInfo() : null;
    }

    /**
     * Reads the grid under the current pathname.
     *
     * @param readData true to read the cell values as well as the description
     * @param grid receives the description and, when asked, the values
     * @param status receives 0 in element 0 on success, negative when there is no readable grid
     */
    public void retrieveGriddedData(boolean readData, GridData grid, int[] status) {
        byte[] record = readRecord(pathname(), GRID);
        if (record == null) {
            status[0] = getLastError().errorCode == 0 ? -1 : getLastError().errorCode;
            return;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(record))) {
            in.readInt();
            GridInfo info = in.readBoolean() ? new AlbersInfo() : new GridInfo();
            int llx = in.readInt();
            int lly = in.readInt();
            int nx = in.readInt();
            int ny = in.readInt();
            info.setCellInfo(llx, lly, nx, ny, in.readFloat());
            info.setSpatialReference(in.readUTF());
            long start = in.readLong();
            long end = in.readLong();
            info.setDataUnits(in.readUTF());
            info.setDataType(DssDataType.valueOf(in.readUTF()));
            info.restore(in.readFloat(), in.readFloat(), in.readFloat(), start, end);
            float[] data = null;
            if (readData) {
                data = new float[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readFloat();
                }
            }
            grid.set(info, data);
            status[0] = 0;
        } catch (IOException | IllegalArgumentException e) {
            status[0] = -1;
        }
    }
}
