package hms.report.group; public final class ReportRequestBuilder {}
