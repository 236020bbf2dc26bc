// Stand-in for the platform's user setting: id, user, key and the setting text.
package kd.bos.entity.userconfig;

public class UserConfig {
	private Long id;
	private long userId;
	private String key;
	private String setting;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}
}
