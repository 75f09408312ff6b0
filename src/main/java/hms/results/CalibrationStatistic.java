package hms.results; public enum CalibrationStatistic {}
