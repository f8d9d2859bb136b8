/*
 * Holds the resource ID and subsystem ID that ResourceReg inherits. The no-argument constructor
 * leaves both null so that setters can fill them.
 */
package jes.ioc.entity.bsys;

public class ResourceRegKey {
    private String resourceId;

    private String ssId;

    public ResourceRegKey() {
    	super();
    }
    
    /**
     * Arguments are resourceId then ssId, and both are String, so a call that swaps them still
     * compiles.
     */
    public ResourceRegKey(String resourceId, String ssId) {
		super();
		this.resourceId = resourceId;
		this.ssId = ssId;
	}

	public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
