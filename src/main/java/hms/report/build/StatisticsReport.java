package hms.report.build; public final class StatisticsReport {}
