package hms.results; public class DssContext {}
