/*
 * Built once with its values and read through getters; no setter exists, so a row never changes
 * after creation.
 */
package com.rallara.async;

/**
 * One list row: an image URL and up to eight texts. The meaning of each text depends on the list
 * that fills it.
 */
public class ImageAndText {
	private String imageUrl;
	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;
	private String text6;
	private String text7;
	private String text8;

	/**
	 * Leaves text5 to text8 null; code reading them must allow for that.
	 */
	public ImageAndText(String imageUrl, String text1, String text2,
			String text3, String text4) {
		this.imageUrl = imageUrl;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
	}

	public ImageAndText(String imageUrl, String text1, String text2,
			String text3, String text4, String text5, String text6,
			String text7, String text8) {
		// Reuses the short constructor so both fill the first five values the same way.
		this(imageUrl, text1, text2, text3, text4);
		this.text5 = text5;
		this.text6 = text6;
		this.text7 = text7;
		this.text8 = text8;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText1() {
		return text1;
	}

	public String getText2() {
		return text2;
	}

	public String getText3() {
		return text3;
	}

	public String getText4() {
		return text4;
	}

	public String getText5() {
		return text5;
	}

	public String getText6() {
		return text6;
	}

	public String getText8() {
		return text8;
	}
}
