package hms.results; public class ResultsCache {}
