package hms.model.analysis;

import hms.model.project.ProjectBase;

/** SKELETON */
public class DepthAreaAnalysis extends ProjectBase {
}
