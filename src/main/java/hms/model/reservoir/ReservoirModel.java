package hms.model.reservoir;

import hms.model.project.ProjectBase;

/** SKELETON */
public class ReservoirModel extends ProjectBase {
}
