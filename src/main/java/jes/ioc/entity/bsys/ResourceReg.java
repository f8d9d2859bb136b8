/*
 * Registered resource that adds a name, view type, get type and get value to the resourceId/ssId
 * pair inherited from ResourceRegKey. ResourceRegMapperDAO returns lists of it, and its four
 * fields plus the two inherited ones match by name the six columns those queries select.
 */
package jes.ioc.entity.bsys;

public class ResourceReg extends ResourceRegKey {
    private String resourceName;

    private String resourceViewType;

    /**
     * The get type and get value are separate strings, and nothing here checks that they fit each
     * other.
     */
    private String resourceGetType;

    private String resourceGetValue;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceViewType() {
        return resourceViewType;
    }

    public void setResourceViewType(String resourceViewType) {
        this.resourceViewType = resourceViewType;
    }

    public String getResourceGetType() {
        return resourceGetType;
    }

    public void setResourceGetType(String resourceGetType) {
        this.resourceGetType = resourceGetType;
    }

    public String getResourceGetValue() {
        return resourceGetValue;
    }

    public void setResourceGetValue(String resourceGetValue) {
        this.resourceGetValue = resourceGetValue;
    }
}
