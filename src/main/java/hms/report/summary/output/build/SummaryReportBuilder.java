package hms.report.summary.output.build; public final class SummaryReportBuilder {}
