package hms.results; public class DssRecord {}
