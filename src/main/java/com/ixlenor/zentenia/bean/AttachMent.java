/*
 * Holds one material URL, exposed as a public field and through accessors.
 */
package com.ixlenor.zentenia.bean;

public class AttachMent {
	public String  materialUrl;

	public String getMaterialUrl() {
		return materialUrl;
	}

	public void setMaterialUrl(String materialUrl) {
		this.materialUrl = materialUrl;
	}
}
