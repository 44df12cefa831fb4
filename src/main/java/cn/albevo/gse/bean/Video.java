/*
 * Holds a video's image, title and MP4 source strings; the setters return this so calls can be
 * chained.
 */
package cn.albevo.gse.bean;

public class Video {
	private String mp4_src;
	private String image;
	private String title;

	public String getImage() {
		return image;
	}

	public Video setImage(String imgUrl) {
		this.image = imgUrl;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public Video setTitle(String name) {
		this.title = name;
		return this;
	}

	public String getMp4_src() {
		return mp4_src;
	}

	public Video setMp4_src(String videoUrl) {
		this.mp4_src = videoUrl;
		return this;
	}
}
