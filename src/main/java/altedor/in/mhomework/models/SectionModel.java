/*
 * Holds one section's name, code, sn and selected flag, and returns the name from toString so a
 * plain adapter lists sections by name.
 */
package altedor.in.mhomework.models;

public class SectionModel {
    private String name;
    private String code;
    private String sn;
    private boolean selected;

    /**
     * Leaves every field null or false, for filling through the setters.
     */
    public SectionModel() {
    }

    /**
     * Sets everything but sn, which stays null until setSn is called.
     */
    public SectionModel(String name, String code, boolean selected) {
        this.name = name;
        this.code = code;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The name is what a plain ArrayAdapter shows for it. */
    @Override
    public String toString() {
        return name;
    }
}
