/*
 * Data source settings for one subsystem: type, name or URL, driver name, JDBC user name and
 * password, enable state and data source name. All values are plain strings that are neither
 * validated nor converted here. The nameOrUrl field holds either a name or a URL, and this class
 * does not record which.
 */
package jes.ioc.entity.bsys;

/**
 * 数据源
 */
public class SsDataSource {
	/**
	 * 子系统ID
	 */
	private String ssId;
	/**
	 * 数据源类型
	 */
	private String dsType;
	/**
	 * 名称或者URL
	 */
	private String nameOrUrl;
	/**
	 * 驱动名称
	 */
	private String driverName;
	/**
	 * JDBC用户名
	 */
	private String jdbcUsername;
	/**
	 * JDBC密码
	 */
	private String jdbcPassword;
	/**
	 * 启用状态
	 */
	private String enable;
	/**
	 * 数据源名称
	 */
	private String dsName;
	
	/**
	 * 子系统id
	 * @return
	 */
	public String getSsId() {
		return ssId;
	}
	
	/**
	 * 子系统id
	 * @param ssId
	 */
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	/**
	 * 数据源类型
	 * @return
	 */
	public String getDsType() {
		// Returns the stored type string unchanged.
		return dsType;
	}
	/**
	 * 数据源类型
	 * @param dsType
	 */
	public void setDsType(String dsType) {
		this.dsType = dsType;
	}
	public String getNameOrUrl() {
		return nameOrUrl;
	}
	public void setNameOrUrl(String nameOrUrl) {
		this.nameOrUrl = nameOrUrl;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getJdbcUsername() {
		return jdbcUsername;
	}
	public void setJdbcUsername(String jdbcUsername) {
		this.jdbcUsername = jdbcUsername;
	}
	public String getJdbcPassword() {
		return jdbcPassword;
	}
	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}
	/**
	 * The enable state is a string, so callers decide which text counts as enabled.
	 */
	public String getEnable() {
		return enable;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
	public String getDsName() {
		return dsName;
	}
	/**
	 * The parameter is named dsname, but the bean property that tools see is dsName, taken from
	 * the setter and getter names.
	 */
	public void setDsName(String dsname) {
		this.dsName = dsname;
	}
	
	
	
		
}
