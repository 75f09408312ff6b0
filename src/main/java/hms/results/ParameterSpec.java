package hms.results; public class ParameterSpec extends ElementStatistics {}
