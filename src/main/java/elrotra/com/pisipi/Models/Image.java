/*
 * Holds an image's name, file path, URL and a deleted flag behind plain getters and setters;
 * isDeleted starts false.
 */
package elrotra.com.pisipi.Models;

public class Image {
	private String name;
	private String filePathString;
	private String url;
	private Boolean isDeleted = false;

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * An unset URL returns a fixed message text instead of null, unlike the path and name getters,
	 * which return null when unset.
	 */
	public String getURLString() {
		if (this.url != null) {
			return this.url;
		} else {
			return "No URL available";
		}
	}

	public void setFilePathString(String filePathString) {
		this.filePathString = filePathString;
	}

	public String getFilePathString() {
		if (this.filePathString != null) {
			return this.filePathString;
		}
		return null;
	}

	public void setImageName(String name) {
		this.name = name;
	}

	public String getImageName() {
		if (this.name != null) {
			return this.name;
		}
		return null;
	}

	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
