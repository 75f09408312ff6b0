package hms.model.ensemble;

import hms.model.project.ProjectBase;

/** SKELETON */
public class EnsembleAnalysis extends ProjectBase {
}
