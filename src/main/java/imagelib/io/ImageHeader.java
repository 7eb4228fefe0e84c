package imagelib.io;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header fields in insertion order; lookup is by name.
 */
public class ImageHeader {

  protected Map<String,HeaderField> fieldMap;

  public ImageHeader() {

    fieldMap = new LinkedHashMap<String,HeaderField>(17);
    
  }

  public void addField(HeaderField field) {
    //fields are keyed by their name; the first field with a name is kept
	  
    if (fieldMap.get(field.getName()) == null) {
    	
      fieldMap.put(field.getName(), field);
          
    }
  }

  public HeaderField getField(String name) {
	  
    return fieldMap.get(name);
        
  }

  /**
   * The returned view is backed by the map.
   */
  public Collection<HeaderField> getFields() {
	  
    return fieldMap.values();
        
  }
}
