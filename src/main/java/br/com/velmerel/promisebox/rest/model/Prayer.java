/*
 * Plain data holder whose snake_case fields match the JSON keys, since Retrofit's default Gson
 * converter fills and writes fields by name. The getters and setters use camelCase names over
 * those fields. user_id has no setter and takes its value when the object is filled from JSON.
 */
package br.com.velmerel.promisebox.rest.model;

/**
 * A prayer as the server sends it, dates as "yyyy-MM-dd'T'HH:mm:ss.S"; objects read from the
 * local store carry the stored or screen formats instead.
 */
public class Prayer {

	/**
	 * Stays 0 until set or read from JSON.
	 */
	private int id;
	private String name;
	private String title;
	private String description;
	/**
	 * Both flags default to false on a new object.
	 */
	private boolean published;
	private boolean answered;
	private String testimony;
	/**
	 * Kept as text, not parsed, so its format depends on where the object came from.
	 */
	private String answered_at;
	private int praying_for;
	private int language;
	private String created_at;
	private String updated_at;
	/**
	 * The only field with a getter and no setter.
	 */
	private int user_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public String getTestimony() {
		return testimony;
	}

	public void setTestimony(String testimony) {
		this.testimony = testimony;
	}

	public String getAnsweredAt() {
		return answered_at;
	}

	public void setAnsweredAt(String answeredAt) {
		this.answered_at = answeredAt;
	}

	public int getPrayingFor() {
		return praying_for;
	}

	public void setPrayingFor(int prayingFor) {
		this.praying_for = prayingFor;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public String getCreatedAt() {
		return created_at;
	}

	public void setCreatedAt(String createdAt) {
		this.created_at = createdAt;
	}

	public String getUpdatedAt() {
		return updated_at;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updated_at = updatedAt;
	}

	public int getUserId() {
		return user_id;
	}

}
