package hms.model.basin.erosion;

/** TODO */
public abstract class BasinComponent implements hms.model.basin.sediment.SedimentComponent { protected BasinComponent(hms.model.basin.BasinElement element) { } }
