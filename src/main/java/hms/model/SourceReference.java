/*
 * Wraps one of a data record, a series record or a data reference, set by whichever private
 * constructor runs with the other two left null, along with an optional label and list of names.
 */
package hms.model;

import hms.model.data.DataRecord;
import hms.model.data.gage.SeriesRecord;
import hms.model.data.grid.DataReference;

import java.util.List;

class SourceReference
{
  DataRecord dataRecord = null;
  SeriesRecord seriesRecord = null;
  DataReference dataReference = null;
  String label;
  List<String> names;
  
  private SourceReference(DataRecord rec)
  {
    this.dataRecord = rec;
  }
  
  private SourceReference(SeriesRecord rec)
  {
    this.seriesRecord = rec;
  }
  
  private SourceReference(DataReference ref)
  {
    this.dataReference = ref;
  }
  
  final boolean hasDataRecord()
  {
    return (dataRecord != null);
  }
  
  final boolean hasSeriesRecord()
  {
    return (seriesRecord != null);
  }
  
  final boolean hasDataReference()
  {
    return (dataReference != null);
  }
  
  final DataRecord getDataRecord()
  {
    return dataRecord;
  }
  
  final SeriesRecord getSeriesRecord()
  {
    return seriesRecord;
  }
  
  final DataReference getDataReference()
  {
    return dataReference;
  }
  
  final String getName()
  {
    // Checks the sources in a fixed order and returns the name of the first one present; with none
    // set, as when a constructor got null, it throws IllegalStateException.
    if (hasDataRecord())
      return getDataRecord().getName();
    if (hasSeriesRecord())
      return getSeriesRecord().getName();
    if (hasDataReference())
      return getDataReference().getName();
    
    throw new IllegalStateException();
  }
  
  private void setLabel (String s)
  {
    this.label = s;
  }
  
  final String getLabel()
  {
    return this.label;
  }
  
  private void setNames (List<String> names)
  {
    this.names = names;
  }
  
  final List<String> getNames()
  {
    return names;
  }
}
