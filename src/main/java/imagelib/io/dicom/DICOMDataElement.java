package imagelib.io.dicom;

/**
 * Represents a DICOM data element. DICOM Data elements represent/hold
 * information about each individual header element in a header. DICOM Data
 * Elements are specified using a group word, element word, a value representing
 * the length of the data, and the data itself.
 */
public class DICOMDataElement {
  // instance variables
  protected String name;
  protected String value;
  protected int tag;
  protected int action;
  // whether the element uses implicit VR
  protected boolean implicitVR = false;

  // Constants for action
  public static final int NONE = 0;
  public static final int REMOVE = 1; // remove tag from header
  public static final int ADD = 2; // add a tag to a header
  public static final int UPDATE = 3;

  /**
   * Marks the element as an update; only setAction can make it ADD or REMOVE.
   */
  public DICOMDataElement(String name, String value) {
    this.name = name;
    this.value = value;
    action = UPDATE;
  }

  /**
   * An empty element carries no name, value or tag and is flagged NONE.
   */
  public DICOMDataElement() {
    action = NONE;
  }

  // Getters
  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public int getAction() {
    return action;
  }

  public int getTag() {
    return tag;
  }

  public boolean isImplicitVR() {
    return implicitVR;
  }

  // Setters
  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setAction(int action) {
    this.action = action;
  }

  public void setImplicitVR(boolean implicit) {
    this.implicitVR = implicit;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  /**
   * Any string other than "add" or "remove" (case ignored) leaves the current action unchanged; a
   * null string throws NullPointerException.
   */
  public void setAction(String actionStr) {
    if (actionStr.equalsIgnoreCase("add")) {
      action = ADD;
    } else if (actionStr.equalsIgnoreCase("remove")) {
      action = REMOVE;
    }
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("DICOMDataElement::[").append("name=").append(this.name);
    buf.append(", value=").append(this.value).append(']');
    return buf.toString();
  }
}
