package hms.gui;

import hms.model.project.ComputeType;

/**
 * A window that the dialog manager keeps track of, so it can list the open windows by the
 * compute they show and close them when that compute goes away.
 */
public interface DialogClient {

   /**
    * The description of what the window shows.
    *
    * @return the description
    */
   String getDescription();

   /**
    * The kind of result the window shows.
    *
    * @return the category
    */
   String getCategory();

   /**
    * The name of the item whose results the window shows.
    *
    * @return the name
    */
   String getName();

   /**
    * The name of the compute whose results the window shows.
    *
    * @return the name
    */
   String getProjectName();

   /**
    * The kind of compute whose results the window shows.
    *
    * @return the kind of compute
    */
   ComputeType getProjectType();
}
