package hms.results; public class DepthAreaFailureTask {}
