package hms.report; public final class ParameterNames {}
