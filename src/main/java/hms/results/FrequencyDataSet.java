package hms.results; public class FrequencyDataSet {}
