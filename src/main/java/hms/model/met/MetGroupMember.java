package hms.model.met;

import java.time.ZonedDateTime;

/**member of list that makes up a MetGroup.
 * */
public class MetGroupMember {
    /**owning group*/
    private MetGroup group;
    /**name of the group's model*/
    private final String name;
    
    /**Constructor.
     * @param group The group this is part of.
     * */
    public MetGroupMember(MetGroup group){
        this.group = group;
        // The group must already have a model. The name is read once here and never refreshed.
        this.name = group.getModel().name();
        // The member registers itself, so it receives events as soon as it is constructed.
        this.group.addMember(this);
    }
    /**unhook ourself from the group.
     * */
    public void detach(){
        // After the first call the group is null, so further calls do nothing.
        if(group != null){
            this.group.removeMember(this);
            this.group = null;
        }
    }
      
    public String getName(){
        return name;
    }
    
    protected MetGroup getGroup(){
        return group;        
    }
    
    /**handle a time change event.
     * @param now When the change occurred.
     * */
    public void onTimeChanged(ZonedDateTime now){
    }
    
    /**handle a data change event.
     * */
    public void onDataChanged(){
    }
}
