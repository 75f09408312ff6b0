/*
 * Keeps editable text copies of six basin parameters read from a reach, reports for each field
 * whether its text differs from the reach's current value, and writes the texts back when compute
 * runs. Each setter stores the new text and fires a property change through the inherited change
 * support, so registered listeners see each edit at once. setParameter routes an edit by parameter
 * name to the matching setter. refresh runs the inherited refresh and then refreshes the helper
 * built in the constructor.
 */
package hms.gui.k.editors;

import hms.model.basin.snyder.SnyderParameter;
import hms.model.basin.snyder.SnyderTransformListener;
import hms.model.basin.snyder.SnyderTransform;

/**
 * Table entity that wraps a reach and edits its basin parameters plus a peaking coefficient.
 */
public class BasinParameterEntity extends SnyderMethodItem
{
   /**
    * Each field holds the text as entered rather than a parsed number, so any string is accepted
    * here and reaches the reach only in compute.
    */
   private String streamLength;
   private String centroidLength;
   private String slope;
   private String urbanization;
   private String sand;
   private String peakingCoefficient;

   /**
    * Helper built from this entity and the reach; refresh forwards to it.
    */
   private final SnyderTransformListener parameters;

   /**
    * Each reach getter is read through toString, so every one must return a non-null value; the
    * helper is built last, once every field holds a value.
    */
   public BasinParameterEntity(SnyderTransform reach)
   {
      super(reach);
      streamLength = reach.getStreamLength().toString();
      centroidLength = reach.getCentroidLength().toString();
      slope = reach.getSlope().toString();
      urbanization = reach.getUrbanization().toString();
      sand = reach.getSand().toString();
      peakingCoefficient = reach.getPeakingCoefficient().toString();
      this.parameters = new BasinParameterModel(this, reach);
   }

   public String getStreamLength()
   {
      return streamLength;
   }

   public void setStreamLength(String streamLength)
   {
      String oldStreamLength = this.streamLength;
      this.streamLength = streamLength;
      // The event is named "length", not after the field, so a listener for this value must watch
      // "length".
      changeSupport.firePropertyChange("length", oldStreamLength, streamLength);
   }

   public boolean isStreamLengthModified()
   {
      // Compares text exactly: if the reach value prints as "1.0" and the field holds "1", the
      // field counts as modified.
      return !streamLength.equals(reach.getStreamLength().toString());
   }

   public String getCentroidLength()
   {
      return centroidLength;
   }

   public void setCentroidLength(String centroidLength)
   {
      String oldCentroidLength = this.centroidLength;
      this.centroidLength = centroidLength;
      changeSupport.firePropertyChange("centroidLength", oldCentroidLength, centroidLength);
   }

   public boolean isCentroidLengthModified()
   {
      return !centroidLength.equals(reach.getCentroidLength().toString());
   }

   public String getSlope()
   {
      return slope;
   }

   public void setSlope(String slope)
   {
      String oldSlope = this.slope;
      this.slope = slope;
      changeSupport.firePropertyChange("slope", oldSlope, slope);
   }

   public boolean isSlopeModified()
   {
      return !slope.equals(reach.getSlope().toString());
   }

   public String getUrbanization()
   {
      return urbanization;
   }

   public void setUrbanization(String urbanization)
   {
      String oldUrbanization = this.urbanization;
      this.urbanization = urbanization;
      changeSupport.firePropertyChange("urbanization", oldUrbanization, urbanization);
   }

   public boolean isUrbanizationModified()
   {
      return !urbanization.equals(reach.getUrbanization().toString());
   }

   public String getSand()
   {
      return sand;
   }

   public void setSand(String sand)
   {
      String oldSand = this.sand;
      this.sand = sand;
      changeSupport.firePropertyChange("sand", oldSand, sand);
   }

   public boolean isSandModified()
   {
      return !sand.equals(reach.getSand().toString());
   }

   public String getPeakingCoefficient()
   {
      return peakingCoefficient;
   }

   public void setPeakingCoefficient(String peakingCoefficient)
   {
      String oldPeakingCoefficient = this.peakingCoefficient;
      this.peakingCoefficient = peakingCoefficient;
      changeSupport.firePropertyChange("peakingCoefficient", oldPeakingCoefficient, peakingCoefficient);
   }

   public boolean isPeakingCoefficientModified()
   {
      return !peakingCoefficient.equals(reach.getPeakingCoefficient().toString());
   }

   @Override
   public void compute()
   {
      // The inherited compute runs before any of the six values is written to the reach.
      super.compute();
      // A non-zero result means the value was rejected, so the field is cleared
      if (reach.setStreamLength(streamLength) != 0)
      {
         // Each value is sent and checked on its own, so one rejected value does not stop the
         // others from being written.
         reach.setStreamLength("");
      }

      if (reach.setCentroidLength(centroidLength) != 0)
      {
         reach.setCentroidLength("");
      }

      if (reach.setSlope(slope) != 0)
      {
         reach.setSlope("");
      }

      if (reach.setUrbanization(urbanization) != 0)
      {
         reach.setUrbanization("");
      }

      if (reach.setSand(sand) != 0)
      {
         reach.setSand("");
      }

      if (reach.setPeakingCoefficient(peakingCoefficient) != 0)
      {
         reach.setPeakingCoefficient("");
      }
   }

   @Override
   public void refresh()
   {
      super.refresh();
      parameters.refresh();
   }

   @Override
   public void setParameter(String name, String value)
   {
      // Names are matched exactly, and case-sensitively, against the non-display form of each
      // parameter name.
      if (name.equals(SnyderParameter.STREAM_LENGTH.getDisplayName(false)))
      {
         setStreamLength(value);
      }
      else if (name.equals(SnyderParameter.CENTROID_LENGTH.getDisplayName(false)))
      {
         setCentroidLength(value);
      }
      else if (name.equals(SnyderParameter.WEIGHTED_SLOPE.getDisplayName(false)))
      {
         setSlope(value);
      }
      else if (name.equals(SnyderParameter.PERCENT_URBAN.getDisplayName(false)))
      {
         setUrbanization(value);
      }
      else if (name.equals(SnyderParameter.PERCENT_SAND.getDisplayName(false)))
      {
         setSand(value);
      }
      else if (name.equals(SnyderParameter.CP.getDisplayName(false)))
      {
         setPeakingCoefficient(value);
      }
      else
      {
         // Any name matching none of the six ends here, so callers must pass one of these exact
         // names.
         throw new IllegalArgumentException("Invalid parameter = " + name);
      }
   }
}
