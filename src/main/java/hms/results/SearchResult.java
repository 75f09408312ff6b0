package hms.results; public class SearchResult {}
