/*
 * Loads a 2D boundary-condition layout from parameter records and prints it back in the same
 * record form. It keeps the geometry file path and one BoundaryCondition per connection found in
 * that file. fromRecords resolves the File record first, because every connection lookup opens
 * that path. Each 2DConnectionName record then becomes a boundary placed at the middle vertex of
 * its line, with its gage and rating-curve names read by readSeries. The path is held relative to
 * the project directory when it lies under it, and getFilePath makes it absolute again for print
 * and copy.
 */
package hms.model.basin.discretization;

import hms.geo.GeometryUtil;
import hms.fileio.FeatureSource;
import hms.model.basin.boundary.BoundaryCondition;
import hms.model.data.DataPaths;
import hms.model.data.grid2.RecordLocation;
import hms.util.ParameterLine;
import hms.util.StringUtil;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

public class UnstructuredDiscretization implements Discretization {

    private static final Logger LOGGER = Logger.getLogger(UnstructuredDiscretization.class.getName());

    /**
     * Relative to the project directory when the builder's path lay under it, otherwise as given;
     * equals and hashCode compare this stored form.
     */
    private final String filePath;
    private final List<BoundaryCondition> basins;

    UnstructuredDiscretization(Builder builder) {
        // Stripping the project directory prefix keeps the path in a form that getFilePath can
        // resolve again against whatever projectDirectory returns at that time.
        if (StringUtil.isUnderDirectory(builder.filePath, DataPaths.projectDirectory())) {
            this.filePath = StringUtil.stripPrefix(DataPaths.projectDirectory(), builder.filePath);
        } else {
            this.filePath = builder.filePath;
        }
        this.basins = builder.basins;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ElementType getType() {
        return ElementType.UNSTRUCTURED;
    }

    static Discretization fromRecords(List<ParameterLine> records) {
        final AtomicReference<String> ref = new AtomicReference<>();
        List<BoundaryCondition> basins0 = new ArrayList<>();
        // Only the first File record matched is used and marked done. A relative value is resolved
        // against the project directory, and a missing file is only warned about, so loading
        // continues.
        records.stream().filter((ParameterLine line) -> line.getKey().equalsIgnoreCase("File")).findAny()
              .ifPresent((ParameterLine line) -> {
                  String key = line.getKey();
                  String value = line.getValue();
                  if (key.equalsIgnoreCase("file")) {
                      Path rawPath = Paths.get(value);
                      final Path path;
                      if (!rawPath.isAbsolute()) {
                          path = Paths.get(DataPaths.projectDirectory()).resolve(rawPath);
                      } else {
                          path = rawPath;
                      }
                      if (!Files.exists(path)) {
                          Logger.getLogger(RecordLocation.class.getName())
                                .warning(() -> "File " + path + " does not exist.");
                      }
                      ref.set(path.toString());
                  }
                  line.setDone(true);
              });
        // NumberOfConnections is marked done without being read; the boundaries come from the
        // connection records themselves.
        records.stream().filter((ParameterLine line) -> line.getKey().equalsIgnoreCase("NumberOfConnections")).findAny()
              .ifPresent((ParameterLine line) -> line.setDone(true));

        records.forEach((ParameterLine line) -> {
            // Each connection record not yet marked done is loaded; one whose geometry cannot be
            // found stays not done.
            if (!line.done && line.getKey().equalsIgnoreCase("2DConnectionName")) {

                String cellName = line.getValue();
                // String.valueOf on the reference gives the stored path text, or "null" when no
                // File record was present.
                String file = String.valueOf(ref);

                Map<Long, byte[]> wkbMap = new HashMap<>();
                // The feature source is filtered to the one id equal to this connection name in
                // the twoDconnection layer. Any failure is logged as severe and leaves the map
                // empty, so this connection is skipped.
                try (FeatureSource source = FeatureSource.builder()
                      .setFile(file)
                      .setLayer("twoDconnection")
                      .setAttribute("twoDConnection")
                      .setIds(Collections.singleton(cellName))
                      .build()) {
                    wkbMap.putAll(source.getGeometryWkbMap());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, ex, ex::getMessage);
                }

                Map<String, Geometry> geometries = new HashMap<>();

                // Every WKB entry is stored under the same name, so when several come back the
                // last one decoded wins.
                wkbMap.values().forEach(wkb -> {
                    geometries.put(cellName, GeometryUtil.fromWkb(wkb));
                });

                // midpoint of linestring
                LineString geometry = (LineString) geometries.get(cellName);
                // The cast before this requires the stored geometry to be a LineString. A null
                // geometry means nothing was found, and the record is left not done.
                if (geometry != null) {
                    // Takes the middle vertex, not a length-based midpoint: 5 coordinates give
                    // index 2, the third vertex, and 4 coordinates also give index 2.
                    Coordinate midpoint = geometry.getCoordinateN(geometry.getCoordinates().length / 2);

                    double x = midpoint.getX();
                    double y = midpoint.getY();

                    // The same x and y are passed for both coordinate pairs of the boundary.
                    BoundaryCondition basin = new BoundaryCondition(cellName, x, y, x, y);
                    basin.setGeometry(geometry);
                    // The whole record list is passed; readSeries then picks only the FlowGage,
                    // StageGage and RatingCurve records that follow this connection's name record.
                    basin.setParameters(records);
                    readSeries(basin, records);
                    basins0.add(basin);
                    line.setDone(true);
                }
            }
        });

        return builder()
              .setFilePath(ref.get())
              .setBasins(basins0)
              .build();
    }

