package hms.results; public class TimeSeriesRecord2 {}
