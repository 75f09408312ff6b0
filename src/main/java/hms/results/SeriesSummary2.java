package hms.results; public class SeriesSummary2 {}
