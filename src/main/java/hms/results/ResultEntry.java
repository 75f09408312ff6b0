package hms.results; public class ResultEntry {}
