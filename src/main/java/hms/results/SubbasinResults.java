package hms.results; public class SubbasinResults extends ResultData {}
