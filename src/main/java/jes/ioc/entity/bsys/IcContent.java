/*
 * Plain holder that pairs an instance ID with a classify ID. Both start null and are set only
 * through the setters.
 */
package jes.ioc.entity.bsys;

public class IcContent {
   private String instId;

    private String classifyId;
    
	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}
}
