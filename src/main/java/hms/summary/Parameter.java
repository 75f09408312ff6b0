package hms.summary; public class Parameter {}
