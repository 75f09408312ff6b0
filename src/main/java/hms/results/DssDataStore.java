package hms.results; public class DssDataStore {}
