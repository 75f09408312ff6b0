package hms.model.objective;

/**
 * Chooses between a single search and a sequence of searches.
 */
public enum SearchMode {

   /**
    * Constant names are the strings name() and valueOf() use; renaming changes them.
    */
   SINGLE_SEARCH,
   SEQUENTIAL_SEARCHES
  
}
