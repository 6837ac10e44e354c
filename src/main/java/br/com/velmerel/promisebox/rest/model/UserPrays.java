/*
 * Wraps the list of integers returned by the praying-for endpoint; the getter hands back the
 * stored list itself, and the list is null after the no-argument constructor.
 */
package br.com.velmerel.promisebox.rest.model;

import java.util.ArrayList;

public class UserPrays {
	
	private ArrayList<Integer> user_prays;
	
	public UserPrays() {
	}

	public UserPrays(ArrayList<Integer> user_prays) {
		this.user_prays = user_prays;
	}

	public ArrayList<Integer> getUser_prays() {
		return user_prays;
	}

	public void setUser_prays(ArrayList<Integer> user_prays) {
		this.user_prays = user_prays;
	}

}
