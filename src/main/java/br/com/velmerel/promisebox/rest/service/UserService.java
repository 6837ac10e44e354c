/*
 * Static entry points for user requests, passing each call to RestClient.getApi(), with the result
 * delivered to the callback.
 */
package br.com.velmerel.promisebox.rest.service;

import br.com.velmerel.promisebox.rest.model.User;
import br.com.velmerel.promisebox.rest.model.UserPrays;

import retrofit.Callback;

public class UserService {
	
	public static void getUser(String accessKey, Callback<User> response){
		RestClient.getApi().getUser(accessKey, response);
	}
	
	/**
	 * Creating a user is the only request here sent without an access key.
	 */
	public static void createUser(User user, Callback<User> response){
		RestClient.getApi().createUser(user, response);
	}
	
	public static void updateUser(String accessKey, User user, Callback<User> response){
		RestClient.getApi().updateUser(accessKey, user, response);
	}
	
	public static void getUserPrayers(String accessKey, Callback<UserPrays> response){
		RestClient.getApi().getUserPrayers(accessKey, response);
	}

}