    /**
     * Gives a boundary condition the flow gage, stage gage and rating curve that its print wrote:
     * the records that follow its 2D Connection Name record, up to the next boundary's.
     */
    private static void readSeries(BoundaryCondition boundary, List<ParameterLine> records) {
        // own turns on at this boundary's name record and off at any other connection name, so
        // records between two connection names belong to the earlier one.
        boolean own = false;
        for (ParameterLine line : records) {
            if (line.getKey().equalsIgnoreCase("2DConnectionName")) {
                own = boundary.getName().equals(line.getValue());
            } else if (own && line.getKey().equalsIgnoreCase("FlowGage")) {
                boundary.setFlowGageName(line.getValue());
                line.setDone(true);
            } else if (own && line.getKey().equalsIgnoreCase("StageGage")) {
                boundary.setStageGageName(line.getValue());
                line.setDone(true);
            } else if (own && line.getKey().equalsIgnoreCase("RatingCurve")) {
                boundary.setRatingCurveName(line.getValue());
                line.setDone(true);
            }
        }
    }

    @Override
    public void print(PrintWriter writer) {
        writer.println();
        writer.println("     Discretization: " + this.getType().toString());
        String projectDirectory = DataPaths.projectDirectory();
        // getFilePath returns an absolute path, so it is shown relative to the project directory
        // whenever it begins with that directory text.
        if (this.getFilePath().startsWith(projectDirectory)) {
            writer.println("     File: " + Paths.get(projectDirectory).relativize(Paths.get(this.getFilePath())));
        } else {
            writer.println("     File: " + this.getFilePath());
        }
        for (BoundaryCondition node : basins) {
            node.print(writer);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getFilePath() {
        // A relative stored path is joined to the current project directory.
        if (!Paths.get(filePath).isAbsolute()) {
            return Paths.get(DataPaths.projectDirectory(), filePath).toString();
        }
        return this.filePath;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public List<BoundaryCondition> getBasins() {
        // List.copyOf returns an unmodifiable copy, so callers cannot change the held list through
        // the result.
        return List.copyOf(this.basins);
    }

    @Override
    public void replaceBasin(BoundaryCondition newNode) {
        // Iterating a copy lets the loop remove from the held list without disturbing iteration.
        // Names match ignoring case, and only the first match is replaced. The new node is
        // appended at the end rather than in the old position, and nothing is added when no name
        // matches.
        List<BoundaryCondition> currentNodes = this.getBasins();
        for (BoundaryCondition currentNode : currentNodes) {
            if (currentNode.getName().equalsIgnoreCase(newNode.getName())) {
                this.basins.remove(currentNode);
                this.basins.add(newNode);
                break;
            }
        }
    }

    static UnstructuredDiscretization copy(UnstructuredDiscretization node) {
        // getFilePath gives the absolute path, and the constructor strips the project prefix again
        // when the path lies under that directory, so the copy stores the same form as the
        // original.
        return UnstructuredDiscretization.builder()
              .setFilePath(node.getFilePath())
              .setBasins(node.getBasins())
              .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }
        UnstructuredDiscretization that = (UnstructuredDiscretization) o;
        return this.basins.equals(that.basins) && Objects.equals(this.filePath, that.filePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.filePath, this.basins);
    }
}
