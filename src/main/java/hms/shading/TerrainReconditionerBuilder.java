package hms.shading;

import java.util.List;

/**
 * Builds a {@link TerrainReconditioner}. Fields are package-private so the reconditioner can read
 * them directly.
 */
public class TerrainReconditionerBuilder {
    String path;
    String projection;
    List<ReconditioningTile> tiles;

    /** @param path the terrain file that is read */
    public TerrainReconditionerBuilder path(String path) {
        this.path = path;
        return this;
    }

    /** @param projection the file that the reconditioned terrain is written to */
    public TerrainReconditionerBuilder projection(String projection) {
        this.projection = projection;
        return this;
    }

    /** @param tiles the shapes files and their rises, applied in order */
    public TerrainReconditionerBuilder tiles(List<ReconditioningTile> tiles) {
        this.tiles = tiles;
        return this;
    }

    public TerrainReconditioner build() {
        return new TerrainReconditioner(this);
    }
}
