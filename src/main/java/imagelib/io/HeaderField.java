/*
 * A mutable holder for one header entry: its name, a value of any type, and a flag marking whether
 * the value holds several items; ImageHeader keys fields by the name.
 */
package imagelib.io;

public class HeaderField {

  protected String name;
  protected Object value;
  protected boolean isMultiValued;

  public HeaderField() {

  }

  public void setName(String newName) {
	  
    name = newName;
    
  }

  public void setValue(Object newValue) {
	  
    value = newValue;
    
  }

  public void setIsMultiValued(boolean newIsMultiValued) {
	  
    isMultiValued = newIsMultiValued;
    
  }

  public String getName() {
	  
    return name;
    
  }

  public Object getValue() {
	  
    return value;
    
  }

  public boolean getIsMultiValued() {
	  
    return isMultiValued;
    
  }

}
