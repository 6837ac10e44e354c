package br.com.velmerel.promisebox.rest.model;

/**
 * Body of the prayer list requests: the newest local date ("yyyy-MM-dd HH:mm:ss.S", or null for
 * all) and the language code.
 */
public class CustomBody {

	private String date;
	private int language;

	public CustomBody(String date, int language) {
		this.date = date;
		this.language = language;
	}

}
