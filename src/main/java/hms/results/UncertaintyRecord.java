package hms.results; public class UncertaintyRecord {}
