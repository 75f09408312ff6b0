package hms.results; public class AnalysisPointResults {}
