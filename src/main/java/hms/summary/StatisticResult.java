package hms.summary; public class StatisticResult {}
