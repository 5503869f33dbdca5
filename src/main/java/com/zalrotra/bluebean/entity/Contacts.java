/*
 * Serializable holder for a list of LocalContactProxy objects in the field body; the constructor
 * and setBody store the given list reference as is, and toString prints it as body=.
 */
package com.zalrotra.bluebean.entity;

import java.io.Serializable;
import java.util.List;

public class Contacts implements Serializable {

	List<LocalContactProxy> body;

	public Contacts() {
	}

	public Contacts(List<LocalContactProxy> body) {
		super();
		this.body = body;
	}

	public List<LocalContactProxy> getBody() {
		return body;
	}

	public void setBody(List<LocalContactProxy> body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "Contacts [body=" + body + "]";
	}

}
