package hms.summary.kind; public enum Statistic {}
