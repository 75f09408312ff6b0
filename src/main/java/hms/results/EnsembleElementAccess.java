package hms.results; public class EnsembleElementAccess {}
