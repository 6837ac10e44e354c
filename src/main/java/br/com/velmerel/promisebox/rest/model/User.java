/*
 * Holds what registration sends and what it reads back: token has only a setter, user_id only a
 * getter, so each travels one way.
 */
package br.com.velmerel.promisebox.rest.model;

/**
 * A prayer circle user; the server answers the access key and user id.
 */
public class User {

	private String access_key;
	private int user_id;
	private String name;
	private String email;
	private String token;

	public String getAccessKey() {
		return access_key;
	}

	public void setAccessKey(String accessKey) {
		this.access_key = accessKey;
	}

	public int getUserId() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
