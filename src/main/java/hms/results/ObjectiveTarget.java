package hms.results; public class ObjectiveTarget {}
