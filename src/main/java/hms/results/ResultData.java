package hms.results; public abstract class ResultData {}
