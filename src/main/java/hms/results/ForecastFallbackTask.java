package hms.results; public class ForecastFallbackTask {}
