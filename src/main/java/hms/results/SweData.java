package hms.results; public class SweData extends ElementStatistics {}
